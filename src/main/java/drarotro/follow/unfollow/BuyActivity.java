/*
 * Starts a store purchase when either button is pressed, passing that button's product id to
 * Billing.purchase. The listener's callbacks then decide what happens. A reported purchase sets
 * the matching flags in preferences and closes the screen. A failure only shows a toast, and the
 * screen stays open.
 */
package drarotro.follow.unfollow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.android.vending.billing.Billing;

import drarotro.follow.unfollow.util.MyPreferences;

/**
 * The purchase screen: premium (more than two accounts, no ads) or ads removed only. Either
 * unlocks only once the store's billing reports the purchase.
 */
public class BuyActivity extends Activity {
    /**
     * The ids sent to billing and compared with the id that billing reports back.
     */
    public static final String PREMIUM = "premium";
    public static final String REMOVE_ADS = "remove_ads";

    private MyPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        mPrefs = MyPreferences.getInstance(getApplicationContext());
        findViewById(R.id.buy_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy(PREMIUM);
            }
        });
        findViewById(R.id.buy_remove_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy(REMOVE_ADS);
            }
        });
    }

    private void buy(String productId) {
        Billing.purchase(productId, new Billing.Listener() {
            @Override
            public void onPurchased(String productId) {
                // Only premium sets the ads-disabled flag.
                if (PREMIUM.equals(productId)) {
                    mPrefs.setIsAdsDisabled(true);
                }
                // This runs for both products, so a premium purchase sets both flags.
                mPrefs.setIsOnlyAdsDisabled(true);
                AnalyticsApplication.showShortToast(BuyActivity.this, getString(R.string.purchase_done));
                // Closes the screen only after a purchase has been recorded.
                finish();
            }

            @Override
            public void onNotPurchased(String productId) {
                // The screen stays open so the user can try again.
                AnalyticsApplication.showShortToast(BuyActivity.this, getString(R.string.purchase_not_done));
            }
        });
    }
}
