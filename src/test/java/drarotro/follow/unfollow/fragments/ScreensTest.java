/*
 * Exercises the list screens reached from home (not following back, fans, mutual, copy followers
 * and whitelist) against the server's follow graph. Each test signs in as me, opens a screen, taps
 * single rows or the button that acts on the whole list, then compares the list with the server's
 * follows. Quotas for mass actions live in preferences as a remaining count plus an expiry time,
 * which tests set in advance to reach the limit quickly. Some tests hold the server's monitor to
 * keep requests in flight while they tap again, leave the screen or rebuild its view.
 */
package drarotro.follow.unfollow.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import drarotro.follow.unfollow.AppHarness;
import drarotro.follow.unfollow.Pojo.WhiteList;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.activity.ActivityHome;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;

public class ScreensTest extends AppHarness {

    /**
     * Sorts in place by natural order, for lists whose order the screen does not fix.
     */
    private static List<String> sorted(List<String> names) {
        names.sort(null);
        return names;
    }

    /**
     * The row button has the id unfollow on every screen, even where it follows. Waiting for both
     * the row count and the hidden progress bar means the reply has been applied.
     */
    private void tapRow(final View screen, int position, final int rowsAfter) {
        row(screen, position).findViewById(R.id.unfollow).performClick();
        waitUntil(() -> rowCount(screen) == rowsAfter && screen.findViewById(R.id.pBar).getVisibility() == View.GONE);
    }

    /** Taps two rows before the first reply comes. */
    private void tapTwoRows(final View screen, int first, int second, final int rowsAfter) {
        View firstButton = row(screen, first).findViewById(R.id.unfollow);
        View secondButton = row(screen, second).findViewById(R.id.unfollow);
        synchronized (server) {
            firstButton.performClick();
            secondButton.performClick();
        }
        // The wait starts after the lock is released, so the server can then answer both requests.
        waitUntil(() -> rowCount(screen) == rowsAfter && screen.findViewById(R.id.pBar).getVisibility() == View.GONE);
    }

    private static Fragment fragmentOf(View screen) {
        return ((FragmentActivity) screen.getContext()).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Destroys and creates the retained screen's view again, as a rotation does, and waits for its list. */
    private static View recreateView(View screen) {
        final Fragment fragment = fragmentOf(screen);
        // Detaching and then attaching with commitNow destroys and rebuilds only the view while
        // keeping the same fragment instance, so the list must come back unchanged.
        fragment.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        waitUntil(() -> fragment.getView().findViewById(R.id.pBar).getVisibility() == View.GONE);
        return fragment.getView();
    }

    private static void leave(View screen) {
        Fragment fragment = fragmentOf(screen);
        // Removes the fragment at once, leaving any request it started to finish with no screen.
        fragment.getFragmentManager().beginTransaction().remove(fragment).commitNow();
    }

    private void saveWhiteList(String fullName, InstagramUserSummary... users) {
        WhiteList whiteList = new WhiteList();
        whiteList.setiSummary(new ArrayList<>(List.of(users)));
        // Whitelists are stored per account under the full name, which is ME Full for me.
        prefs.setWhiteList(whiteList, fullName);
    }

    private static InstagramUserSummary summary(long pk, String name) {
        InstagramUserSummary user = new InstagramUserSummary();
        user.pk = pk;
        user.username = name;
        user.full_name = name.toUpperCase() + " Full";
        user.profile_pic_url = "android.resource://drarotro.follow.unfollow/drawable/ic_placeholder";
        return user;
    }

    private boolean limitShown(View screen) {
        // When a quota runs out, the cancel button shows the mass-unfollow warning text, and that
        // text is how the tests detect the limit.
        return context.getString(R.string.warning_mass_unfollow).equals(((Button) screen.findViewById(R.id.btn_cancel)).getText().toString());
    }

    private static void waitFor(long millis) {
        // A real-time wait that goes through waitUntil, so the main looper keeps running in the
        // meantime.
        final long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /**
     * dave is whitelisted, so me's three non-followers shrink to bob and erin. The same two must
     * survive a view rebuild, and tapping bob unfollows him.
     */
    @Test
    public void nonFollowersLeaveOutTheWhitelistAndUnfollowOnTap() {
        saveWhiteList("ME Full", summary(5, "dave"));
        View screen = screen(signIn("me"), R.id.home_non_followers);
        assertEquals(List.of("bob", "erin"), names(screen));
        screen = recreateView(screen);
        assertEquals(List.of("bob", "erin"), names(screen));
        tapRow(screen, 0, 1);
        assertEquals(List.of("alice", "carol", "dave", "erin"), follows("me"));
        assertEquals("Unfollowed BOB Full", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unfollowAllStopsAtTheQuotaWithWarningAndCountdown() {
        // A quota of 2 that expires in ten minutes. Of bob, dave and erin, the first two are
        // unfollowed and erin stays; the count drops to 0 and the button turns into an mm:ss
        // countdown, with a dialog shown.
        prefs.setRemainingMassUnfollow("2");
        prefs.setRemainingMassUnfollowTime(Calendar.getInstance().getTimeInMillis() + 600000);
        final View screen = screen(signIn("me"), R.id.home_non_followers);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mass_unfollow_layout).getVisibility());
        screen.findViewById(R.id.btn_unfollow).performClick();
        waitUntil(() -> limitShown(screen) && rowCount(screen) == 1);
        assertEquals("0", prefs.getRemainingMassUnfollow());
        assertEquals(List.of("alice", "carol", "erin"), follows("me"));
        assertTrue(((Button) screen.findViewById(R.id.btn_unfollow)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void cancelStopsTheQueuedUnfollows() {
        View screen = screen(signIn("me"), R.id.home_non_followers);
        screen.findViewById(R.id.btn_unfollow).performClick();
        // Cancel comes right after the start. Four seconds later at least two of the three are
        // still followed, so at most one unfollow went out.
        screen.findViewById(R.id.btn_cancel).performClick();
        waitFor(4000);
        List<String> follows = follows("me");
        follows.retainAll(List.of("bob", "dave", "erin"));
        assertTrue(follows.toString(), follows.size() >= 2);
    }

    @Test
    public void fansAreFollowersNotFollowedBackAndFollowOnTap() {
        View screen = screen(signIn("me"), R.id.home_fans);
        assertEquals(List.of("frank", "gina"), names(screen));
        screen = recreateView(screen);
        assertEquals(List.of("frank", "gina"), names(screen));
        // gina and then frank are tapped with both requests in flight. Both end up followed and
        // the list empties, and the latest toast is for frank, who was tapped second.
        tapTwoRows(screen, 1, 0, 0);
        assertTrue(follows("me").containsAll(List.of("frank", "gina")));
        assertEquals("Followed FRANK Full", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingAScreenWhileItsRequestRunsIsQuiet() {
        View screen = screen(signIn("me"), R.id.home_fans);
        View button = row(screen, 1).findViewById(R.id.unfollow);
        // The follow for gina is sent and the fragment removed before the server may answer. The
        // late reply then gets 300 ms to arrive, and the test passes if it raises no error.
        synchronized (server) {
            button.performClick();
            leave(screen);
        }
        waitUntil(() -> follows("me").contains("gina"));
        waitFor(300);
    }

    @Test
    public void mutualUnfollowsOneAndAllWithItsOwnQuota() {
        // Adding frank makes three mutuals: alice, carol and frank. With a mutual quota of 1, two
        // quick taps on the all button still unfollow only one, and two rows remain after 1.5 s.
        server.user("me").follows.add("frank");
        prefs.setRemainingMutualMassUnfollow("1");
        prefs.setRemainingMutualMassUnfollowTime(Calendar.getInstance().getTimeInMillis() + 600000);
        View loaded = screen(signIn("me"), R.id.home_mutual);
        final View screen = recreateView(loaded);
        assertEquals(List.of("alice", "carol", "frank"), names(screen));
        screen.findViewById(R.id.btn_unfollow).performClick();
        screen.findViewById(R.id.btn_unfollow).performClick();
        waitUntil(() -> limitShown(screen) && rowCount(screen) == 2);
        waitFor(1500);
        assertEquals(2, rowCount(screen));
        assertEquals("0", prefs.getRemainingMutualMassUnfollow());
        // Single-row taps are not held to the quota, so the other two go and me keeps only bob,
        // dave and erin. The not-following-back quota still reads 50, since only the mutual quota
        // was spent.
        tapTwoRows(screen, 0, 1, 0);
        assertEquals(List.of("bob", "dave", "erin"), follows("me"));
        assertEquals("50", prefs.getRemainingMassUnfollow());
    }

    private View searchCopy(ActivityHome home, String name) {
        // Submitting the query starts the lookup, and the wait ends when its progress bar hides.
        final View screen = open(home, R.id.home_copy_followers).getView();
        ((SearchView) screen.findViewById(R.id.searchText)).setQuery(name, true);
        waitUntil(() -> screen.findViewById(R.id.pBar).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void copyFollowersShowsTheAccountAndFollowsItsFollowers() {
        ActivityHome home = signIn("me");
        final View screen = searchCopy(home, "star");
        // star has 3 followers (frank, gina, henry) and follows 1 (alice); their row order is not
        // fixed, so the names are sorted before comparing.
        waitUntil(() -> rowCount(screen) == 3);
        assertEquals("STAR Full | star", ((TextView) screen.findViewById(R.id.found_name)).getText().toString());
        assertEquals("3 followers.", ((TextView) screen.findViewById(R.id.found_followers)).getText().toString());
        assertEquals("1 following.", ((TextView) screen.findViewById(R.id.found_following)).getText().toString());
        assertEquals(List.of("frank", "gina", "henry"), sorted(names(screen)));
        String first = names(screen).get(0);
        // Following the first row removes it from the list, and a fresh search for star then
        // leaves that user out as well, showing 2 rows.
        tapRow(screen, 0, 2);
        assertTrue(follows("me").contains(first));

        View again = searchCopy(home, "star");
        waitUntil(() -> rowCount(again) == 2);
        assertTrue(!names(again).contains(first));

        // An unknown name swaps the found block for the not-found block and shows no rows.
        View unknown = searchCopy(home, "nobody");
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.not_found_layout).getVisibility());
        assertEquals(View.GONE, unknown.findViewById(R.id.found_layout).getVisibility());
        assertEquals(0, rowCount(unknown));
    }

    @Test
    public void copyFollowersFollowsAllUpToTheQuota() {
        // A quota of 2 over star's three followers: two are followed and one row stays.
        prefs.setRemainingCopyFollow("2");
        prefs.setRemainingCopyFollowTime(Calendar.getInstance().getTimeInMillis() + 600000);
        final View screen = searchCopy(signIn("me"), "star");
        waitUntil(() -> rowCount(screen) == 3);
        screen.findViewById(R.id.btn_unfollow).performClick();
        waitUntil(() -> limitShown(screen) && rowCount(screen) == 1);
        assertEquals("0", prefs.getRemainingCopyFollow());
        List<String> followed = follows("me");
        followed.retainAll(List.of("frank", "gina", "henry"));
        assertEquals(2, followed.size());

        // Leaves the screen, then moves the looper clock on by 31 minutes so any delayed work the
        // screen posted runs after its view is gone.
        leave(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
    }

    @Test
    public void whitelistRemovesUntilEmptyThenGoesHome() {
        saveWhiteList("ME Full", summary(5, "dave"), summary(6, "erin"));
        final View screen = screen(signIn("me"), R.id.home_whitelist);
        assertEquals(List.of("dave", "erin"), names(screen));
        // Each removal updates the saved whitelist at once.
        row(screen, 0).findViewById(R.id.unfollow).performClick();
        assertEquals(List.of("erin"), names(screen));
        assertEquals("erin", prefs.getWhiteList("ME Full").getiSummary().get(0).username);
        // Removing the last entry sends the user home with back set to back, and home then hides
        // the whitelist entry.
        row(screen, 0).findViewById(R.id.unfollow).performClick();
        Intent home = nextStarted();
        assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());
        assertEquals("back", home.getStringExtra("back"));
        assertEquals(0, prefs.getWhiteList("ME Full").getiSummary().size());
        assertEquals(View.GONE, showHome(home).findViewById(R.id.home_whitelist).getVisibility());
    }

    @Test
    public void withoutNetworkEachActionOnlySaysSo() {
        ActivityHome home = signIn("me");
        View nonFollowers = screen(home, R.id.home_non_followers);
        View fans = screen(home, R.id.home_fans);
        View copy = open(home, R.id.home_copy_followers).getView();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network every action only shows check_internet. The toast is reset
        // between actions so that each check sees a new one.
        shadowOf(manager).setActiveNetworkInfo(null);
        String noInternet = context.getString(R.string.check_internet);

        row(nonFollowers, 0).findViewById(R.id.unfollow).performClick();
        assertEquals(noInternet, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        row(fans, 0).findViewById(R.id.unfollow).performClick();
        assertEquals(noInternet, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((SearchView) copy.findViewById(R.id.searchText)).setQuery("star", true);
        assertEquals(noInternet, ShadowToast.getTextOfLatestToast());
        waitFor(300);
        // No follow request went out and the copy screen stayed empty.
        assertEquals(List.of("alice", "bob", "carol", "dave", "erin"), follows("me"));
        assertEquals(0, rowCount(copy));
    }
}
