/*
 * Covers whitelisting by swipe, switching and removing saved accounts, and the premium gate on
 * adding a third account. Purchases are set through Billing's test switch, and unpaid clears both
 * products after each test because that state outlives a single test. Swipes call the screen's
 * SwipeController directly instead of simulating a touch gesture.
 */
package drarotro.follow.unfollow.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import com.android.vending.billing.Billing;

import drarotro.follow.unfollow.AnalyticsApplication;
import drarotro.follow.unfollow.AppHarness;
import drarotro.follow.unfollow.BuyActivity;
import drarotro.follow.unfollow.MainActivity;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.SwipeController;
import drarotro.follow.unfollow.activity.ActivityHome;

public class AccountsTest extends AppHarness {

    @After
    public void unpaid() {
        Billing.setPurchasedForTest(BuyActivity.PREMIUM, false);
        Billing.setPurchasedForTest(BuyActivity.REMOVE_ADS, false);
    }

    private static void swipeRight(SwipeController controller, View screen, int position) {
        // Lays the list out first, because without layout there is no view holder for the
        // position.
        row(screen, position);
        RecyclerView list = screen.findViewById(R.id.listUser);
        controller.onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.RIGHT);
    }

    @Test
    public void swipingRightWhitelistsNonFollowersAndMutuals() {
        ActivityHome home = signIn("me");
        // The whitelist entry stays hidden while the whitelist is empty.
        assertEquals(View.GONE, home.findViewById(R.id.home_whitelist).getVisibility());
        View nonFollowers = screen(home, R.id.home_non_followers);
        FragmentUnfollowers unfollowers = (FragmentUnfollowers) ((android.support.v4.app.FragmentActivity) nonFollowers.getContext())
                .getSupportFragmentManager().findFragmentById(R.id.container);
        // Row 0 of me's not-following-back list is bob.
        swipeRight(unfollowers.swipeController, nonFollowers, 0);
        assertEquals("Whitelisted: BOB Full", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("dave", "erin"), names(nonFollowers));
        // Home is resumed by hand so that it picks up the new whitelist count.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
        assertEquals("Whitelist (1)", ((Button) home.findViewById(R.id.home_whitelist)).getText().toString());

        View mutual = screen(home, R.id.home_mutual);
        FragmentMutual mutuals = (FragmentMutual) ((android.support.v4.app.FragmentActivity) mutual.getContext())
                .getSupportFragmentManager().findFragmentById(R.id.container);
        // Row 0 of the mutual list is alice, who joins bob in the whitelist in that order.
        swipeRight(mutuals.swipeController, mutual, 0);
        assertEquals(List.of("carol"), names(mutual));

        assertEquals(List.of("bob", "alice"), names(screen(home, R.id.home_whitelist)));
        assertEquals(List.of("dave", "erin"), names(screen(home, R.id.home_non_followers)));
        // Whitelisting sent no unfollow here, because me still follows all five.
        assertEquals(List.of("alice", "bob", "carol", "dave", "erin"), follows("me"));
    }

    @Test
    public void savedAccountsSwitchAndRemoveAfterAsking() {
        signIn("me");
        signIn("carol");
        // isLogout keeps the sign-in screen from going straight home, so the accounts list can be
        // opened from it.
        MainActivity main = launch(MainActivity.class, new Intent().putExtra("isLogout", true));
        View accounts = screen(main, R.id.myacc);
        // Accounts are listed in the order they signed in.
        assertEquals(List.of("me", "carol"), names(accounts));

        // Selecting a saved account signs in as that account and opens its home.
        row(accounts, 0).findViewById(R.id.select).performClick();
        ActivityHome home = showHome(nextStarted());
        assertEquals("me", AnalyticsApplication.getLogged_in_user().username);
        assertEquals("4 followers · 5 following", ((android.widget.TextView) home.findViewById(R.id.home_counts)).getText().toString());

        row(accounts, 1).findViewById(R.id.unfollow).performClick();
        // The remove button only asks first; the list is unchanged until OK is pressed in the
        // dialog.
        assertEquals(2, names(accounts).size());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK).performClick();
        assertEquals(List.of("me"), names(accounts));
        assertEquals(1, prefs.getAccList().getMyAccounts().size());

        // Removing the last account returns to sign-in marked isLogout and leaves no saved
        // accounts.
        row(accounts, 0).findViewById(R.id.unfollow).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK).performClick();
        Intent signIn = nextStarted();
        assertEquals(MainActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("isLogout", false));
        assertEquals(0, prefs.getAccList().getMyAccounts().size());
    }

    @Test
    public void aThirdAccountNeedsPremiumWhichOnlyAPurchaseUnlocks() {
        View accounts = screen(signIn("me"), R.id.home_accounts);
        // With one saved account, adding another goes straight to sign-in.
        accounts.findViewById(R.id.add_account).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        accounts = screen(signIn("carol"), R.id.home_accounts);
        // With two saved accounts, adding another opens the purchase screen instead.
        accounts.findViewById(R.id.add_account).performClick();
        BuyActivity buy = launch(BuyActivity.class, nextStarted());
        // Without a recorded purchase, buying reports failure, sets neither flag and leaves the
        // screen open.
        buy.findViewById(R.id.buy_premium).performClick();
        assertEquals(buy.getString(R.string.purchase_not_done), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getIsAdsDisabled() || prefs.getIsOnlyAdsDisabled() || buy.isFinishing());

        Billing.setPurchasedForTest(BuyActivity.REMOVE_ADS, true);
        // Remove-ads sets only its own flag, which does not unlock more accounts.
        buy.findViewById(R.id.buy_remove_ads).performClick();
        assertTrue(prefs.getIsOnlyAdsDisabled());
        assertFalse(prefs.getIsAdsDisabled());

        Billing.setPurchasedForTest(BuyActivity.PREMIUM, true);
        // Premium sets the ads-disabled flag, so the same add button now leads to sign-in; a third
        // account is saved and its screens hide the ad view.
        buy.findViewById(R.id.buy_premium).performClick();
        assertTrue(prefs.getIsAdsDisabled());
        assertEquals(buy.getString(R.string.purchase_done), ShadowToast.getTextOfLatestToast());
        accounts.findViewById(R.id.add_account).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        ActivityHome home = signIn("alice");
        assertEquals(3, prefs.getAccList().getMyAccounts().size());
        assertEquals(View.GONE, screen(home, R.id.home_non_followers).findViewById(R.id.adView).getVisibility());
    }
}
