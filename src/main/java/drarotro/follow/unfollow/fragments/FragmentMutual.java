/*
 * Lists accounts for the signed-in user and lets the user unfollow them, by tapping one row, by a
 * capped mass run, or move them to a white list by swiping right. The account keys come from a set
 * the application object holds, and each key is looked up in the shared following map. A
 * background thread builds mUsers, and setData then binds it on the UI thread. Each unfollow is an
 * AsyncTask that sends the request through the shared client, removes the user from mUsers on the
 * UI thread and from followingMap, and logs in again after stream, timeout or JSON errors. The
 * mass quota is kept as a string in preferences, and each use of it pushes a lock time 30 minutes
 * ahead. When the quota reaches "0", a countdown on the button runs until the lock ends and the
 * quota is reset from resources.
 */
package drarotro.follow.unfollow.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.FutureTask;

import drarotro.follow.unfollow.AnalyticsApplication;
import drarotro.follow.unfollow.CheckNetwork;
import drarotro.follow.unfollow.Instagram4Android;
import drarotro.follow.unfollow.MainActivity;
import drarotro.follow.unfollow.Pojo.WhiteList;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.SwipeController;
import drarotro.follow.unfollow.SwipeControllerActions;
import drarotro.follow.unfollow.activity.ActivityNonFollowers;
import drarotro.follow.unfollow.adapter.AdapterList;
import drarotro.follow.unfollow.requests.InstagramUnfollowRequest;
import drarotro.follow.unfollow.requests.payload.InstagramGetUserFollowersResult;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;
import drarotro.follow.unfollow.util.MyLog;
import drarotro.follow.unfollow.util.MyPreferences;

import okhttp3.internal.http2.StreamResetException;

/**
 * Several callbacks cast mContext to ActivityNonFollowers, so that activity must be the host. Its
 * interstitial ads are spaced by an interval read from AppBrain settings.
 */
public class FragmentMutual extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private Instagram4Android instagram4Android;
    private RecyclerView mListView;
    private AdapterList mAdapter;
    /**
     * The user picked by the last tap. UnfollowUser copies this value when the task is created, so
     * it must be set before the task is queued.
     */
    private InstagramUserSummary mCurrentUser;
    /**
     * Bound to the same R.id.pBar view as wheel. setData hides it once loading ends.
     */
    private View pBar;
    private Tracker mTracker;
    private boolean isFollowingDataDone, isFollowedByDataDone;
    private MenuItem mSearchMenuItem;
    /**
     * Holds the pk of each tapped user as a string. Entries are only appended.
     */
    private ArrayList<String> selected_ids;
    private SearchView mSearchView;
    InstagramGetUserFollowersResult followersResult, followingResult;
    /**
     * followingMap is replaced by the application's map in createListeners. It is keyed by
     * username when removing and by the set's keys when loading.
     */
    private Map<String, InstagramUserSummary> followersMap, followingMap, mapC;
    private String mQuery;
    String mAuthToken;
    private AdView mAdView;
    private ProgressDialog pDialog;
    Long myuserid;
    Handler handler;
    WhiteList myList;
    private MyPreferences mPrefs;
    InterstitialAd mInterstitialAd;
    private Context mContext;
    private View viewAd;
    private View viewMass;
    Button _unfollowAllButton;
    Button _cancelUnfollowButton;
    /**
     * Draws the swipe buttons, and its right-click action adds a row to the white list.
     */
    SwipeController swipeController = null;
    /**
     * The loader thread started by createListeners. It stays null when createListeners sends the
     * user back to log in.
     */
    private Thread mThread;
    /**
     * The countdown that shows the remaining lock time on the mass button. Only one runs at a
     * time.
     */
    private CountDownTimer timer;
    private SwipeRefreshLayout swipeView;
    /**
     * isCancel starts as true, so queued mass tasks do nothing until the mass button clears it.
     * actionCancel sets it back.
     */
    boolean isCancel = true, refreshToggle;
    /**
     * 30 × 60 × 1000 = 1,800,000 ms. It is added to the current time to set the mass-unfollow
     * lock.
     */
    Long millis30Min = 1800000L;
    /**
     * The mass quota kept as text. It is parsed for each use, and "0" means the lock is active.
     */
    String remaining_users;
    TextView tvEmpty, tvEmpty1;
    Set<String> retained_copy;
    /**
     * A second list that receives every user the loader adds. The swipe and unfollow paths do not
     * remove from it.
     */
    private ArrayList<InstagramUserSummary> mUsersSpare;
    private ArrayList<InstagramUserSummary> mUsers;
    /**
     * These are boxed Integers, so modes are compared with equals against the task's Integer
     * parameter.
     */
    Integer MODE_MASS_UNFOLLOW = 1, MODE_NORMAL_UNFOLLOW = 0;
    private int unfollowedCount = 0;
    List<InstagramUserSummary> list;
    List<Picture> mPictures;
    EditText mText;
    CardView wheel;
    ImageView whiteListHintClose;
    LinearLayout whiteListHint;

    /**
     * Creates the fragment with the token stored in its arguments under "AUTH_TOKEN". The shown
     * code does not read that argument back.
     */
    public static Fragment newInstance(String authToken) {
        Fragment f = new FragmentMutual();
        Bundle bundle = new Bundle();
        bundle.putString("AUTH_TOKEN", authToken);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        AppBrain.init(mContext);
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("Wait...");

        MobileAds.initialize(mContext, getResources().getString(R.string.banner_ad_unit_id));
        mPrefs = MyPreferences.getInstance(mContext);

        // On the first attach, the last ad time is stored as now minus the interval, so adRefresh
        // may show an ad soon after. For example, with now at 5,000 s and an interval of 100, it
        // stores 4,900. adRefresh then needs now > 4,900 + 100, which is true from 5,001 s on.
        if (mPrefs.getLastAdTime().equals("")) {
            Long tsLong = System.currentTimeMillis() / 1000;
            // 100 seconds is the fallback when the setting is missing or not a number.
            int temp = 100;
            try {
                String refresh_time = AppBrain.getSettings().get("ad_frequency_seconds");
                temp = Integer.parseInt(refresh_time);
            } catch (Exception e) {
            }
            String ts = Long.valueOf(tsLong - temp).toString();

            mPrefs.setLastAdTime(ts);
        }

        AppBrain.init(mContext);
        refreshToggle = true;
        // Fresh maps so the fields are not null before createListeners swaps in the application's
        // maps.
        selected_ids = new ArrayList();
        followersMap = new HashMap<String, InstagramUserSummary>();
        followingMap = new HashMap<String, InstagramUserSummary>();
        mapC = new HashMap<String, InstagramUserSummary>();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps these fields across a configuration change, while the view,
        // and so onCreateView, is built again.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }


    /**
     * Queues one UnfollowUser task for the given position and mode. In normal mode the position is
     * not used, because the task acts on the user copied from mCurrentUser.
     */
    public void unfollowAPI(int position, int mode) throws IOException {
        if (CheckNetwork.isInternetAvailable(mContext)) {
            new FragmentMutual.UnfollowUser().execute(position, mode);

        } else {
            AnalyticsApplication.showNoInternetToast(mContext);
        }
    }

    /**
     * Builds a new adapter over mUsers, so it must run on the UI thread after mUsers is filled or
     * changed in size.
     */
    private void setData() {
        MyLog.e("setData");
        pBar.setVisibility(View.GONE);

        if (mUsers != null && mUsers.size() > 0) {
            mAdapter = new AdapterList(mContext, mUsers, onRemoveListener);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            tvEmpty.setVisibility(View.GONE);
            tvEmpty1.setVisibility(View.GONE);
        } else {
            tvEmpty.setText(getResources().getString(R.string.no_mutual_followers_text));
            tvEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionRateUs();
                }
            });

            viewMass.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty1.setVisibility(View.GONE);
        }

    }

    /**
     * Uses the logged-in user from the application. If reading it throws, it falls back to the
     * stored id, and 0 there means no login, so it opens MainActivity with the logout flag set.
     */
    public void getSelf() {
        try {
            AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
            myuserid = application.getLogged_in_user().pk;
        } catch (Exception e) {
            myuserid = mPrefs.getUserId();
            if (myuserid == 0) {
                Intent i = new Intent(getActivity(), MainActivity.class);
                mPrefs.setLoggedOut(true);
                i.putExtra("isLogout", true);
                startActivity(i);
            }
        }
    }


    /**
     * wheel covers the list while an unfollow task runs. onPreExecute shows it and onPostExecute
     * hides it.
     */
    public void showWheel() {
        wheel.setVisibility(View.VISIBLE);
    }

    public void hideWheel() {
        wheel.setVisibility(View.GONE);
    }

    /**
     * Unfollows one user. params[0] is the list position and params[1] the mode, where 1 is a mass
     * unfollow and 0 a single swipe or tap. AsyncTask.execute runs tasks one after another, so a
     * mass run queues many tasks that each act on position 0 as the list shrinks. A tap acts on
     * the user tapped, taken when the task is queued.
     */
    private class UnfollowUser extends AsyncTask<Integer, Void, String> {
        // Each task keeps its own user and outcome, since this task's onPostExecute can run while
        // the next task is already at work.
        private InstagramUserSummary mCurrentUser = FragmentMutual.this.mCurrentUser;
        private boolean isUnfollowed;

        @Override
        protected String doInBackground(Integer... params) {

            try {

                // Mass mode checks isCancel and the quota when the task runs, not when it was
                // queued, so pressing cancel, or a quota used up by earlier tasks, turns every
                // still-queued task into a no-op.
                if (params[1].equals(MODE_MASS_UNFOLLOW)) {

                    if (!isCancel && Integer.parseInt(remaining_users) > 0) {

                        // nextInt(1000) gives 0 to 999, so each mass request waits between 100 and
                        // 1,099 ms before it is sent.
                        Integer randomVal = new Random().nextInt(1000) + 100;
                        try {
                            Thread.sleep(randomVal);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Mass tasks were all queued with position 0, so this is whichever user is
                        // first when the task runs.
                        mCurrentUser = mUsers.get(params[0]);

                        instagram4Android.sendRequest(new InstagramUnfollowRequest(mUsers.get(params[0]).pk));
                        isUnfollowed = true;

                        // followingMap is the shared map keyed by username. It is written back to
                        // the application so other screens stop listing this user.
                        if (mUsers.size() > 0) {
                            removeOnUiThread(mCurrentUser);
                            followingMap.remove(mCurrentUser.username);
                            AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();

                            application.setFollowingMap(followingMap);
                        }
                        MyLog.e("Size:" + String.valueOf(mUsers.size()));
                        if (mUsers.size() == 0) {
                            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setData();
                                }
                            });

                        }


                        // Counts down by one for each user unfollowed. For example, "5" becomes
                        // "4", which is stored at once so a restart keeps the quota.
                        Integer rem = Integer.parseInt(remaining_users);
                        rem = rem - 1;
                        remaining_users = String.valueOf(rem);

                        mPrefs.setRemainingMutualMassUnfollow(remaining_users);
                        ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Once the user has left the screen, there is nothing to update.
                                if (!isAdded()) {
                                    return;
                                }
                                // The button shows the smaller of users left and quota left. With
                                // 3 users and a quota of 10, it reads the prefix, then 3, then the
                                // suffix.
                                _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " +
                                        Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMutualMassUnfollow()))
                                        + " " + getResources().getString(R.string.unfollow_first_50_suffix));
                                // The lock is set again on each mass unfollow, so it ends 30
                                // minutes after the latest one.
                                mPrefs.setRemainingMutualMassUnfollowTime(Calendar.getInstance().getTimeInMillis() + millis30Min);

                                // Compares the string, so it only matches when the count is
                                // exactly "0".
                                if (remaining_users.equals("0")) {
                                    giveAlert();

                                    MyLog.e("inBack:" + Calendar.getInstance().getTimeInMillis() + millis30Min);

                                    _cancelUnfollowButton.setText(getResources().getString(R.string.warning_mass_unfollow));
                                    setTimer(mPrefs.getRemainingMutualMassUnfollowTime());
                                }
                            }
                        });


                    } else {
                        isUnfollowed = false;
                    }
                } else {
                    // Normal mode unfollows the user tapped and leaves the mass quota and lock
                    // time alone.
                    instagram4Android.sendRequest(new InstagramUnfollowRequest(mCurrentUser.pk));
                    isUnfollowed = true;

                    if (mUsers.size() > 0) {
                        removeOnUiThread(mCurrentUser);
                        followingMap.remove(mCurrentUser.username);
                        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();

                        application.setFollowingMap(followingMap);
                    }

                }
            } catch (StreamResetException e) {
                // Each of these three errors leads to a fresh login and one retry for the same
                // user. The result decides the toast in onPostExecute.
                isUnfollowed = tryRelogin(mCurrentUser, params[1]);


            } catch (SocketTimeoutException e) {
                isUnfollowed = tryRelogin(mCurrentUser, params[1]);
            } catch (JsonMappingException e) {
                isUnfollowed = tryRelogin(mCurrentUser, params[1]);
            } catch (Exception e) {
                // Any other failure ends the task as not unfollowed, and the user stays in the
                // list.
                isUnfollowed = false;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Refreshes the list even on failure. Once the user has left the screen, there is
            // nothing more to show.
            mAdapter.notifyDataSetChanged();
            if (!isAdded()) {
                return;
            }
            // On success, the task toasts the user's full name and may show an interstitial. If
            // that was the last user, it shows the empty state.
            if (isUnfollowed) {
                try {
                    AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.unfollowed_toast) + " " +
                            mCurrentUser.full_name);
                } catch (Exception e) {
                }

                if (!mPrefs.getIsOnlyAdsDisabled())
                    adRefresh();
                MyLog.e("Size:" + String.valueOf(mUsers.size()));
                // onPostExecute already runs on the UI thread, so this call to runOnUiThread runs
                // setData at once.
                if (mUsers.size() == 0) {
                    ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setData();
                        }
                    });

                }

            }
            hideWheel();
        }

        @Override
        protected void onPreExecute() {
            // isUnfollowed is this task's own. It is reset here and set again in doInBackground.
            isUnfollowed = false;
            showWheel();
        }
    }

    /**
     * Checks the network, then calls unfollowAPI, which checks it again and shows a different
     * message. An IOException from unfollowAPI is only printed.
     */
    private void unFollowUser(int position, int mode) {


        if (CheckNetwork.isInternetAvailable(mContext)) {
            try {
                unfollowAPI(position, mode);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_unfollowers, container, false);
        mAdView = (AdView) view.findViewById(R.id.adView);
        viewMass = view.findViewById(R.id.mass_unfollow_layout);
        viewAd = view.findViewById(R.id.ad_layout);

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        instagram4Android = application.getInstagram4Android();
        wheel = (CardView) view.findViewById(R.id.pBar);
        whiteListHint = (LinearLayout) view.findViewById(R.id.whitelistHint);
        whiteListHintClose = (ImageView) view.findViewById(R.id.whilelisthint_close);

        _unfollowAllButton = (Button) view.findViewById(R.id.btn_unfollow);
        _cancelUnfollowButton = (Button) view.findViewById(R.id.btn_cancel);
        tvEmpty = (TextView) view.findViewById(R.id.no_users_test);
        tvEmpty1 = (TextView) view.findViewById(R.id.no_users_test1);

        // getSelf and initWhiteList must run before createListeners. The loader thread reads the
        // white list through isNotWhiteList while it fills mUsers.
        getSelf();
        initWhiteList();


        createListeners();
        whiteListHint();
        // The quota is read before setTimerDefault. If the lock has already passed,
        // setTimerDefault replaces it with the full count from resources.
        remaining_users = mPrefs.getRemainingMutualMassUnfollow();
        setTimerDefault(mPrefs.getRemainingMutualMassUnfollowTime());

        viewMass.setVisibility(View.VISIBLE);

        if (!mPrefs.getIsOnlyAdsDisabled())
            interstitialUtil();


        // After setTimerDefault, "0" can only remain while the lock is still in the future, so
        // this starts the countdown for the time left.
        if (remaining_users.equals("0")) {
            setTimer(mPrefs.getRemainingMutualMassUnfollowTime());

        }
        _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));


        _unfollowAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A quota of "0" shows the warning instead of queueing tasks, and the cancel
                // button stays grey.
                if (!(remaining_users).equals("0")) {
                    isCancel = false;
                    // Queues one mass task per user, up to the remaining quota, all aimed at
                    // position 0. The bound is read again on each pass while earlier tasks may
                    // already be shrinking mUsers. Tasks beyond what is left of the quota when
                    // they run, as after a second press, send nothing.
                    for (int i = 0; i < Math.min(mUsers.size(), Integer.parseInt(remaining_users)); i++) {
                        unFollowUser(0, MODE_MASS_UNFOLLOW);
                    }
                    _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.green));

                } else {
                    giveAlert();
                    _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                }
            }
        });

        _cancelUnfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionCancel();


            }
        });


        // The loader's setData is posted to the UI thread from another thread, so it runs after
        // this method returns. By then mListView and onRemoveListener are set.
        mListView = (RecyclerView) view.findViewById(R.id.listUser);
        mListView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(layoutManager);

        // createListeners has made new lists for the loader; they are only missing when it sent
        // the user back to log in.
        if (mUsers == null) {
            mUsers = new ArrayList<>();
        }
        // A placeholder adapter so the RecyclerView has one before loading ends. setData replaces
        // it with one built with the listener assigned below.
        mAdapter = new AdapterList(mContext, mUsers, onRemoveListener);
        mListView.setAdapter(mAdapter);

        swipeController = new SwipeController(new SwipeControllerActions() {
            @Override
            public void onRightClicked(int position) {
                try {

                    MyLog.e("whitelist position:", String.valueOf(position));
                    // The white list is saved before the row is removed, so the user stays out of
                    // the list on later loads. An invalid position throws, and the user sees the
                    // failure toast.
                    addWhiteList(mUsers.get(position));

                    AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.whitelist_action) + mUsers.get(position).full_name);
                    mUsers.remove(position);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Crashlytics.log(e.getMessage());
                    AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.something_failed));
                }

            }
        });


        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(mListView);
        // Lets the swipe controller draw its button under the row while the list draws.
        mListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });


        pBar = view.findViewById(R.id.pBar);
        if (!mPrefs.getIsOnlyAdsDisabled()) {
            AdRequest adRequest;
            // Ads load unless the user turned them off in preferences. Otherwise the banner is
            // hidden.
            adRequest = new AdRequest.Builder().addTestDevice("601AD9DDB3705FB49017290EAE8E3E6A").build();


            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        onRemoveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The adapter stores each row's position as a tag keyed by R.string.app_name.
                    // mCurrentUser is set here because UnfollowUser copies it when unFollowUser
                    // creates the task.
                    int position = Integer.valueOf(v.getTag(R.string.app_name).toString());
                    mCurrentUser = mUsers.get(position);
                    selected_ids.add(String.valueOf(mUsers.get(position).pk));
                    unFollowUser(position, MODE_NORMAL_UNFOLLOW);
                } catch (Exception e) {
                    Crashlytics.log(e.getMessage());
                    try {
                        AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.something_failed));
                    } catch (Exception e1) {

                    }

                }
            }
        };


        // Sends two screen-view hits, the second with an extra custom field.
        mTracker = ((AnalyticsApplication) ((ActivityNonFollowers) mContext).getApplication()).getTracker(
                AnalyticsApplication.TrackerName.APP_TRACKER);

        mTracker.setScreenName("Non Followers Page v2");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mTracker.send(new HitBuilders.ScreenViewBuilder()

                .set("UsersPage", "Users Page")
                .build());


        return view;
    }


    /**
     * Works only while a mass run is active and the button is not showing the lock warning.
     * Setting isCancel turns the tasks still queued into no-ops when they run. The "Cancelling"
     * dialog only closes after 1,500 ms and does not wait for the task that is running.
     */
    private void actionCancel() {
        if (!_cancelUnfollowButton.getText().equals(getResources().getString(R.string.warning_mass_unfollow))) {
            if (!isCancel) {
                _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                isCancel = true;

                final ProgressDialog pd = new ProgressDialog(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                pd.setMessage("Cancelling");

                pd.show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                }, 1500);
            }
        }
    }

    /**
     * Ends an expired lock without starting a countdown. For example, with a lock at 10:30 and a
     * time of 10:31, l is -60,000 ms, so the quota returns to the count in resources. The mass
     * button's text is left to the loader.
     */
    private void setTimerDefault(Long timerStart) {
        Calendar c = Calendar.getInstance();
        MyLog.e("current timer:" + c.getTimeInMillis());
        MyLog.e("set  timer:" + timerStart);

        final Long l = timerStart - c.getTimeInMillis();

        MyLog.e("timer:" + l);
        if ((l < 0)) {
            MyLog.e("timer if:" + l);
            mPrefs.setRemainingMutualMassUnfollow(getResources().getString(R.string.unfollow_mass_number));
            remaining_users = getResources().getString(R.string.unfollow_mass_number);
            _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
            _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));


        }

    }

    /**
     * Like setTimerDefault, but it also sets the mass button's text on reset. While the lock is
     * still in the future, it starts a countdown instead.
     */
    private void setTimer(Long timerStart) {

        Calendar c = Calendar.getInstance();
        MyLog.e("current timer:" + c.getTimeInMillis());
        MyLog.e("set  timer:" + timerStart);

        final Long l = timerStart - c.getTimeInMillis();

        MyLog.e("timer:" + l);
        if ((l < 0)) {
            MyLog.e("timer if:" + l);
            mPrefs.setRemainingMutualMassUnfollow(getResources().getString(R.string.unfollow_mass_number));
            remaining_users = getResources().getString(R.string.unfollow_mass_number);
            _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
            _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));
            _unfollowAllButton.setText(
                    getResources().getString(R.string.unfollow_first_50_prefix) + " " +
                            Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMutualMassUnfollow()))
                            + " " + getResources().getString(R.string.unfollow_first_50_suffix));

        } else {


            // Ticks once per second for the l ms left. The text is shown as mm:ss and hours are
            // dropped by the % 60. A countdown still running is replaced, and onDestroyView
            // cancels it with its view.
            if (timer != null) {
                timer.cancel();
            }
            timer = new CountDownTimer(l, 1000) {


                @Override
                public void onTick(long millisUntilFinished) {
                    // For example, 1,325,000 ms left gives 1,325 s, so seconds is 1,325 % 60 = 5
                    // and minutes is 22. The second branch below then shows "22:05".
                    int seconds = (int) (millisUntilFinished / 1000) % 60;
                    int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);

                    if (seconds < 10 && minutes < 10)
                        _unfollowAllButton.setText(String.format("0%d:0%d", minutes, seconds));
                    else if (seconds < 10)
                        _unfollowAllButton.setText(String.format("%d:0%d", minutes, seconds));
                    else if (minutes < 10)
                        _unfollowAllButton.setText(String.format("0%d:%d", minutes, seconds));
                    else
                        _unfollowAllButton.setText(String.format("%d:%d", minutes, seconds));

                    // The colour is set on each tick. getResources throws once the fragment is
                    // detached, and that error is ignored.
                    try {
                        _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.dark_yellow));
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFinish() {
                    // The quota is reset only while the fragment is attached. Otherwise the stored
                    // quota stays as it is until setTimerDefault sees the lock has passed on the
                    // next view.
                    if (isAdded()) {
                        ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPrefs.setRemainingMutualMassUnfollow(getResources().getString(R.string.unfollow_mass_number));
                                remaining_users = getResources().getString(R.string.unfollow_mass_number);
                                _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
                                _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                                _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));


                                _unfollowAllButton.setText(
                                        getResources().getString(R.string.unfollow_first_50_prefix) + " " +
                                                Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMutualMassUnfollow()))
                                                + " " + getResources().getString(R.string.unfollow_first_50_suffix));
                            }
                        });
                    }

                }
            };
            timer.start();

        }


    }

    /**
     * Shows the white-list hint until the user closes it once. Closing it stores a flag that hides
     * it on later visits.
     */
    private void whiteListHint() {

        if (mPrefs.getIsWhiteList()) {
            whiteListHint.setVisibility(View.GONE);
        } else {
            whiteListHint.setVisibility(View.VISIBLE);
        }
        whiteListHintClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whiteListHint.setVisibility(View.GONE);
                mPrefs.setIsWhiteList(true);
            }
        });

    }

    /*******
     * Load the stored white list, create a new one if not already present
     */
    private void initWhiteList() {
        // The white list is stored under the user's full name, so each account name has its own
        // list. list is the same object that addWhiteList appends to and saves.
        myList = mPrefs.getWhiteList(mPrefs.getUserFullName());
        if (myList == null) {
            myList = new WhiteList();
            list = new ArrayList<InstagramUserSummary>();
        } else
            list = myList.getiSummary();
    }

    /**
     * Appends the user and saves the whole list again under the full-name key.
     */
    private void addWhiteList(InstagramUserSummary instagramUserSummary) {

        list.add(instagramUserSummary);
        myList.setiSummary(list);
        mPrefs.setWhiteList(myList, mPrefs.getUserFullName());

    }


    /**
     * Reads the shared maps and the key set from the application. A null set means that data is
     * not loaded, so it sends the user back to log in with the logout flag set.
     */
    private void createListeners() {

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        followersMap = application.getFollowersMap();
        followingMap = application.getFollowingMap();
        retained_copy = application.getMutual_following();
        if(retained_copy==null)
        {
            Intent i = new Intent(getActivity(), MainActivity.class);
            mPrefs.setLoggedOut(true);
            i.putExtra("isLogout", true);
            startActivity(i);

        }
        else {
            // Matching keys against followingMap runs off the UI thread. onDetach and onDestroyView
            // interrupt this thread. It fills new lists, so a view created again does not list
            // users twice.
            mUsers = new ArrayList<>();
            mUsersSpare = new ArrayList<>();
            mThread = new Thread(new mRunnableSetData());
            mThread.start();
        }

    }

    class mRunnableSetData implements Runnable {


        @Override
        public void run() {

            // Each key is looked up in followingMap. A missing user makes addNonFollower fail, and
            // that failure is logged so the rest of the list still loads.
            for (String k : retained_copy) {
                try {
                    // The loader adds users in the set's iteration order, and each one added goes
                    // through addNonFollower's filters.
                    addNonFollower(followingMap.get(k));
                }catch (Exception e)
                {
                    Crashlytics.log(e.getMessage());
                }

            }

            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    setData();
                    // The button text is set on the UI thread too. If the stored quota is not a
                    // number, the raw stored text is shown instead.
                    try {
                        _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " +
                                Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMutualMassUnfollow()))
                                + " " + getResources().getString(R.string.unfollow_first_50_suffix));

                    } catch (Exception e) {
                        _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " +
                                mPrefs.getRemainingMutualMassUnfollow()
                                + " " + getResources().getString(R.string.unfollow_first_50_suffix));
                    }
                }
            });

        }

    }

    /**
     * Loads a new interstitial each time it is called. It shows the ad as soon as it loads and
     * stores that moment, in seconds, as the last ad time.
     */
    private void interstitialUtil() {
        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("BFFE52DD6BC0D56F20D32267D2E876D3").build();
        mInterstitialAd.loadAd(adRequest);


        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    Long tsLong = System.currentTimeMillis() / 1000;
                    String ts = tsLong.toString();
                    mPrefs.setLastAdTime(ts);
                    mInterstitialAd.show();
                }
            }
        });
    }

    /**
     * Shows an ad only when more than the interval has passed since the last one. For example,
     * with a last time of 4,900 and an interval of 100, an ad loads only when now is above 5,000
     * seconds.
     */
    private void adRefresh() {
        Long tsLong = System.currentTimeMillis() / 1000;

        // The value is parsed as a long. onAttach fills it when it is empty.
        Long last_ad_time = Long.parseLong(mPrefs.getLastAdTime());
        int temp = 100;
        try {
            String refresh_time = AppBrain.getSettings().get("ad_frequency_seconds");
            temp = Integer.parseInt(refresh_time);
        } catch (Exception e) {
        }
        MyLog.e("temp", String.valueOf(temp));
        last_ad_time = last_ad_time + temp;
        int retval = tsLong.compareTo(last_ad_time);
        //Show ad
        if (retval > 0) {
            interstitialUtil();
        }
    }

    /**
     * A linear scan over mUsers. It returns 0 both for a match at the first row and for no match.
     */
    private int getPosition(String userId) {
        int i = 0;
        for (i = 0; i < mUsers.size(); i++) {
            if (userId.equals(mUsers.get(i).pk))
                return i;
        }
        return 0;
    }

    /**
     * Creates both lists if needed and adds the user to each. A null user throws on .pk, and the
     * loader catches that and logs it.
     */
    public void addNonFollower(InstagramUserSummary followUserDataType) {

        if (mUsers == null)
            mUsers = new ArrayList<>();
        if (mUsersSpare == null)
            mUsersSpare = new ArrayList<>();
        // skip this fixed account and whitelisted users
        if (followUserDataType.pk != 3687519097L && isNotWhiteList(followUserDataType)) {
            mUsersSpare.add(followUserDataType);
            mUsers.add(followUserDataType);
        }
    }

    /**
     * Compares by pk. If the scan throws, as with a null list, the user counts as not on the white
     * list and is shown.
     */
    private boolean isNotWhiteList(InstagramUserSummary followUserDataType) {
        boolean b = true;
        try {


            for (InstagramUserSummary iUS : list) {

                if (iUS.pk == followUserDataType.pk) {
                    b = false;
                    break;
                }

            }
            return b;
        } catch (Exception e) {
            return b;
        }

    }

    /**
     * Empties both lists and refreshes the adapter if one exists. Nothing happens before mUsers is
     * created.
     */
    public void removeAllChild() {
        if (mUsers != null) {
            mUsers.clear();
            mUsersSpare.clear();
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


        super.onCreateOptionsMenu(menu, inflater);


    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Assigned in onCreateView and passed to each AdapterList as the tap handler for a row.
     */
    View.OnClickListener onRemoveListener;


    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * The try lets detach go on when mThread is null, as after createListeners sent the user to
     * log in. Interrupting the thread is the only signal sent to the loader.
     */
    @Override
    public void onDetach() {
        try {
            mThread.interrupt();
            dismissProgressDialog();
            super.onDetach();
        } catch (Exception e) {
            dismissProgressDialog();
            super.onDetach();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops onTick from writing to the button of a view that has been
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        try {

            mThread.interrupt();
            dismissProgressDialog();
            super.onDestroyView();
        } catch (Exception e) {
            dismissProgressDialog();
            super.onDestroyView();
        }
    }

    /**
     * Opens the store page for the running package, and when no store app takes it, the store's
     * web page for the package name from resources.
     */
    private void actionRateUs() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                    + getResources().getString(R.string.mypackagename)));
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        swipeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeView.setRefreshing(true);
                handler.sendEmptyMessage(0);
            }
        }, 1000);

    }

    /**
     * Uses the Material alert theme from API 21 (Lollipop) on. The OK button only closes the
     * dialog.
     */
    public void giveAlert() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(mContext,
                    android.R.style.Theme_Material_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getResources().getString(R.string.warning_strict_title))
                .setMessage(getResources().getString(R.string.warning_strict_mass_unfollow))
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        })
                .setIcon(
                        android.R.drawable.ic_dialog_alert)
                .show();
    }


    /**
     * Builds a new client from the stored credentials, logs in and repeats the unfollow of the
     * same user. The new client replaces the shared one in the application. Returns whether the
     * unfollow went through.
     */
    private boolean tryRelogin(final InstagramUserSummary user, final Integer mode) {
        // Runs on the task's background thread, since login and the request use the network. The
        // new client is stored in the application only after login succeeds.
        instagram4Android = Instagram4Android.builder().username(mPrefs.getUserName()).
                password(mPrefs.getPassword()).build();
        instagram4Android.setup();
        try {


            instagram4Android.login();

            AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
            application.setInstagram4Android(instagram4Android);

            instagram4Android.sendRequest(new InstagramUnfollowRequest(user.pk));

            // This does the same removal as the first attempt, so the list and the shared map stay
            // in step.
            if (mUsers.size() > 0) {
                removeOnUiThread(user);
                followingMap.remove(user.username);
                application.setFollowingMap(followingMap);

            }

            // Only a mass unfollow spends the mass quota.
            if (mode.equals(MODE_MASS_UNFOLLOW)) {
                // The count drops by one here too, but neither the button text nor the lock time
                // changes.
                Integer rem = Integer.parseInt(remaining_users);
                rem = rem - 1;
                remaining_users = String.valueOf(rem);
                mPrefs.setRemainingMutualMassUnfollow(remaining_users);
            }
            return true;

        } catch (StreamResetException | SocketTimeoutException | JsonMappingException e1) {
            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.too_many_actions));
                    } catch (Exception e) {
                    }
                    actionCancel();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Intent i = new Intent(mContext, MainActivity.class);
                        startActivity(i);
                    } catch (Exception e) {
                    }
                }
            });
        }
        return false;
    }

    /**
     * Drops a user from mUsers on the UI thread, where the adapter reads the list, and tells the
     * adapter at once. The calling task waits for it, so the next queued task sees the shorter
     * list.
     */
    private void removeOnUiThread(final InstagramUserSummary user) throws Exception {
        // A FutureTask with a null result, so get() blocks only until the removal has run. If the
        // removal throws, get() throws, and doInBackground counts that as a failure.
        FutureTask<Void> removal = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                mUsers.remove(user);
                mAdapter.notifyDataSetChanged();
            }
        }, null);
        ((ActivityNonFollowers) mContext).runOnUiThread(removal);
        removal.get();
    }
}
