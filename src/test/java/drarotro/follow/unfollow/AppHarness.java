/*
 * Starts a replacement Instagram server with a fixed follow graph before each test, points the
 * app's client at it, and offers helpers that drive screens the way a user would. startApp
 * publishes the value the server's start() returns through the instagram.api system property and
 * clears the static signed-in client and user, so nothing from one test reaches the next. Helpers
 * such as signIn, screen and row all rest on waitUntil, which keeps running the main looper while
 * requests finish on other threads. Subclasses compare what a screen shows with the server's
 * follow lists, which they read through follows.
 */
package drarotro.follow.unfollow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import drarotro.follow.unfollow.activity.ActivityHome;
import drarotro.follow.unfollow.activity.ActivityNonFollowers;
import drarotro.follow.unfollow.util.MyPreferences;
import instagram.ReplacementServer;
import instagram.ReplacementServer.User;

/**
 * Runs the app under Robolectric against the Instagram replacement, with the users below: "me"
 * follows alice, bob, carol, dave and erin, and is followed by alice, carol, frank and gina; the
 * server pages by two.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * Built again before each test from users(), so changes a test makes to it are gone in the
     * next one.
     */
    protected ReplacementServer server;
    protected Context context;
    protected MyPreferences prefs;

    @Before
    public void startApp() throws IOException {
        // A page size of 2 makes longer lists come back in several pages; me's four followers take
        // exactly two pages.
        server = new ReplacementServer(users(), 2);
        // Published before any screen or client is created in the test, so every request in it
        // goes to this server.
        System.setProperty("instagram.api", server.start());
        context = RuntimeEnvironment.getApplication();
        MyPreferences.initPreference(context);
        prefs = MyPreferences.getInstance(context);
        // Both are static, so without this one test's sign-in would carry into the next.
        AnalyticsApplication.setInstagram4Android(null);
        AnalyticsApplication.setLogged_in_user(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A fresh mutable list on each call. For me this gives 3 not following back (bob, dave, erin),
     * 2 fans (frank, gina) and 2 mutuals (alice, carol), the numbers the home screen tests expect.
     */
    protected static List<User> users() {
        return new ArrayList<>(Arrays.asList(
                user(1, "me", "alice", "bob", "carol", "dave", "erin"),
                user(2, "alice", "me", "carol"), user(3, "bob"), user(4, "carol", "me"), user(5, "dave"),
                user(6, "erin"), user(7, "frank", "me", "star"), user(8, "gina", "me", "star"),
                user(9, "henry", "star"), user(10, "star", "alice")));
    }

    /**
     * The password is the name plus -pw and the full name is the upper-cased name plus Full, so me
     * gets me-pw and ME Full; follows is a mutable list so tests can add to it.
     */
    protected static User user(long pk, String name, String... follows) {
        User user = new User();
        user.pk = pk;
        user.username = name;
        user.password = name + "-pw";
        user.full_name = name.toUpperCase() + " Full";
        user.profile_pic_url = "android.resource://drarotro.follow.unfollow/drawable/ic_placeholder";
        user.follows = new ArrayList<>(Arrays.asList(follows));
        return user;
    }

    /** Runs the main thread until done holds, giving background work up to 20 s. */
    protected static void waitUntil(BooleanSupplier done) {
        // 400 rounds of 50 ms give the 20 s; each round first idles the main looper so that posted
        // callbacks, such as list updates from finished requests, run before the next check.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle lets a condition that became true during the final sleep take effect
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The next activity the app started, once it has. */
    protected static Intent nextStarted() {
        // peek leaves the intent queued, so the get below removes that same intent and a later
        // call sees the start that follows it.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static <A extends Activity> A launch(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Fills in the sign-in screen and taps sign in. */
    protected static MainActivity signInWith(String name, String password, boolean agree) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.username)).setText(name);
        ((EditText) main.findViewById(R.id.pswd)).setText(password);
        ((CheckBox) main.findViewById(R.id.privacyCB)).setChecked(agree);
        main.findViewById(R.id.signin).performClick();
        return main;
    }

    /** Signs in from the sign-in screen and waits for home to show the user's counts. */
    protected ActivityHome signIn(String name) {
        // Uses the password that user() gives every account.
        signInWith(name, name + "-pw", true);
        Intent home = nextStarted();
        assertTrue(home.getComponent().getClassName().endsWith("ActivityHome"));
        return showHome(home);
    }

    protected ActivityHome showHome(Intent intent) {
        final ActivityHome home = launch(ActivityHome.class, intent);
        // Stops waiting either when loading ends or when home gives up and finishes, as after a
        // failed repeat sign-in.
        waitUntil(() -> home.findViewById(R.id.home_progress).getVisibility() == View.GONE || home.isFinishing());
        return home;
    }

    /** Taps a home entry and shows the screen it opens. */
    protected static Fragment open(Activity home, int entry) {
        home.findViewById(entry).performClick();
        // The tapped entry starts ActivityNonFollowers, and the fragment in its container is the
        // screen that was asked for.
        ActivityNonFollowers screen = launch(ActivityNonFollowers.class, nextStarted());
        return screen.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens a screen from home and waits for its list. */
    protected View screen(Activity home, int entry) {
        final Fragment fragment = open(home, entry);
        // The list's progress bar hides once its data has arrived.
        waitUntil(() -> fragment.getView().findViewById(R.id.pBar).getVisibility() == View.GONE);
        return fragment.getView();
    }

    protected static List<String> names(View screen) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rowCount(screen); i++) {
            names.add(((TextView) row(screen, i).findViewById(R.id.text1)).getText().toString());
        }
        return names;
    }

    /** Lays the list out and gives its row at position. */
    protected static View row(View screen, int position) {
        RecyclerView list = screen.findViewById(R.id.listUser);
        // A RecyclerView creates row views only after measure and layout; the fixed 1080 by 1920
        // size is large enough for the short lists here, so the position lookup finds a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int rowCount(View screen) {
        RecyclerView list = screen.findViewById(R.id.listUser);
        return list.getAdapter().getItemCount();
    }

    protected List<String> follows(String name) {
        // Reads under the server's monitor, the same lock the screen tests hold to delay replies,
        // and returns a copy so that later requests can't change the caller's list.
        synchronized (server) {
            return new ArrayList<>(server.user(name).follows);
        }
    }
}
