package drarotro.follow.unfollow.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.util.Log;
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
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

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
import drarotro.follow.unfollow.activity.ActivityNonFollowers;
import drarotro.follow.unfollow.adapter.AdapterListFans;
import drarotro.follow.unfollow.requests.InstagramFollowRequest;
import drarotro.follow.unfollow.requests.InstagramGetUserFollowersRequest;
import drarotro.follow.unfollow.requests.InstagramSearchUsernameRequest;
import drarotro.follow.unfollow.requests.payload.InstagramGetUserFollowersResult;
import drarotro.follow.unfollow.requests.payload.InstagramSearchUsernameResult;
import drarotro.follow.unfollow.requests.payload.InstagramUser;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;
import drarotro.follow.unfollow.util.MyLog;
import drarotro.follow.unfollow.util.MyPreferences;

import okhttp3.internal.http2.StreamResetException;

public class FragmentCopyFollowers extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private Map<String,InstagramUserSummary> followingMap;
    private Map<String,InstagramUserSummary> searchedFollowersMap;
    private Map<String,InstagramUserSummary> mapC;
    Long searchedUserId;
    TextView tvName;
    TextView tvFollowers;
    TextView tvFollowing;
    CircleImageView tvImage;
    LinearLayout foundLayout;
    LinearLayout notFoundLayout;
    boolean refreshToggle;
    InstagramGetUserFollowersResult followersResult;
    InstagramGetUserFollowersResult searchedFollowersResult;
    private Thread mThread;
    private CountDownTimer timer;
    private Context mContext;
    private RecyclerView mListView;
    private String mQuery;
    String mAuthToken;
    private ProgressDialog pDialog;
    private Instagram4Android instagram4Android;
    private AdapterListFans mAdapter;
    private ArrayList<InstagramUserSummary> mUsers;
    private Tracker mTracker;
    private InstagramUserSummary mCurrentUser;
    Handler handler;
    private AdView mAdView;
    private MyPreferences mPrefs;
    private ArrayList<String> selected_ids;
    CardView wheel;
    private View pBar;
    Button _followAllButton;
    Button _cancelFollowButton;
    String remaining_users;
    SwipeController swipeController = null;
    private View viewAd;
    private View viewMass;
    List<Picture> mPictures;
    List<InstagramUserSummary> list;
    TextView tvEmpty ;
    TextView tvEmpty1 ;
    EditText mText;
    InterstitialAd mInterstitialAd;
    SearchView searchView;
    WhiteList myList;
    private SearchView mSearchView;
    private MenuItem mSearchMenuItem;
    private SwipeRefreshLayout swipeView;
    View.OnClickListener onRemoveListener;
    boolean isCancel = true;
    /**
     * Holds 1,800,000 ms, which is 30 minutes; it is the cooldown added after each mass follow.
     */
    Long millis30Min = 1800000l;
    Integer MODE_MASS_FOLLOW = 1;
    Integer MODE_NORMAL_FOLLOW  = 0;
    /**
     * Caps both the number of paged entries in searchedFollowersMap and the number of users
     * listed.
     */
    Long UPPER_LIMIT = 1000l;
    private int unfollowedCount = 0;
    Set<String> retained_copy;

    // Layout
    LinearLayout whiteListHint;
    ImageView whiteListHintClose;

    /**
     * The token is stored in the arguments under "AUTH_TOKEN".
     */
    public static Fragment newInstance(String authToken)
    {
        Fragment f = new FragmentCopyFollowers();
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
        MobileAds.initialize(mContext,getResources().getString(R.string.banner_ad_unit_id));
        mPrefs=MyPreferences.getInstance(mContext);

        // An empty last-ad time means none has been recorded. It is seeded with now minus the
        // frequency so the first adRefresh check can pass. With now = 1,000,000 s and 100 s it
        // stores 999,900.
        if (MyPreferences.getLastAdTime().equals("")){
            Long tsLong = System.currentTimeMillis()/1000;
            int temp = 100;
            try {
                String refresh_time = AppBrain.getSettings().get("ad_frequency_seconds");
                // Falls back to 100 seconds when the setting is missing or not a number.
                temp = Integer.parseInt(refresh_time);
            } catch (Exception e) {
            }

            // to make it refresh first time onwards
            String ts = (String.valueOf(tsLong-temp));
            MyPreferences.setLastAdTime(ts);
        }

        AppBrain.init(mContext);
        refreshToggle = true;
        selected_ids = new ArrayList<>();
        followingMap = new HashMap<>();
        searchedFollowersMap = new HashMap<>();
        mapC = new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so mUsers and the maps survive.
        // That is why onCreateView reuses mUsers when it is not null.
        setRetainInstance(true);
        setHasOptionsMenu(true);

    }
    //Send requests
   public void followAPI(int position,int mode) throws IOException {
       if(CheckNetwork.isInternetAvailable(mContext)) {
           new FragmentCopyFollowers.FollowUser().execute(position, mode);
       }
       else{
           AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
           application.showNoInternetToast(mContext);
       }

    }
    /**
     * Must run on the UI thread. When the list is empty it hides the mass layout and shows the
     * rating prompt instead.
     */
    private void setData() {
        MyLog.e("setData");
        pBar.setVisibility(View.GONE);
        if (mUsers != null && mUsers.size() > 0) {
            mAdapter = new AdapterListFans(mContext, mUsers,onRemoveListener);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            tvEmpty.setVisibility(View.GONE);
            tvEmpty1.setVisibility(View.GONE);
        } else {
            tvEmpty.setText(getResources().getString(R.string.no_copyleft_text));
            tvEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                    {actionRateUs();}});
            viewMass.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty1.setVisibility(View.GONE);
        }

    }
    public void getSelf(){
    }
    public void showWheel(){
        wheel.setVisibility(View.VISIBLE);
    }


    public void hideWheel(){
        wheel.setVisibility(View.GONE);

    }

    private void followUser(int position, int mode) {
        if(CheckNetwork.isInternetAvailable(mContext)) {
            try {
                followAPI(position, mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_copy_followers,container,false);

        mAdView = (AdView) view.findViewById(R.id.adView);
        viewMass = view.findViewById(R.id.mass_unfollow_layout);
        viewAd = view.findViewById(R.id.ad_layout);
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        instagram4Android = application.getInstagram4Android();

        wheel  = (CardView) view.findViewById(R.id.pBar);
        _followAllButton = (Button) view.findViewById(R.id.btn_unfollow);
        _cancelFollowButton = (Button) view.findViewById(R.id.btn_cancel);

        tvEmpty = (TextView) view.findViewById(R.id.no_users_test);
        tvEmpty1 = (TextView) view.findViewById(R.id.no_users_test1);
        createRefs(view);
        createListeners(view);
        // The counter and deadline come from preferences. setTimerDefault refills the counter once
        // the deadline has passed. The countdown starts only if the counter is still "0" after
        // that.
        remaining_users = mPrefs.getRemainingCopyFollow();
        setTimerDefault(mPrefs.getRemainingCopyFollowTime());
        if(remaining_users.equals("0"))
        {
            setTimer(mPrefs.getRemainingCopyFollowTime());
        }

        _cancelFollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
        _followAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!remaining_users.equals("0")) {
                    isCancel = false;
                    // Every task is given position 0. Each successful task removes its user from
                    // mUsers, so the next user moves to the front. The loop runs min(list size,
                    // remaining) times: 40 users with "50" remaining starts 40 tasks. A task
                    // that finds the counter used up when it runs, as after a second press,
                    // sends nothing.
                    for (int i = 0;i <  Math.min(mUsers.size(),Integer.parseInt(remaining_users)); i++) {
                        followUser(0,MODE_MASS_FOLLOW);

                    }

                    _cancelFollowButton.setBackgroundColor(getResources().getColor(R.color.green));
                }
                else
                {
                    giveAlert();
                    _cancelFollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                }

            }
        });
        _cancelFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel acts only while a mass run is active and the button is not showing the
                // limit warning.
                if(!_cancelFollowButton.getText().equals(getResources().getString(R.string.warning_mass_unfollow)) && !isCancel ){
                    _cancelFollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                    isCancel = true;
                    final ProgressDialog pd = new ProgressDialog(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                    pd.setMessage("Cancelling");
                    pd.show();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                        }
                    }, 1500);


                }

            }
        });
        mListView = (RecyclerView)view.findViewById(R.id.listUser);
        mListView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(layoutManager);
        if( mUsers == null)
        {
            mUsers = new ArrayList<>();
        }
        mAdapter = new AdapterListFans(mContext,mUsers,onRemoveListener);
        mListView.setAdapter(mAdapter);


        pBar = view.findViewById(R.id.pBar);
        if (!mPrefs.getIsOnlyAdsDisabled()){
            AdRequest adRequest =  new AdRequest.Builder()
                    .addTestDevice("602AFA6E5A63E17A1F17380CCC2B1F43")
                    .build();
            mAdView.loadAd(adRequest);
        }
        else {
            mAdView.setVisibility(View.GONE);
        }


        // Position comes from the view tag stored under R.string.app_name. The adapter built above
        // already holds the earlier value of onRemoveListener. setData builds a new adapter, which
        // receives this one once results arrive.
        onRemoveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position  = Integer.valueOf(v.getTag(R.string.app_name).toString());
                mCurrentUser = mUsers.get(position);

                selected_ids.add(String.valueOf(mUsers.get(position).pk));
                followUser(position,MODE_NORMAL_FOLLOW);

            }
        };

        mTracker = ((AnalyticsApplication) ((ActivityNonFollowers)mContext).getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Copy Followers Page v2" );
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mTracker.send(new HitBuilders.ScreenViewBuilder().set("UsersPage", "Users Page").build());

        MyLog.e("isAdsDisabled",String.valueOf(mPrefs.getIsAdsDisabled()));
        return view;
    }

    private void createRefs(View view) {
        if(followingMap == null)
        {
            followingMap = new HashMap<>();
        }
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();

        // followingMap becomes the map held by the application, so the exclusions persist beyond
        // this fragment's lifetime.
        followingMap = application.getFollowingMap();

        tvFollowing = (TextView) view.findViewById(R.id.found_following)     ;
        tvFollowers = (TextView) view.findViewById(R.id.found_followers)      ;
        tvName= (TextView) view.findViewById(R.id.found_name)      ;

        foundLayout = (LinearLayout) view.findViewById(R.id.found_layout);
        notFoundLayout = (LinearLayout) view.findViewById(R.id.not_found_layout);
        tvImage = (CircleImageView) view.findViewById(R.id.image_found);

        try {
            _followAllButton.setText(getResources().getString(R.string.follow_first_50_prefix) +" "+ mPrefs.getRemainingCopyFollow() + " " + getResources().getString(R.string.follow_first_50_suffix));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getFollowersForUser(String userName) {
        if(CheckNetwork.isInternetAvailable(mContext)) {
            new FragmentCopyFollowers.GetFollowerForUser().execute(userName);
        }
        else{
            AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
            application.showNoInternetToast(mContext);
        }

    }
    /**
     * Only handles an expired deadline: it refills the counter to R.string.unfollow_mass_number
     * and restores the button colours. A deadline still in the future is left to setTimer.
     */
    private void setTimerDefault(Long timerStart)
    {
        Calendar c = Calendar.getInstance();
        MyLog.e("current timer:" + c.getTimeInMillis());
        MyLog.e("set  timer:" + timerStart);
        Long l = timerStart - c.getTimeInMillis();
        MyLog.e("timer:" + l);
        if (l < 0 ){
            MyLog.e("timer if:"+ l);
            mPrefs.setRemainingCopyFollow(getResources().getString(R.string.unfollow_mass_number));
            remaining_users = getResources().getString(R.string.unfollow_mass_number);
            _followAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
            _cancelFollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));
        }
    }
    /**
     * When the deadline has passed, it refills the counter as setTimerDefault does. Otherwise it
     * counts down once per second, showing mm:ss on the mass button.
     */
    private void setTimer(Long timerStart)
    {

        Calendar c = Calendar.getInstance();
        MyLog.e("current timer:" + c.getTimeInMillis());
        MyLog.e("set  timer:" + timerStart);
        Long l = timerStart - c.getTimeInMillis();
        MyLog.e("timer:" + l);
        if (l < 0 ){
            MyLog.e("timer if:"+ l);
            mPrefs.setRemainingCopyFollow(getResources().getString(R.string.unfollow_mass_number));
            remaining_users = getResources().getString(R.string.unfollow_mass_number);
            _followAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
            _cancelFollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));
            _followAllButton.setText(getResources().getString(R.string.follow_first_50_prefix) +" "+ Math.min(mUsers.size(),Integer.parseInt(mPrefs.getRemainingCopyFollow())) + " " + getResources().getString(R.string.follow_first_50_suffix));
        }
        else {
            // A countdown still running is replaced, and onDestroyView cancels it with its view.
            if (timer != null) {
                timer.cancel();
            }
            timer = new CountDownTimer(l,1000) {
                @Override
                public void onTick(long l) {
                    // Example: 125,000 ms left gives minutes 2 and seconds 5, shown as "02:05".
                    // Minutes are taken modulo 60, which is enough for a 30-minute deadline.
                    int seconds = (int) (l / 1000) % 60 ;
                    int minutes = (int) ((l / (1000*60)) % 60);
                    // The four branches add a leading zero to whichever field is below 10.
                    if ((seconds < 10) && (minutes < 10)) {
                        _followAllButton.setText( String.format("0%d:0%d" ,minutes,seconds));
                    }else if (seconds < 10)
                    {
                        _followAllButton.setText(String.format("%d:0%d" ,minutes,seconds));
                    }
                    else if (minutes < 10)
                    {
                        _followAllButton.setText(String.format("0%d:%d" ,minutes,seconds));
                    }
                    else
                    {
                        _followAllButton.setText(String.format("%d:%d" ,minutes,seconds));
                    }
                    try {
                        _followAllButton.setBackgroundColor(getResources().getColor(R.color.dark_yellow));
                    } catch (Exception e) {

                    }

                }

                // On finish it refills the counter and restores the labels, so the button is
                // usable again.
                @Override
                public void onFinish() {
                    ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPrefs.setRemainingCopyFollow(getResources().getString(R.string.unfollow_mass_number));
                            remaining_users = getResources().getString(R.string.unfollow_mass_number);
                            _followAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
                            _cancelFollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                            _cancelFollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));
                            _followAllButton.setText(getResources().getString(R.string.follow_first_50_prefix) +" "+ Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingCopyFollow())) + " " + getResources().getString(R.string.follow_first_50_suffix));
                        }
                    });

                }
            };
            timer.start();
        }

    }

    private void createListeners(View view) {
        notFoundLayout.setVisibility(View.VISIBLE);
        foundLayout.setVisibility(View.GONE);
        searchView = (SearchView)  view.findViewById(R.id.searchText);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Clears the previous account's results before the new fetch. followingMap is kept,
                // so users already followed stay excluded.
                if(!mPrefs.getIsOnlyAdsDisabled()) {
                    interstitialUtil();
                }
                notFoundLayout.setVisibility(View.VISIBLE);
                foundLayout.setVisibility(View.GONE);
                searchedFollowersMap.clear();
                mUsers.clear();
                mAdapter.notifyDataSetChanged();

                AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
                application.showShortToast(mContext, searchView.getQuery().toString());
                getFollowersForUser(searchView.getQuery().toString()) ;
                viewMass.setVisibility(View.VISIBLE);
                _followAllButton.setText(getResources().getString(R.string.follow_first_50_prefix) +" "+ mPrefs.getRemainingCopyFollow() + " " + getResources().getString(R.string.follow_first_50_suffix));
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

    }



    private void interstitialUtil() {
        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("BF0531C377D8BA228FC5D80C50D0AD47").build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    Long tsLong = System.currentTimeMillis() / 1000;
                    String ts = tsLong.toString();
                    // The time is stored in seconds, matching the division in adRefresh and
                    // onAttach.
                    MyPreferences.setLastAdTime(ts);
                    mInterstitialAd.show();

                }
            }

            @Override
            public void onAdClosed() {

            }
        });
    }
    /**
     * Shows an interstitial only when more than the configured frequency has passed since the last
     * one. With last = 1000 and frequency 100: at 1101 it shows, at 1100 it does not.
     */
    private void adRefresh() {
        Long tsLong = System.currentTimeMillis()/1000;
        Long last_ad_time= Long.parseLong(MyPreferences.getLastAdTime());
        int temp = 100;
        try {
            String refresh_time = AppBrain.getSettings().get("ad_frequency_seconds");
            temp = Integer.parseInt(refresh_time);
        } catch (Exception e) {
        }

        MyLog.e("temp",String.valueOf(temp));

        last_ad_time += temp;
        int retval = tsLong.compareTo(last_ad_time);
        if(retval > 0) {
            interstitialUtil();
        }

    }


    /**
     * Returns 0 when no user matches, which cannot be told apart from a match at index 0.
     */
    private int getPosition(String userId) {
        for (int i = 0; i < mUsers.size(); i++) {
            if (userId.equals(mUsers.get(i).pk)) {
                return i;
            }
        }
        return 0;
    }
    public void addNonFollower(InstagramUserSummary followUserDataType) {

        if (mUsers == null) {
            mUsers = new ArrayList<InstagramUserSummary>();
        }

        mUsers.add(followUserDataType);

    }
    public void removeAllChild() {
        if (mUsers != null) {
            mUsers.clear();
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
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
    /**
     * mThread is null when no fetch has run, so interrupt() can throw. The catch still dismisses
     * the dialog and calls super.onDetach(), which the framework requires.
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
     * Same guard as onDetach: super.onDestroyView() is called even when mThread is null.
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
     * The market link first uses the running package name. If no store app takes it, the store's
     * web page opens for R.string.mypackagename.
     */
    private void actionRateUs() {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getResources().getString(R.string.mypackagename)));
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
        },1000);
    }

    public  void giveAlert(){
        AlertDialog.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }
        builder.setTitle(getResources().getString(R.string.warning_strict_title))
                .setMessage(getResources().getString(R.string.warning_strict_mass_follow))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();

    }
    /**
     * Pages through the searched account's list. The first call passes no cursor, and each later
     * call passes the previous page's next_max_id. Paging stops once searchedFollowersMap holds
     * more than UPPER_LIMIT entries or big_list is false. It then hands over to mRunnableSetData on
     * a new thread.
     */
    public void getFollowers(String next_max_id) throws IOException {
        // getting followers for user
        if (next_max_id == null) {
            searchedFollowersResult = instagram4Android.sendRequest(new InstagramGetUserFollowersRequest(searchedUserId));
        }
        else
        {
            try {
                searchedFollowersResult = instagram4Android.sendRequest(new InstagramGetUserFollowersRequest(searchedUserId,next_max_id));
            } catch (Exception e) {
                // A page that fails ends the paging: the users gathered so far are shown.
                searchedFollowersResult.big_list = false;
            }
        }

        // Runs on the GetFollowerForUser background thread. Each further page adds one level of
        // recursion.
        appendSearchedFollowers(searchedFollowersResult.users);
        if(searchedFollowersMap.size() > UPPER_LIMIT)
        {
            mThread = new Thread(new mRunnableSetData());
            mThread.start();
        }
        else {
            if (searchedFollowersResult!= null && searchedFollowersResult.big_list) {

                getFollowers(searchedFollowersResult.next_max_id);

            }
            else {
                mThread = new Thread(new mRunnableSetData());
                mThread.start();

            }
        }

    }

    /**
     * Keys are usernames, so a user returned on two pages is stored once, and the later copy wins.
     */
    private void appendSearchedFollowers(List<InstagramUserSummary> users) {

        if (searchedFollowersMap == null)
        {
            searchedFollowersMap = new HashMap<>();
        }

        for (InstagramUserSummary myuser : users) {
            searchedFollowersMap.put(myuser.username, myuser);
        }
    }

    /**
     * Errors from the lookup or paging are only printed. The wheel is hidden when the task ends,
     * even if mRunnableSetData is still running.
     */
    private class GetFollowerForUser extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                searchedUserId = getSearchedUserId(params[0]);
                getFollowers(null);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            hideWheel();

        }

        @Override
        protected void onPreExecute() {
            showWheel();

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
    /**
     * Returns null when the search finds no user. Name and username are cut to at most 10
     * characters: "abcdefghijkl" becomes "abcdefghij".
     */
    public Long getSearchedUserId(String username) throws IOException {
        Long pk = null;
        InstagramSearchUsernameResult rs = instagram4Android.sendRequest(new InstagramSearchUsernameRequest(username));
        final InstagramUser user = rs.getUser();
        if (user != null) {
            Log.d("user foudn",user.full_name);
            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvName.setText(user.full_name.substring(0,Math.min(user.full_name.length(),10))+" | " + user.username.substring(0,Math.min(user.username.length(),10)));
                    tvFollowers.setText(String.valueOf(user.follower_count) + " followers.");
                    tvFollowing.setText(String.valueOf(user.following_count) + " following.") ;
                    Picasso.with(mContext).load(user.profile_pic_url).resize(100,100).placeholder(R.drawable.ic_placeholder).into(tvImage);
                    notFoundLayout.setVisibility(View.GONE);
                    foundLayout.setVisibility(View.VISIBLE);

                }
            });

            pk = user.pk;

        }


        return pk;
    }

    /**
     * Builds mUsers from the searchedFollowersMap entries left after removing followingMap's keys.
     * That, setData and the button text are posted to the UI thread, where the adapter reads mUsers
     * and views are touched.
     */
    class mRunnableSetData implements Runnable {

        @Override
        public void run() {
            try
            {
                // keySet() is a live view of searchedFollowersMap, so this removeAll also deletes
                // from searchedFollowersMap every entry whose key is in followingMap. Later lookups
                // in searchedFollowersMap only find the keys that survive.
                retained_copy = searchedFollowersMap.keySet();
                retained_copy.removeAll(followingMap.keySet());
                ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int  count = 0 ;
                        for (String k: retained_copy){
                            try {
                                addNonFollower(searchedFollowersMap.get(k));
                                count +=1;
                                // to return upon upper limit
                                if(count > UPPER_LIMIT)
                                {
                                    break;
                                }
                            } catch (Exception e) {
                                Crashlytics.log(e.getMessage());
                            }

                        }

                        setData();
                        try {
                            // If the counter does not parse, the label falls back to the raw
                            // stored text without the min() cap.
                            _followAllButton.setText(getResources().getString(R.string.follow_first_50_prefix) +" "+ Math.min(mUsers.size(),Integer.parseInt(mPrefs.getRemainingCopyFollow())) + " " + getResources().getString(R.string.follow_first_50_suffix));
                        } catch (Exception e) {
                            _followAllButton.setText(getResources().getString(R.string.follow_first_50_prefix) +" "+ mPrefs.getRemainingCopyFollow() + " " + getResources().getString(R.string.follow_first_50_suffix));
                        }
                    }
                });
            }
            catch (Exception e)
            {
                Crashlytics.log(e.getMessage());
            }
        }
    }

    // ACTION CANCEL
    private void actionCancel() {
        if(!_cancelFollowButton.getText().equals(getResources().getString(R.string.warning_mass_unfollow)) && !isCancel ){
            _cancelFollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
            isCancel = true;
            final ProgressDialog pd = new ProgressDialog(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            pd.setMessage("Cancelling");
            pd.show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pd.dismiss();
                }
            }, 1500);


        }

    }
    private class FollowUser extends AsyncTask<Integer, Void, String> {
        // Each task keeps its own user and outcome: a tapped user is the one tapped, and this
        // task's onPostExecute can run while the next task is already at work.
        private InstagramUserSummary mCurrentUser = FragmentCopyFollowers.this.mCurrentUser;
        private boolean isFollowed;

        @Override
        protected String doInBackground(Integer... params) {
            try {
                // params[0] is the list position and params[1] is the mode, in the order
                // followAPI passes them.
                if(params[1].equals(MODE_MASS_FOLLOW)) {
                    // isCancel and the counter are read when the task runs, not when it was
                    // queued. Pressing cancel, or a counter used up by earlier tasks, therefore
                    // turns every queued mass task into a no-op.
                    if (!isCancel && Integer.parseInt(remaining_users) > 0) {
                        // nextInt(1000) returns 0 to 999, so the pause before each mass request is
                        // 100 to 1099 ms.
                        Integer randomVal = new Random().nextInt(1000) + 100;
                        try {
                            Thread.sleep(randomVal);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mCurrentUser = mUsers.get(params[0]);
                        instagram4Android.sendRequest(new InstagramFollowRequest(mUsers.get(params[0]).pk));
                        // Records the followed user in followingMap, keyed by username. The user is
                        // then dropped from mUsers and from searchedFollowersMap.
                        followingMap.put(mUsers.get(params[0]).username, mUsers.get(params[0]));


                        isFollowed = true;
                        if (mUsers.size() > 0) {
                            removeOnUiThread(mCurrentUser);
                            searchedFollowersMap.remove(mCurrentUser.username);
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


                        // Only mass mode spends the counter here. Each success lowers it by one
                        // and saves it, so a restart resumes from the saved value. If the value is
                        // not a number, parseInt throws and lands in the generic catch.
                        Integer rem = Integer.parseInt(remaining_users);
                        rem = rem - 1;
                        remaining_users = String.valueOf(rem);
                        mPrefs.setRemainingCopyFollow(remaining_users);
                        ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Once the user has left the screen, there is nothing to update.
                                if (!isAdded()) {
                                    return;
                                }
                                _followAllButton.setText(getResources().getString(R.string.follow_first_50_prefix) + " " + remaining_users + " " + getResources().getString(R.string.follow_first_50_suffix));
                                // Every mass follow pushes the saved deadline 1,800,000 ms (30
                                // minutes) past the current time. The countdown therefore runs
                                // from the last follow, not the first.
                                mPrefs.setRemainingCopyFollowTime(Calendar.getInstance().getTimeInMillis() + millis30Min);
                                // On reaching "0", the alert is shown and the button switches to
                                // the warning text. That text also makes the cancel handler ignore
                                // taps.
                                if (remaining_users.equals("0")) {
                                    giveAlert();
                                    MyLog.e("inBack:" + Calendar.getInstance().getTimeInMillis() + millis30Min);
                                    _cancelFollowButton.setText(getResources().getString(R.string.warning_mass_unfollow));
                                    setTimer(mPrefs.getRemainingCopyFollowTime());
                                }
                            }
                        });


                    } else {
                        isFollowed = false;
                    }

                }
                else
                {
                    // Normal mode follows the user tapped, taken when the task was queued. It
                    // ignores isCancel, adds no delay and leaves the counter unchanged.
                    instagram4Android.sendRequest(new InstagramFollowRequest(mCurrentUser.pk));
                    isFollowed = true;
                    followingMap.put(mCurrentUser.username, mCurrentUser);
                    if (mUsers.size() > 0) {
                        removeOnUiThread(mCurrentUser);
                        searchedFollowersMap.remove(mCurrentUser.username);
                        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
                        application.setFollowingMap(followingMap);
                    }
                }
            }
            catch (SocketTimeoutException e1)
            {
                isFollowed = tryRelogin(mCurrentUser, params[1]);
            }
            catch (StreamResetException | JsonMappingException e)
            {
                isFollowed = tryRelogin(mCurrentUser, params[1]);
            }
            catch (Exception e)
            {
                isFollowed = false;

                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // This runs on the UI thread after every task, whether or not it succeeded, so the
            // list always matches mUsers. Once the user has left the screen, there is nothing
            // more to show.
            mAdapter.notifyDataSetChanged();
            if (!isAdded()) {
                return;
            }
            if(isFollowed)
            {
                AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
                application.showShortToast(mContext,getResources().getString(R.string.followed_toast) + " " + mCurrentUser.full_name);
                if(!mPrefs.getIsOnlyAdsDisabled()) {
                    adRefresh();
                }
                MyLog.e("Size:" + String.valueOf(mUsers.size()));
                if (mUsers.size() == 0)
                {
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
            // isFollowed is this task's own. It is reset here, and onPostExecute reads the
            // value the same task set.
            isFollowed = false;
            showWheel();

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * This runs on the FollowUser background thread. It builds a new client from the stored
     * credentials and stores it in the application. It then repeats the follow for the same user,
     * records it in followingMap and, in mass mode, spends one from the counter. Returns whether
     * the follow went through.
     */
    private boolean tryRelogin(InstagramUserSummary user, Integer mode) {
        instagram4Android = Instagram4Android.builder().username(mPrefs.getUserName()).password(mPrefs.getPassword()).build();
        instagram4Android.setup();
        try {
            instagram4Android.login();

            AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
            application.setInstagram4Android(instagram4Android);
            instagram4Android.sendRequest(new InstagramFollowRequest(user.pk));
            followingMap.put(user.username, user);
            if (mUsers.size() > 0) {
                removeOnUiThread(user);
                searchedFollowersMap.remove(user.username);
                application.setFollowingMap(followingMap);
            }
            if (mode.equals(MODE_MASS_FOLLOW)) {
                Integer rem = Integer.parseInt(remaining_users);
                remaining_users = String.valueOf(rem-1);
                mPrefs.setRemainingCopyFollow(remaining_users);
            }
            return true;
        }
        catch (StreamResetException | SocketTimeoutException | JsonMappingException e)
        {

            ((ActivityNonFollowers)mContext) .runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AnalyticsApplication application =  (AnalyticsApplication) getActivity().getApplication();
                        application.showShortToast(mContext,getResources().getString(R.string.too_many_actions));
                    } catch (Exception e) {

                    }
                    actionCancel();

                }
            });

        }

        catch (Exception e)
        {
            e.printStackTrace();
            Intent i = new Intent(getActivity(),MainActivity.class);
            startActivity(i);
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
