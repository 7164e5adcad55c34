/*
 * Lists the accounts the logged-in user follows who do not follow back, and unfollows them by tap
 * or in a capped mass run. createListeners starts a background mRunnableSetData that turns each
 * key of the application's retained_copy into a user via followingMap, drops whitelisted users,
 * and posts setData to draw the list. Taps and the mass button queue UnfollowUser tasks; each
 * sends the request, removes the user on the UI thread, writes followingMap back to the
 * application and, in mass mode, decrements the allowance saved in MyPreferences. When the
 * allowance reaches "0", setTimer counts down to the stored reset time and then restores it from
 * the unfollow_mass_number resource. A right swipe whitelists a user instead, and interstitial ads
 * are spaced by a saved timestamp in seconds.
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

public class FragmentUnfollowers extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    ImageView whiteListHintClose;
    Handler handler;
    boolean refreshToggle;
    InterstitialAd mInterstitialAd;
    View.OnClickListener onRemoveListener;
    Button _unfollowAllButton, _cancelUnfollowButton;
    TextView tvEmpty, tvEmpty1;
    /**
     * remaining_users is the mass-unfollow allowance held as a decimal string and mirrored to
     * MyPreferences; code tests exhaustion with equals("0") and parses it with Integer.parseInt
     * before arithmetic.
     */
    String mAuthToken, remaining_users;
    LinearLayout whiteListHint;
    /**
     * Set by getSelf from the logged-in user's pk, or from the stored id when that fails.
     */
    Long myuserid;
    List<Picture> mPictures;
    CardView wheel;
    /**
     * myList wraps the whitelist saved under the user's full name; list is the list inside it that
     * isNotWhiteList checks and addWhiteList appends to.
     */
    WhiteList myList;
    List<InstagramUserSummary> list;
    /**
     * Keys looked up in followingMap to build the list; a null set from the application sends the
     * user back to MainActivity as logged out.
     */
    Set<String> retained_copy;
    private Context mContext;
    private Tracker mTracker;
    private boolean isFollowingDataDone, isFollowedByDataDone;


    /**
     * The user last tapped; each UnfollowUser copies it when the task object is created, so later
     * taps do not change a queued task's target.
     */
    private InstagramUserSummary mCurrentUser;

    private SwipeRefreshLayout swipeView;
    private AdView mAdView;
    private Thread mThread;
    private CountDownTimer timer;
    private ProgressDialog pDialog;
    /**
     * mUsers is the list the adapter shows: the loader thread appends to it and UI-thread code
     * removes from it. mUsersSpare receives the same additions.
     */
    private ArrayList<InstagramUserSummary> mUsers, mUsersSpare;
    private RecyclerView mListView;
    SwipeController swipeController = null;
    private MyPreferences mPrefs;

    private View pBar, viewMass, viewAd;
    /**
     * True while no mass run is active. The mass button sets it false, and actionCancel sets it
     * true; queued tasks read it only when they start.
     */
    boolean isCancel = true;
    private String mQuery;
    private MenuItem mSearchMenuItem;
    private SearchView mSearchView;
    /**
     * 1000 * 60 * 30 = 1,800,000 ms, the mass-unfollow window added to the time of the latest mass
     * unfollow.
     */
    Long millis30Min = Long.valueOf(1000 * 60 * 30);
    /**
     * Passed as the second AsyncTask parameter and compared with equals, since both sides are
     * Integer objects.
     */
    Integer MODE_MASS_UNFOLLOW = 1, MODE_NORMAL_UNFOLLOW = 0;
    private AdapterList mAdapter;
    private Instagram4Android instagram4Android;
    /**
     * Replaced in createListeners by the application's maps; followingMap is looked up by the
     * retained_copy keys and entries are removed by username.
     */
    private Map<String, InstagramUserSummary> followersMap, followingMap, mapC;
    /**
     * Collects the pk of every tapped user as a string, appended before the unfollow task is
     * queued.
     */
    private ArrayList<String> selected_ids;
    private int unfollowedCount = 0;
    InstagramGetUserFollowersResult followersResult, followingResult;
    EditText mText;

    /**
     * Builds the fragment with the token stored in its arguments under the key AUTH_TOKEN.
     */
    public static Fragment newInstance(String mAuthToken) {
        Fragment f = new FragmentUnfollowers();
        Bundle bundle = new Bundle();
        bundle.putString("AUTH_TOKEN", mAuthToken);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Sets up the context, progress dialog, ad SDKs and preferences, and creates empty containers
     * that createListeners later replaces.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;

        AppBrain.init(mContext);

        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("Wait...");


        MobileAds.initialize(mContext, getResources().getString(R.string.banner_ad_unit_id));

        mPrefs = MyPreferences.getInstance(mContext);

        // On first run, with no last ad time saved, the time is stored as now minus the ad
        // interval so the first adRefresh already finds the interval passed. For example, an
        // interval of 100 s at 1,000,000 s stores 999,900; adRefresh then compares against
        // 1,000,000 and loads an ad on the next second.
        if (mPrefs.getLastAdTime().equals("")) {
            Long tsLong = System.currentTimeMillis() / 1000;
            // Falls back to 100 seconds when the setting is missing or not a number, as parseInt
            // or the lookup throws and the catch keeps the default.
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

        selected_ids = new ArrayList<>();

        followersMap = new HashMap<>();
        followingMap = new HashMap<>();
        mapC = new HashMap<>();

    }

    /**
     * Keeps the fragment instance across configuration changes and asks for an options menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The instance is retained across configuration changes; each new view fills fresh
        // lists, made in createListeners before the loader starts.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    /**
     * Checks the network and queues one UnfollowUser with {position, mode}. With the default
     * serial executor, execute runs queued tasks one after another, which the mass loop relies on;
     * offline it shows the application's no-internet toast.
     */
    public void unfollowAPI(int position, int mode) throws IOException {

        if (CheckNetwork.isInternetAvailable(mContext)) {
            new UnfollowUser().execute(position, mode);
        } else {
            AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();

            application.showNoInternetToast(mContext);
        }
    }


    /**
     * Runs on the UI thread. With users it builds a new adapter carrying the current
     * onRemoveListener and hides both empty texts; with none it hides the mass bar and shows a
     * message that opens the store page when tapped. In both cases it hides the progress card.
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
            tvEmpty.setText(getResources().getString(R.string.no_followers_text));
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
     * Prefers the pk of the user the application holds as logged in. Any exception there falls
     * back to the stored id, and a stored id of 0 marks the session logged out and opens
     * MainActivity with isLogout.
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

    public void showWheel() {
        wheel.setVisibility(View.VISIBLE);
    }

    public void hideWheel() {
        wheel.setVisibility(View.GONE);
    }

    /**
     * Offline it shows the check_internet toast; online it calls unfollowAPI, which checks the
     * network again, and prints any exception instead of passing it on.
     */
    private void unFollowUser(int position, int mode) {

        if (CheckNetwork.isInternetAvailable(mContext)) {

            try {
                unfollowAPI(position, mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Order matters here: getSelf and initWhiteList run before createListeners, because the loader
     * thread it starts filters users against list. remaining_users is read before setTimerDefault,
     * which may reset it when the stored reset time has passed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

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

        getSelf();
        initWhiteList();

        createListeners();
        whiteListHint();

        remaining_users = mPrefs.getRemainingMassUnfollow();

        setTimerDefault(mPrefs.getRemainingMassUnfollowTime());

        viewMass.setVisibility(View.VISIBLE);


        if (!mPrefs.getIsOnlyAdsDisabled()) {
            interstitialUtil();
        }

        // The allowance is still exhausted, so the reset time lies ahead and setTimer starts the
        // countdown on the button.
        if (remaining_users.equals("0")) {
            setTimer(mPrefs.getRemainingMassUnfollowTime());
        }
        // Dark grey on the cancel button means no mass run is active; green, set below, means one
        // is.
        _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));

        _unfollowAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!remaining_users.equals("0")) {
                    isCancel = false;
                    // Each pass queues a task for index 0, because each successful task removes
                    // its user from mUsers and the next user moves to index 0. The count is
                    // min(list size, remaining); for example, 120 users with remaining "50" queues
                    // 50 tasks. The default AsyncTask executor runs them one at a time.
                    // A task finds the allowance used up when earlier ones spent it, and then sends
                    // nothing.
                    for (int i = 0; i < Math.min(mUsers.size(), Integer.parseInt(remaining_users)); i++)
                        unFollowUser(0, MODE_MASS_UNFOLLOW);

                    _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.green));
                } else {
                    // With no allowance left, only the warning dialog appears and nothing is
                    // queued.
                    giveAlert();
                    _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                }
            }
        });


        _cancelUnfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionCancel();
            }
        });

        // The list reuses mUsers from createListeners when it exists, so the adapter and the
        // loader thread share one list object.
        mListView = (RecyclerView) view.findViewById(R.id.listUser);
        mListView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(layoutManager);


        if (mUsers == null)
            mUsers = new ArrayList<>();

        mAdapter = new AdapterList(mContext, mUsers, onRemoveListener);
        mListView.setAdapter(mAdapter);

        // A right swipe whitelists the user at that position: it saves them under the user's full
        // name and drops them from mUsers without unfollowing. Any failure is logged and shown as
        // a short toast.
        swipeController = new SwipeController(new SwipeControllerActions() {

            @Override
            public void onRightClicked(int position) {
                try {
                    MyLog.e("whitelist position:", String.valueOf(position));
                    addWhiteList(mUsers.get(position));
                    AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
                    application.showShortToast(mContext, getResources().getString(R.string.whitelist_action) + mUsers.get(position).full_name);
                    mUsers.remove(position);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Crashlytics.log(e.getMessage());
                    AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
                    application.showShortToast(mContext, getResources().getString(R.string.something_failed));
                }
            }
        });

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);

        itemTouchhelper.attachToRecyclerView(mListView);

        // Forwards each list draw to swipeController so its swipe buttons are painted over the
        // rows.
        mListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });

        // pBar and wheel are found by the same id, so setData and hideWheel act on one view.
        pBar = view.findViewById(R.id.pBar);

        if (!mPrefs.getIsOnlyAdsDisabled()) {

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("601AD9DDB3705FB49017290EAE8E3E6A")
                    .build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        // The row position comes from the view tag stored under the key R.string.app_name, parsed
        // from its string form. mCurrentUser is set before unFollowUser, because the new task
        // copies it when it is constructed.
        onRemoveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final int position = Integer.valueOf(v.getTag(R.string.app_name).toString());
                    mCurrentUser = mUsers.get(position);
                    selected_ids.add(String.valueOf(mUsers.get(position).pk));

                    unFollowUser(position, MODE_NORMAL_UNFOLLOW);
                } catch (Exception e) {
                    Crashlytics.log(e.getMessage());
                    try {
                        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
                        application.showShortToast(mContext, getResources().getString(R.string.something_failed));
                    } catch (Exception ignored) {
                    }
                }
            }
        };

        // Casts the context to ActivityNonFollowers, so this fragment has to be hosted by that
        // activity.
        mTracker = ((AnalyticsApplication) ((ActivityNonFollowers) mContext).getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Non Followers Page v2");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.ScreenViewBuilder().set("UsersPage", "Users Page").build());


        return view;
    }


    /**
     * Does nothing while the cancel button shows the warning_mass_unfollow text, which is set once
     * the allowance is used up and replaced when the allowance is restored. Otherwise, during a
     * run, it sets isCancel so queued tasks that have not started send nothing; a task already
     * sending finishes. The dialog closes after 1500 ms.
     */
    private void actionCancel() {
        if (_cancelUnfollowButton.getText().equals(getResources().getString(R.string.warning_mass_unfollow)))
            return;

        if (!isCancel) {
            _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
            isCancel = true;

            final ProgressDialog pd = new ProgressDialog(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            pd.setMessage("Cancelling");
            pd.show();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                }
            }, 1500);
        }
    }

    /**
     * Only resets an expired window, restoring the allowance and button colours. It sets no count
     * text, because users may not be loaded yet; the loader sets that text later.
     */
    private void setTimerDefault(final Long timerStart) {
        final Calendar c = Calendar.getInstance();
        MyLog.e("current timer:" + c.getTimeInMillis());
        MyLog.e("set  timer:" + timerStart);
        Long l = timerStart - c.getTimeInMillis();
        MyLog.e("timer:" + l);

        // A negative difference means the stored reset time has passed; for example, a time 5,000
        // ms ago gives l = -5000 and restores the allowance.
        if (l < 0) {
            MyLog.e("timer if:" + l);
            mPrefs.setRemainingMassUnfollow(getResources().getString(R.string.unfollow_mass_number));
            remaining_users = getResources().getString(R.string.unfollow_mass_number);
            _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));

            _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));
        }
    }

    /**
     * If the reset time has passed, it restores the allowance and shows the count min(list size,
     * allowance). Otherwise it counts down the remaining milliseconds in 1 s ticks, showing mm:ss
     * on the mass button.
     */
    private void setTimer(final Long timerStart) {

        final Calendar c = Calendar.getInstance();
        MyLog.e("current timer:" + c.getTimeInMillis());
        MyLog.e("set  timer:" + timerStart);
        Long l = timerStart - c.getTimeInMillis();
        MyLog.e("timer:" + l);

        if (l < 0) {
            MyLog.e("timer if:" + l);
            mPrefs.setRemainingMassUnfollow(getResources().getString(R.string.unfollow_mass_number));
            remaining_users = getResources().getString(R.string.unfollow_mass_number);
            _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));


            _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));

            _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " "
                    + Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMassUnfollow()))
                    + " " + getResources().getString(R.string.unfollow_first_50_suffix));
        } else {
            // A countdown still running is replaced, and onDestroyView cancels it with its view.
            if (timer != null) {
                timer.cancel();
            }
            timer = new CountDownTimer(l, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {


                    // Only minutes and seconds are shown, each taken modulo 60. For example,
                    // 125,000 ms gives 2 min 5 s and the text "02:05"; hours are dropped.
                    int seconds = (int) (millisUntilFinished / 1000) % 60;
                    int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);

                    if (seconds < 10 && minutes < 10) {
                        _unfollowAllButton.setText(String.format("0%d:0%d", minutes, seconds));
                    } else if (seconds < 10) {
                        _unfollowAllButton.setText(String.format("%d:0%d", minutes, seconds));
                    } else if (minutes < 10) {
                        _unfollowAllButton.setText(String.format("0%d:%d", minutes, seconds));
                    } else {
                        _unfollowAllButton.setText(String.format("%d:%d", minutes, seconds));
                    }
                    // getResources throws once the fragment is no longer attached, so a tick after
                    // detaching must not fail.
                    try {
                        _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.dark_yellow));
                    } catch (Exception ignored) {
                    }

                }


                @Override
                public void onFinish() {
                    // onFinish restores the allowance from the resource and resets the button
                    // colours and texts, only while the fragment is still added.
                    if (isAdded()) {
                        ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                mPrefs.setRemainingMassUnfollow(getResources().getString(R.string.unfollow_mass_number));
                                remaining_users = getResources().getString(R.string.unfollow_mass_number);
                                _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
                                _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));

                                _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));


                                _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " "
                                        + Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMassUnfollow()))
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
     * The whitelist hint shows until the user closes it once; the close button stores a flag that
     * hides it from then on.
     */
    private void whiteListHint() {
        if (mPrefs.getIsWhiteList())
            whiteListHint.setVisibility(View.GONE);
        else
            whiteListHint.setVisibility(View.VISIBLE);

        whiteListHintClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whiteListHint.setVisibility(View.GONE);
                mPrefs.setIsWhiteList(true);
            }
        });
    }

    /**
     * Loads the whitelist saved under the user's full name. With none saved, list starts as a
     * separate empty list, and addWhiteList attaches it to myList on the first add.
     */
    private void initWhiteList() {
        myList = mPrefs.getWhiteList(mPrefs.getUserFullName());
        if (myList == null) {
            myList = new WhiteList();
            list = new ArrayList<>();
        } else {
            list = myList.getiSummary();
        }
    }

    /**
     * Appends the user and saves the whole whitelist again under the user's full name.
     */
    private void addWhiteList(InstagramUserSummary instagramUserSummary) {
        list.add(instagramUserSummary);
        myList.setiSummary(list);
        mPrefs.setWhiteList(myList, mPrefs.getUserFullName());
    }

    /**
     * Takes the shared maps and key set from the application. With no key set it starts the logout
     * flow and starts no loader, so mThread stays as it was; otherwise the loader starts on a new
     * thread.
     */
    private void createListeners() {

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();

        followersMap = application.getFollowersMap();

        followingMap = application.getFollowingMap();

        retained_copy = application.getRetained_copy_following();

        if (retained_copy == null) {
            Intent i = new Intent(getActivity(), MainActivity.class);
            mPrefs.setLoggedOut(true);
            i.putExtra("isLogout", true);
            startActivity(i);
        } else {
            // The loader fills new lists, so a view created again does not list users twice.
            mUsers = new ArrayList<>();
            mUsersSpare = new ArrayList<>();
            mThread = new Thread(new mRunnableSetData());
            mThread.start();
        }
    }


    /**
     * Builds and requests a fresh interstitial on every call. When it loads, the current time in
     * seconds is saved and the ad is shown at once, so the spacing counts from the last ad shown.
     */
    private void interstitialUtil() {
        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("BFFE52DD6BC0D56F20D32267D2E876D3")
                .build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    Long tsLong = System.currentTimeMillis() / 1000;
                    String ts = tsLong.toString();
                    mPrefs.setLastAdTime(ts);
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {

            }
        });
    }


    /**
     * Loads an interstitial only when now is strictly past the last ad time plus the interval. For
     * example, last 1,000,000 and interval 100 gives 1,000,100: at 1,000,101 compareTo returns a
     * positive value and an ad loads, while at 1,000,100 it does not.
     */
    private void adRefresh() {
        Long tsLong = System.currentTimeMillis() / 1000;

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

        if (retval > 0) {
            interstitialUtil();
        }
    }

    private int getPosition(String userId) {


        for (int i = 0; i < mUsers.size(); i++) {
            if (userId.equals(mUsers.get(i).pk)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Called from the loader thread for each following entry. A null entry throws on pk, and the
     * caller catches it. One fixed pk and every whitelisted user are left out; others go into both
     * lists.
     */
    public void addNonFollower(InstagramUserSummary followUserDataType) {

        if (mUsers == null) {
            mUsers = new ArrayList<>();
        }
        if (mUsersSpare == null) {
            mUsersSpare = new ArrayList<>();
        }


        if (followUserDataType.pk != 3687519097L && isNotWhiteList(followUserDataType)) {
            mUsersSpare.add(followUserDataType);
            mUsers.add(followUserDataType);
        }
    }

    /**
     * Matches by pk against the saved whitelist. If the loop throws, for example with list unset,
     * the user counts as not whitelisted and is listed.
     */
    private boolean isNotWhiteList(InstagramUserSummary followUserDataType) {
        boolean isNonWhite = true;
        try {
            for (InstagramUserSummary iUS : list) {
                if (iUS.pk == followUserDataType.pk) {
                    isNonWhite = false;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return isNonWhite;

    }


    /**
     * Empties both user lists and redraws the adapter if one exists.
     */
    public void removeAllChild() {
        if (mUsers != null) {
            mUsers.clear();
            mUsersSpare.clear();

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * The try covers a null mThread when createListeners took the logout path; the catch still
     * dismisses the dialog and completes onDetach.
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

    /**
     * Cancels the countdown first, so its ticks stop writing to the views of a destroyed layout.
     */
    @Override
    public void onDestroyView() {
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
     * Opens the app's store page through a market URI. If no app handles it, startActivity throws
     * and the catch opens the web page.
     */
    private void actionRateUs() {
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
            startActivity(intent);
        } catch (Exception e) {

            // Used when no store app takes the first intent: the store's web page, for the
            // package name from the mypackagename resource.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getResources().getString(R.string.mypackagename)));
            startActivity(intent);
        }

    }


    /**
     * After one second, shows the refresh spinner and sends message 0 to handler.
     */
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
     * Uses the Material alert theme on API 21 and above; the OK button only dismisses the dialog.
     */
    public void giveAlert() {

        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(mContext);
        }

        alertDialogBuilder.setTitle(getResources().getString(R.string.warning_strict_title))
                .setMessage(getResources().getString(R.string.warning_strict_mass_unfollow))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Runs on the AsyncTask's background thread, so all UI work is posted with runOnUiThread. A
     * new client is built from the stored credentials and saved in the application for later
     * requests. The same user is then unfollowed, and remaining_users drops in mass mode. Returns
     * whether the unfollow went through.
     */
    private boolean tryRelogin(final InstagramUserSummary user, final Integer mode) {
        // The new client is built from the username and password saved in preferences.
        instagram4Android = Instagram4Android.builder().username(mPrefs.getUserName()).password(mPrefs.getPassword()).build();
        instagram4Android.setup();
        try {
            instagram4Android.login();

            AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
            application.setInstagram4Android(instagram4Android);
            instagram4Android.sendRequest(new InstagramUnfollowRequest(user.pk));


            //remove that person from current UI list
            if (mUsers.size() > 0) {
                removeOnUiThread(user);

                followingMap.remove(user.username);

                application.setFollowingMap(followingMap);
            }

            if (mode.equals(MODE_MASS_UNFOLLOW)) {
                Integer rem = Integer.parseInt(remaining_users);
                remaining_users = String.valueOf(rem - 1);
                mPrefs.setRemainingMassUnfollow(remaining_users);
            }
            return true;

        } catch (StreamResetException | SocketTimeoutException | JsonMappingException e) {
            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                public void run() {

                    try {
                        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
                        application.showShortToast(mContext, getResources().getString(R.string.too_many_actions));
                    } catch (Exception ignored) {
                    }

                    actionCancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                public void run() {

                    try {
                        Intent i = new Intent(mContext, MainActivity.class);
                        startActivity(i);
                    } catch (Exception ignored) {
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
        FutureTask<Void> removal = new FutureTask<>(new Runnable() {
            public void run() {
                mUsers.remove(user);
                mAdapter.notifyDataSetChanged();
            }
        }, null);
        ((ActivityNonFollowers) mContext).runOnUiThread(removal);
        // get blocks the background thread until the removal has run; an exception from it comes
        // back wrapped in ExecutionException, and the caller's general catch reports no unfollow.
        removal.get();
    }


    /**
     * Runs off the UI thread. Each key in retained_copy is looked up in followingMap. A missing key
     * gives null, which makes addNonFollower throw; that entry is logged and skipped. setData is
     * posted to the UI thread.
     */
    class mRunnableSetData implements Runnable {


        @Override
        public void run() {

            // This thread reads followingMap while UI code may edit mUsers, and it posts setData
            // only after every key has been handled.
            for (String k : retained_copy) {
                try {
                    addNonFollower(followingMap.get(k));
                } catch (Exception e) {
                    Crashlytics.log(e.getMessage());
                }
            }
            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    setData();

                    // The button text is set here too, on the UI thread.
                    try {
                        _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " "
                                + Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMassUnfollow()))
                                + " " + getResources().getString(R.string.unfollow_first_50_suffix));
                    } catch (Exception e) {
                        _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " "
                                + mPrefs.getRemainingMassUnfollow()
                                + " " + getResources().getString(R.string.unfollow_first_50_suffix));
                    }
                }
            });


        }
    }

    /**
     * Unfollows the user at the given list position; params are {position, mode}.
     */
    private class UnfollowUser extends AsyncTask<Integer, Void, String> {
        // Each task keeps its own user and outcome: a tapped user is the one tapped, and this
        // task's onPostExecute can run while the next task is already at work.
        private InstagramUserSummary mCurrentUser = FragmentUnfollowers.this.mCurrentUser;
        /**
         * Reset in onPreExecute and set true only after a request is sent; onPostExecute uses it
         * to choose the toast and ad check.
         */
        private boolean isUnfollowed;

        @Override
        protected void onPreExecute() {
            isUnfollowed = false;
            showWheel();
        }


        @Override
        protected String doInBackground(final Integer... params) {

            //remove the person
            try {
                // Mode 1 is MODE_MASS_UNFOLLOW. isCancel and the allowance are read when each
                // queued task starts, so tasks still waiting after a cancel, or once the allowance
                // is used up, send no request and leave isUnfollowed false.
                if (params[1].equals(MODE_MASS_UNFOLLOW)) {
                    if (!isCancel && Integer.parseInt(remaining_users) > 0) {

                        // Each mass request waits a random 100 to 1099 ms first, since
                        // nextInt(1000) gives 0 to 999 and 100 is added.
                        Integer randomVal = new Random().nextInt(1000) + 100;
                        try {
                            Thread.sleep(randomVal);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The user is kept in this task's mCurrentUser so onPostExecute can name
                        // them in the toast. It is then removed by object rather than index, on
                        // the UI thread, before the next task takes index 0.
                        mCurrentUser = mUsers.get(params[0]);
                        // If mUsers is already empty, for example after swipes, get throws and the
                        // general catch leaves isUnfollowed false.
                        instagram4Android.sendRequest(new InstagramUnfollowRequest(mUsers.get(params[0]).pk));
                        isUnfollowed = true;
                        //remove that person from current UI list
                        if (mUsers.size() > 0) {
                            removeOnUiThread(mCurrentUser);

                            // followingMap is keyed by username and is written back to the
                            // application, so the shared map no longer holds the unfollowed user.
                            followingMap.remove(mCurrentUser.username);

                            AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
                            application.setFollowingMap(followingMap);
                        }

                        MyLog.e("Size:" + String.valueOf(mUsers.size()));

                        // When the last user goes, setData is posted to show the empty state.
                        if (mUsers.size() == 0) {
                            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    setData();
                                }
                            });
                        }

                        // The allowance drops by one and is saved at once, for example from "50"
                        // to "49", so later tasks and a fresh view see the new count.
                        Integer rem = Integer.parseInt(remaining_users);
                        rem = rem - 1;
                        remaining_users = String.valueOf(rem);
                        mPrefs.setRemainingMassUnfollow(remaining_users);

                        ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                // Once the user has left the screen, there is nothing to update.
                                if (!isAdded()) {
                                    return;
                                }
                                _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " "
                                        + Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMassUnfollow()))
                                        + " " + getResources().getString(R.string.unfollow_first_50_suffix));
                                // Every successful mass unfollow moves the reset time to now plus
                                // millis30Min (1,800,000 ms). The window therefore counts from the
                                // latest unfollow, not the first.
                                mPrefs.setRemainingMassUnfollowTime(Calendar.getInstance().getTimeInMillis() + millis30Min);

                                if (remaining_users.equals("0")) {
                                    giveAlert();


                                    MyLog.e("inBack:" + Calendar.getInstance().getTimeInMillis() + millis30Min);

                                    _cancelUnfollowButton.setText(getResources().getString(R.string.warning_mass_unfollow));

                                    setTimer(mPrefs.getRemainingMassUnfollowTime());
                                }
                            }
                        });
                    } else {
                        isUnfollowed = false;
                    }
                } else {
                    // A tap unfollows the user tapped, taken when the task was queued.
                    instagram4Android.sendRequest(new InstagramUnfollowRequest(mCurrentUser.pk));
                    isUnfollowed = true;
                    //remove that person from current UI list
                    if (mUsers.size() > 0) {
                        removeOnUiThread(mCurrentUser);

                        followingMap.remove(mCurrentUser.username);

                        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
                        application.setFollowingMap(followingMap);
                    }
                }

            } catch (StreamResetException | SocketTimeoutException | JsonMappingException e) {
                isUnfollowed = tryRelogin(mCurrentUser, params[1]);
            } catch (Exception e) {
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

            // Runs on the UI thread so that removals made in doInBackground are redrawn. Once the
            // user has left the screen, there is nothing more to show.
            mAdapter.notifyDataSetChanged();
            if (!isAdded()) {
                return;
            }
            // A success shows a toast naming the user and, unless ads are disabled, checks whether
            // an interstitial is due.
            if (isUnfollowed) {
                try {
                    AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
                    application.showShortToast(mContext, getResources().getString(R.string.unfollowed_toast) + " " + mCurrentUser.full_name);
                } catch (Exception ignored) {
                }

                if (!mPrefs.getIsOnlyAdsDisabled()) {
                    // ads stuff
                    adRefresh();
                }
                MyLog.e("Size:" + String.valueOf(mUsers.size()));

                // An emptied list switches to the empty state; the progress card is hidden in both
                // outcomes.
                if (mUsers.size() == 0) {
                    ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            setData();
                        }
                    });
                }
            }

            hideWheel();
        }


    }

}
