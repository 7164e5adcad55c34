/*
 * Checks the sign-in screen and what happens after it: home with the user's counts, the saved
 * account, hints and failures shown as toasts, automatic sign-in from a saved account, and the
 * back-press warning. Toasts are read through ShadowToast. When no activity has been started, the
 * tests take that to mean the app did not move to another screen.
 */
package drarotro.follow.unfollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import drarotro.follow.unfollow.activity.ActivityHome;
import drarotro.follow.unfollow.util.MyPreferences;

public class SignInTest extends AppHarness {

    /**
     * Waits instead of checking once, because some toasts appear only after a background request
     * replies.
     */
    private void assertToast(int text) {
        waitUntil(() -> context.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signInOpensHomeWithCountsAndSavesTheAccount() {
        ActivityHome home = signIn("me");
        // me has 4 followers and 5 following, with 3 not following back, 2 fans and 2 mutuals.
        assertEquals("4 followers · 5 following", ((TextView) home.findViewById(R.id.home_counts)).getText().toString());
        assertEquals("Not following back (3)", ((Button) home.findViewById(R.id.home_non_followers)).getText().toString());
        assertEquals("Fans (2)", ((Button) home.findViewById(R.id.home_fans)).getText().toString());
        assertEquals("Mutual (2)", ((Button) home.findViewById(R.id.home_mutual)).getText().toString());
        assertEquals("me", prefs.getAccList().getMyAccounts().get(0).getMyUserName());
        assertEquals("ME Full", prefs.getUserFullName());
    }

    @Test
    public void wrongPasswordShowsTheFailureAndStays() {
        MainActivity main = signInWith("me", "wrong", true);
        assertToast(R.string.something_failed);
        assertFalse(main.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void emptyFieldOrUncheckedPrivacyOnlyShowsAHint() {
        signInWith("me", "", true);
        assertToast(R.string.login_hint);
        signInWith("me", "me-pw", false);
        // The privacy hint is matched by its literal text.
        waitUntil(() -> "Please check Privacy Policy".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void savedAccountGoesStraightHomeUnlessLoggedOut() {
        prefs.setUserName("carol");
        prefs.setPassword("carol-pw");
        // With a saved name and password, MainActivity opens home by itself and marks it with
        // loginagain; carol has 2 followers (me, alice) and follows 1.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent again = nextStarted();
        assertEquals(true, again.getBooleanExtra("loginagain", false));
        ActivityHome home = showHome(again);
        assertEquals("2 followers · 1 following", ((TextView) home.findViewById(R.id.home_counts)).getText().toString());

        // Once the user is marked logged out, the sign-in screen stays and only fills in the saved
        // fields.
        MyPreferences.setLoggedOut(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("carol", ((EditText) main.findViewById(R.id.username)).getText().toString());
        assertEquals("carol-pw", ((EditText) main.findViewById(R.id.pswd)).getText().toString());
    }

    @Test
    public void failedSignInAgainReturnsToSignInLoggedOut() {
        prefs.setUserName("carol");
        // When the server rejects the saved password, home returns to sign-in, finishes itself and
        // marks the user logged out.
        prefs.setPassword("changed");
        Intent again = new Intent(context, ActivityHome.class).putExtra("loginagain", true);
        ActivityHome home = showHome(again);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(true, home.isFinishing());
        assertEquals(true, MyPreferences.getLoggedOut());
        assertToast(R.string.something_failed);
    }

    @Test
    public void backWarnsFirstAndTheWarningLastsThreeSeconds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press only warns and sets exit; idling the looper for 3 s runs the
        // delayed reset.
        main.onBackPressed();
        assertEquals(context.getString(R.string.press_back_exit), ShadowToast.getTextOfLatestToast());
        assertEquals(true, main.exit);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(main.exit);
    }
}
