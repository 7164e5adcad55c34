package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the store's billing service (no billing library is served here). Nothing can be
 * paid: every purchase answers unpaid, unless a test itself marks the product as bought.
 */
public class Billing {
    public interface Listener {
        void onPurchased(String productId);

        void onNotPurchased(String productId);
    }

    private static final Set<String> bought = new HashSet<>();

    public static void purchase(String productId, Listener listener) {
        if (bought.contains(productId)) {
            listener.onPurchased(productId);
        } else {
            listener.onNotPurchased(productId);
        }
    }

    /** For tests only: the app never calls it. */
    public static void setPurchasedForTest(String productId, boolean purchased) {
        if (purchased) {
            bought.add(productId);
        } else {
            bought.remove(productId);
        }
    }
}
