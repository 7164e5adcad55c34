/*
 * Keeps the state the screens share. The static client and signed-in user last as long as the
 * process does, and ActivityHome sets them after a sign-in. The two maps belong to the application
 * instance. ActivityHome clears them and then fills them once loading finishes. Until both maps
 * are set, the three set getters return null. After that, each call builds a new set from the
 * maps' current keys. getTracker creates one analytics tracker per enum value the first time that
 * value is asked for.
 */
package drarotro.follow.unfollow;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import drarotro.follow.unfollow.requests.payload.InstagramLoggedUser;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;

/**
 * Holds the signed-in client and user, and who follows the user (map A) and whom the user
 * follows (map B), each by user name, as ActivityHome loaded them; the screens' sets come from
 * the two maps.
 */
public class AnalyticsApplication extends Application {

    /**
     * name() of each value is the tracker id passed to newTracker.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Static, so every activity reads the same client, whether or not it holds this application
     * object.
     */
    private static Instagram4Android instagram4Android;
    private static InstagramLoggedUser logged_in_user;

    /**
     * Read and written only inside the synchronized getTracker.
     */
    private final Map<TrackerName, Tracker> mTrackers = new HashMap<>();
    private Map<String, InstagramUserSummary> followersMap;
    private Map<String, InstagramUserSummary> followingMap;

    public static Instagram4Android getInstagram4Android() {
        return instagram4Android;
    }

    public static void setInstagram4Android(Instagram4Android instagram4Android) {
        AnalyticsApplication.instagram4Android = instagram4Android;
    }

    public static InstagramLoggedUser getLogged_in_user() {
        return logged_in_user;
    }

    public static void setLogged_in_user(InstagramLoggedUser logged_in_user) {
        AnalyticsApplication.logged_in_user = logged_in_user;
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showNoInternetToast(Context context) {
        showShortToast(context, context.getString(R.string.check_internet));
    }

    /**
     * The first call for an id creates its tracker, and later calls return the same one.
     * Synchronization stops two threads from both creating one.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(trackerId.name()));
        }
        return mTrackers.get(trackerId);
    }

    public Map<String, InstagramUserSummary> getFollowersMap() {
        return followersMap;
    }

    public void setFollowersMap(Map<String, InstagramUserSummary> followersMap) {
        this.followersMap = followersMap;
    }

    public Map<String, InstagramUserSummary> getFollowingMap() {
        return followingMap;
    }

    public void setFollowingMap(Map<String, InstagramUserSummary> followingMap) {
        this.followingMap = followingMap;
    }

    /** Followed but not following back; null before the maps are loaded. */
    public Set<String> getRetained_copy_following() {
        // For example, following {a, b, c} and followers {b, d} give {a, c}.
        return followersMap == null || followingMap == null ? null : difference(followingMap, followersMap);
    }

    /** Followers not followed back; null before the maps are loaded. */
    public Set<String> getRetained_copy_followed() {
        // With the same maps, this gives {d}: d follows the user but is not followed back.
        return followersMap == null || followingMap == null ? null : difference(followersMap, followingMap);
    }

    /** Following both ways; null before the maps are loaded. */
    public Set<String> getMutual_following() {
        if (followersMap == null || followingMap == null) {
            return null;
        }
        // Copying keeps the following map's order. retainAll then keeps only the keys that are
        // also followers, so the example above gives {b}.
        Set<String> both = new LinkedHashSet<>(followingMap.keySet());
        both.retainAll(followersMap.keySet());
        return both;
    }

    /**
     * Works on a copy of the keys, so neither map changes. The result keeps the order of from.
     */
    private static Set<String> difference(Map<String, ?> from, Map<String, ?> less) {
        Set<String> keys = new LinkedHashSet<>(from.keySet());
        keys.removeAll(less.keySet());
        return keys;
    }
}
