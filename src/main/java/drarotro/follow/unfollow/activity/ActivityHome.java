/*
 * onCreate clears the shared maps and, if a network is connected, starts LoadData. LoadData reuses
 * the stored client unless asked to sign in again or no signed-in client exists. In that case it
 * builds a new one from the saved user name and password, signs in, and stores the client, the
 * user and the user's details. It then loads the followers and after them the following, each in
 * full through loadAll. Success fills the screen through showUser, and any failure sends the user
 * back to sign-in. showUser also runs on every resume and returns early until the user and both
 * maps are present, so the counts refresh on returning from a list.
 */
package drarotro.follow.unfollow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import drarotro.follow.unfollow.AnalyticsApplication;
import drarotro.follow.unfollow.CheckNetwork;
import drarotro.follow.unfollow.Instagram4Android;
import drarotro.follow.unfollow.MainActivity;
import drarotro.follow.unfollow.Pojo.AccountList;
import drarotro.follow.unfollow.Pojo.WhiteList;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.requests.InstagramGetUserFollowersRequest;
import drarotro.follow.unfollow.requests.InstagramGetUserFollowingRequest;
import drarotro.follow.unfollow.requests.payload.InstagramGetUserFollowersResult;
import drarotro.follow.unfollow.requests.payload.InstagramLoggedUser;
import drarotro.follow.unfollow.requests.payload.InstagramLoginResult;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;
import drarotro.follow.unfollow.util.MyPreferences;

/**
 * The home screen: loads all of the user's followers and following (signing in again with the
 * saved user name and password first when opened with "loginagain"), shows the user with the
 * counts, and opens each screen.
 */
public class ActivityHome extends Activity {
    private MyPreferences mPrefs;
    private AnalyticsApplication application;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mPrefs = MyPreferences.getInstance(getApplicationContext());
        application = (AnalyticsApplication) getApplication();
        progress = findViewById(R.id.home_progress);
        openOnClick(R.id.home_non_followers, R.string.non_followers);
        openOnClick(R.id.home_fans, R.string.fans);
        openOnClick(R.id.home_mutual, R.string.mutual);
        openOnClick(R.id.home_copy_followers, R.string.copy_followers);
        openOnClick(R.id.home_whitelist, R.string.whitelist);
        openOnClick(R.id.home_accounts, R.string.myaccount);
        // Cleared first, so nothing from an earlier account is shown and the derived sets stay
        // null until this load finishes.
        application.setFollowersMap(null);
        application.setFollowingMap(null);
        if (CheckNetwork.isInternetAvailable(this)) {
            // A missing extra means no forced sign-in.
            new LoadData(getIntent().getBooleanExtra("loginagain", false)).execute();
        } else {
            // No loading starts, so showUser keeps returning early.
            AnalyticsApplication.showNoInternetToast(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs just after onCreate, while the maps are still null. onPostExecute calls
        // showUser again once the data arrives.
        showUser();
    }

    private void openOnClick(int button, final int screen) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every button opens the same activity. The screen extra is the button's localized
                // title, which ActivityNonFollowers compares with the same string resources.
                Intent intent = new Intent(ActivityHome.this, ActivityNonFollowers.class);
                intent.putExtra("screen", getString(screen));
                startActivity(intent);
            }
        });
    }

    /** Shows the user and the counts once the maps are loaded; the unfollows made since count. */
    private void showUser() {
        InstagramLoggedUser user = AnalyticsApplication.getLogged_in_user();
        // Nothing is shown until the user and both maps are loaded.
        if (user == null || application.getFollowersMap() == null || application.getFollowingMap() == null) {
            return;
        }
        progress.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.home_name)).setText(user.full_name + " @" + user.username);
        ((TextView) findViewById(R.id.home_counts)).setText(application.getFollowersMap().size() + " " + getString(R.string.followers)
                + " · " + application.getFollowingMap().size() + " " + getString(R.string.following));
        // The picture is loaded only when there is a non-empty address.
        if (user.profile_pic_url != null && !user.profile_pic_url.isEmpty()) {
            Picasso.with(this).load(user.profile_pic_url).placeholder(R.drawable.ic_placeholder)
                    .into((ImageView) findViewById(R.id.home_picture));
        }
        // The whitelist is looked up under the user's saved full name.
        WhiteList whiteList = mPrefs.getWhiteList(mPrefs.getUserFullName());
        AccountList accounts = mPrefs.getAccList();
        label(R.id.home_non_followers, R.string.non_followers, application.getRetained_copy_following());
        label(R.id.home_fans, R.string.fans, application.getRetained_copy_followed());
        label(R.id.home_mutual, R.string.mutual, application.getMutual_following());
        // Passing null gives a label with no count.
        label(R.id.home_copy_followers, R.string.copy_followers, null);
        label(R.id.home_whitelist, R.string.whitelist, whiteList == null ? null : whiteList.getiSummary());
        // As the sign-in screen hides My accounts, the entry shows only when someone is whitelisted.
        findViewById(R.id.home_whitelist).setVisibility(whiteList == null || whiteList.getiSummary().isEmpty() ? View.GONE : View.VISIBLE);
        label(R.id.home_accounts, R.string.myaccount, accounts == null ? null : accounts.getMyAccounts());
    }

    /**
     * Size 12 gives "Mutual (12)", an empty collection gives "(0)", and null gives the bare name.
     */
    private void label(int button, int name, Collection<?> counted) {
        ((Button) findViewById(button)).setText(getString(name) + (counted == null ? "" : " (" + counted.size() + ")"));
    }

    private void backToSignIn() {
        MyPreferences.setLoggedOut(true);
        AnalyticsApplication.showShortToast(getApplicationContext(), getString(R.string.something_failed));
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("isLogout", true);
        // NEW_TASK with CLEAR_TOP brings MainActivity to the front and clears the activities above
        // it. isLogout tells it a sign-out happened.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /** Loads every page of one of the user's lists, by user name, in the API's order. */
    private static Map<String, InstagramUserSummary> loadAll(Instagram4Android api, long pk, boolean following) throws IOException {
        // Keyed by user name, so a user who appears on two pages is kept once. The later entry
        // replaces the earlier one, while LinkedHashMap keeps the first position.
        Map<String, InstagramUserSummary> users = new LinkedHashMap<>();
        String maxId = null;
        do {
            // The first request has a null maxId, which asks for the first page.
            InstagramGetUserFollowersResult page = api.sendRequest(following
                    ? new InstagramGetUserFollowingRequest(pk, maxId) : new InstagramGetUserFollowersRequest(pk, maxId));
            for (InstagramUserSummary user : page.users) {
                users.put(user.username, user);
            }
            // The loop goes on only while a page is marked big_list. For example, with three
            // pages, maxId goes null, then the first next_max_id, then the second, and the third
            // page's big_list false ends the loop.
            maxId = page.big_list ? page.next_max_id : null;
        } while (maxId != null);
        return users;
    }

    private class LoadData extends AsyncTask<Void, Void, Boolean> {
        private final boolean loginAgain;

        LoadData(boolean loginAgain) {
            this.loginAgain = loginAgain;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Instagram4Android api = AnalyticsApplication.getInstagram4Android();
                // The stored client is kept only if no new sign-in was asked for, it exists, and
                // it is signed in.
                if (loginAgain || api == null || !api.isLoggedIn()) {
                    api = Instagram4Android.builder().username(mPrefs.getUserName()).password(mPrefs.getPassword()).build();
                    api.setup();
                    InstagramLoginResult result = api.login();
                    // A rejected sign-in returns false without throwing.
                    if (!api.isLoggedIn()) {
                        return false;
                    }
                    InstagramLoggedUser user = result.getLogged_in_user();
                    AnalyticsApplication.setInstagram4Android(api);
                    AnalyticsApplication.setLogged_in_user(user);
                    mPrefs.setUserId(user.pk);
                    mPrefs.setUserFullName(user.full_name);
                    mPrefs.setUserProfileImg(user.profile_pic_url);
                }
                // This is the user from this sign-in or from an earlier one.
                long pk = AnalyticsApplication.getLogged_in_user().pk;
                // Followers load first. If loading the following then fails, the followers map
                // stays set, but the false result still leads back to sign-in.
                application.setFollowersMap(loadAll(api, pk, false));
                application.setFollowingMap(loadAll(api, pk, true));
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            // Runs on the main thread, so the views can be changed here.
            if (loaded) {
                showUser();
            } else {
                backToSignIn();
            }
        }
    }
}
