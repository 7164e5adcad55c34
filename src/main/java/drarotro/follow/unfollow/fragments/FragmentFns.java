/*
 * Shows a list of users whose keys are in a key set held by the application object, looked up in
 * the application's followers map, and lets a row's button send a follow request for that user.
 * onAttach sets up preferences and the ad timer. onCreateView then calls createListeners, whose
 * background thread fills mUsers and mUsersSpare and posts setData to the UI thread to bind the
 * adapter. Each tap queues a FollowUser task that sends the request off the main thread and
 * retries once after a fresh login on some errors. On success it drops the user from the list and
 * from the shared map. Interstitials load once a stored timestamp plus a remotely set interval has
 * passed.
 */
package drarotro.follow.unfollow.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Picture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import drarotro.follow.unfollow.AnalyticsApplication;
import drarotro.follow.unfollow.CheckNetwork;
import drarotro.follow.unfollow.Instagram4Android;
import drarotro.follow.unfollow.MainActivity;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.activity.ActivityNonFollowers;
import drarotro.follow.unfollow.adapter.AdapterListFans;
import drarotro.follow.unfollow.requests.InstagramFollowRequest;
import drarotro.follow.unfollow.requests.payload.InstagramGetUserFollowersResult;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;
import drarotro.follow.unfollow.util.MyLog;
import drarotro.follow.unfollow.util.MyPreferences;

import okhttp3.internal.http2.StreamResetException;

/**
 * Must be attached to an ActivityNonFollowers whose application is an AnalyticsApplication,
 * because onCreateView, the loader thread and tryRelogin cast the context and application to those
 * types.
 */
public class FragmentFns extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView mListView;
    String mAuthToken;
    private Instagram4Android instagram4Android;
    private boolean isFollowedByDataDone;
    private boolean isFollowingDataDone;
    InstagramGetUserFollowersResult followersResult;
    InstagramGetUserFollowersResult followingResult;
    Handler handler;
    private MenuItem mSearchMenuItem;
    private ProgressDialog pDialog;
    private Tracker mTracker;
    private AdapterListFans mAdapter;
    /**
     * The list the adapter shows. Rows leave it after each successful follow, and
     * clearSelectionMid refills it from mUsersSpare.
     */
    private ArrayList<InstagramUserSummary> mUsers;
    private InstagramUserSummary mCurrentUser;
    private ArrayList<InstagramUserSummary> mUsersSpare;
    /**
     * Both maps are replaced in createListeners by the application's own maps, so the empty maps
     * made in onAttach only hold until then. Removals from followersMap use the username as key.
     */
    private Map<String, InstagramUserSummary> followersMap;
    private Map<String, InstagramUserSummary> followingMap;
    private SwipeRefreshLayout swipeView;
    View.OnClickListener onRemoveListener;
    Button _unfollowAllButton;
    Button _cancelUnfollowButton;
    private View pBar;
    TextView tvEmpty, tvEmpty1;
    private AdView mAdView;
    private MyPreferences mPrefs;
    private View viewMass;
    private Map<String, InstagramUserSummary> mapC;
    private View viewAd;
    private int unfollowedCount = 0;
    CardView wheel;
    EditText mText;
    private String mQuery;
    private SearchView mSearchView;
    /**
     * Keys to look up in followersMap. The displayed order follows this set's iteration order.
     */
    Set<String> retained_copy;
    /**
     * The loader started by createListeners. onDetach and onDestroyView interrupt it.
     */
    private Thread mThread;
    boolean refreshToggle;

    private Context mContext;
    InterstitialAd mInterstitialAd;
    Long myuserid;
    /**
     * Collects the pk of each tapped user as a string, duplicates included. clearSelectionMid
     * empties it.
     */
    private ArrayList<String> selected_ids;
    List<Picture> mPictures;


    /**
     * The token is stored in the fragment's arguments under "AUTH_TOKEN", which the framework
     * keeps when it recreates the fragment.
     */
    public static Fragment newInstance(String authToken) {
        Fragment f = new FragmentFns();
        Bundle b = new Bundle();
        b.putString("AUTH_TOKEN", authToken);
        f.setArguments(b);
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
        // With no stored ad time, this seeds one interval in the past. At now 5000 and interval
        // 100 it stores 4900, so adRefresh fires as soon as the clock passes 4900 + 100 = 5000. A
        // missing or non-numeric "ad_frequency_seconds" setting leaves the default of 100.
        if (mPrefs.getLastAdTime().equals("")) {
            Long tsLong = System.currentTimeMillis() / 1000;
            int temp = 100;
            try {
                String refresh_time = AppBrain.getSettings().get("ad_frequency_seconds");
                temp = (Integer.parseInt(refresh_time));
            } catch (Exception e) {

            }
            String ts = Long.valueOf(tsLong - temp).toString();
            mPrefs.setLastAdTime(ts);
        }
        AppBrain.init(mContext);
        refreshToggle = true;
        selected_ids = new ArrayList<>();
        this.followersMap = new HashMap<>();
        this.followingMap = new HashMap<>();
        this.mapC = new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance is kept across configuration changes; each new view fills fresh
        // lists, made in createListeners before the loader starts.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }


    /**
     * The tapped user's id is the task's single parameter. When offline, nothing is queued and the
     * application's no-internet toast is shown.
     */
    public void followAPI(long followuserid) throws IOException {
        if (CheckNetwork.isInternetAvailable(mContext)) {
            new FollowUser().execute(followuserid);
        } else {
            ((AnalyticsApplication) getActivity().getApplication()).showNoInternetToast(mContext);
        }

    }

    /**
     * Reached only through a UI-thread post from the loader. It binds a new adapter built with the
     * current onRemoveListener, so the rows get the tap handler set in onCreateView. With no users
     * it shows the empty text, and tapping that text opens the store page.
     */
    private void setData() {
        pBar.setVisibility(View.GONE);
        if (mUsers != null&&mUsers.size()>0) {
            mAdapter=new AdapterListFans(mContext,mUsers,onRemoveListener);
            mListView.setAdapter(mAdapter);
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
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty1.setVisibility(View.GONE);
        }
    }

    /**
     * Reads pk from the application's logged-in user. Any exception there, such as no user being
     * set, falls back to the id stored in preferences. This needs mPrefs from onAttach.
     */
    public void getSelf() {
        try {
            myuserid = ((AnalyticsApplication) getActivity().getApplication()).getLogged_in_user().pk;
        } catch (Exception e) {
            myuserid = mPrefs.getUserId();
        }
    }


    /**
     * wheel and pBar are the same view (R.id.pBar), so the progress view that setData hides is
     * shown again while a follow request runs.
     */
    public void showWheel() {
        wheel.setVisibility(View.VISIBLE);

    }

    public void hideWheel() {
        wheel.setVisibility(View.GONE);
    }

    /**
     * Offline, this path shows a plain Toast; followAPI checks the network again and uses the
     * application's toast.
     */
    private void followUser(int position) {
        if(CheckNetwork.isInternetAvailable(mContext)) {
            try {
                followAPI(mUsers.get(position).pk);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            Toast.makeText(mContext,getResources().getString(R.string.check_internet),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // instagram4Android is read from the application here, before any tap can queue a
        // FollowUser task that uses it.
        View view = inflater.inflate(R.layout.fragment_unfollowers, container, false);
        mAdView = (AdView) view.findViewById(R.id.adView);
        viewMass = view.findViewById(R.id.mass_unfollow_layout);
        viewAd = view.findViewById(R.id.ad_layout);
        instagram4Android = ((AnalyticsApplication) getActivity().getApplication()).getInstagram4Android();
        wheel = (CardView)view.findViewById(R.id.pBar);
        getSelf();
        // The loader starts before the list and text views below are found. setData reaches the UI
        // thread by a post, so it runs only after this method returns, when they are assigned.
        createListeners();
        _unfollowAllButton = (Button) view.findViewById(R.id.btn_unfollow);
        _cancelUnfollowButton = (Button) view.findViewById(R.id.btn_cancel);
        tvEmpty = ((TextView) view.findViewById(R.id.no_users_test));
        tvEmpty1 = ((TextView) view.findViewById(R.id.no_users_test1));
        _unfollowAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button only hides the mass action layout.
                viewMass.setVisibility(View.GONE);
            }
        });
        _cancelUnfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelectionMid();
            }
        });

        // Unless only ads are disabled, an interstitial is loaded now and shown as soon as it
        // finishes loading.
        if (!mPrefs.getIsOnlyAdsDisabled()) {
            interstitialUtil();
        }
        mListView = (RecyclerView) view.findViewById(R.id.listUser);
        mListView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(layoutManager);
        if (mUsers == null) {
            mUsers = new ArrayList<InstagramUserSummary>();
        }

        mAdapter=new AdapterListFans(mContext,mUsers,onRemoveListener);
        mListView.setAdapter(mAdapter);

        pBar = view.findViewById(R.id.pBar);

        if (!mPrefs.getIsOnlyAdsDisabled()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("601AD9DDB3705FB49017290EAE8E3E6A")
                    .build();
            // Start loading the ad in the background.
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        onRemoveListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The row's position is read back from its tag stored under the
                    // R.string.app_name key and used as an index into mUsers.
                    int position=Integer.valueOf(v.getTag(R.string.app_name).toString());
                    // The task queued next takes mCurrentUser as its own user. doInBackground
                    // removes its username from followersMap, and onPostExecute drops this exact
                    // object from mUsers and names it in the toast.
                    mCurrentUser=mUsers.get(position);
                    selected_ids.add(String.valueOf(mUsers.get(position).pk));
                    followUser(position);
                }
                catch (Exception e) {
                    // A missing tag, a non-numeric tag or a stale position lands here. It is
                    // logged to Crashlytics, and a generic toast is shown if the fragment is still
                    // attached.
                    Crashlytics.log(e.getMessage());
                    try {
                        ((AnalyticsApplication) getActivity().getApplication()).showShortToast(mContext, getResources().getString(R.string.something_failed));
                    }
                    catch (Exception e1){}
                }
            }
        };

        // Casting mContext here throws if the host activity is not an ActivityNonFollowers. Two
        // screen views are sent, the second with an extra custom field.
        mTracker = ((AnalyticsApplication) ((ActivityNonFollowers) mContext).getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Fans Page v2");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.ScreenViewBuilder().set("UsersPage", "Users Page").build());
        MyLog.e("isAdsDisabled",String.valueOf(mPrefs.getIsAdsDisabled()));
        return view;
    }


    private void createListeners(){

        /**
         * Create list of non followers using map.
         */

        this.followersMap = ((AnalyticsApplication) getActivity().getApplication()).getFollowersMap();
        this.followingMap = ((AnalyticsApplication) getActivity().getApplication()).getFollowingMap();
        // The maps and key set come from the application object, so they outlive this fragment.
        // Removals made after a follow are written back there.
        this.retained_copy = ((AnalyticsApplication) getActivity().getApplication()).getRetained_copy_followed();
        // The list is built off the main thread. The runnable hands setData to the UI thread
        // because views may only be touched there. It fills new lists, made here before it
        // starts, so a view created again does not list every user twice.
        mUsers = new ArrayList<InstagramUserSummary>();
        mUsersSpare = new ArrayList<InstagramUserSummary>();
        mThread = new Thread(new mRunnableSetData());
        mThread.start();
    }


    /**
     * Each call makes and loads a new InterstitialAd. onAdLoaded stores the current time in
     * seconds as the last ad time before showing it, and adRefresh measures from that timestamp.
     */
    private void interstitialUtil(){
        mInterstitialAd=new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("BFFE52DD6BC0D56F20D32267D2E876D3")
                .build();
        // Start loading the ad in the background.
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(mInterstitialAd.isLoaded()) {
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
     * A new interstitial is loaded only when strictly more than the interval has passed. With a
     * last time of 1000 and an interval of 100 the limit is 1100: at 1100 compareTo returns 0 and
     * nothing loads, and at 1101 it loads. The stored value must parse as a long, and onAttach
     * makes sure one is set.
     */
    private void adRefresh() {
        Long tsLong = System.currentTimeMillis() / 1000;
        Long last_ad_time=Long.parseLong(mPrefs.getLastAdTime());
        int temp = 100;
        try {
            String refresh_time = AppBrain.getSettings().get("ad_frequency_seconds");
            temp = (Integer.parseInt(refresh_time));
        } catch (Exception e) {

        }
        MyLog.e("temp",String.valueOf(temp));
        last_ad_time=last_ad_time+temp;
        int retval = tsLong.compareTo(last_ad_time);
        if(retval>0){
            interstitialUtil();
        }
    }

    /**
     * Linear search comparing each user's pk, as a decimal string, with userId. It returns the
     * first matching index, or 0 when nothing matches.
     */
    private int getPosition(String userId) {
        for(int i=0;i<mUsers.size();i++){
            if(userId.equals(String.valueOf(mUsers.get(i).pk))){
                return i;
            }
        }
        return 0;
    }

    /**
     * Every user goes into both lists. mUsersSpare keeps the full loaded set, while follows
     * remove users only from mUsers.
     */
    public void addNonFollower(InstagramUserSummary followUserDataType) {
        if (mUsers == null) {
            mUsers = new ArrayList<InstagramUserSummary>();
        }
        if (mUsersSpare == null) {
            mUsersSpare = new ArrayList<InstagramUserSummary>();
        }
        mUsersSpare.add(followUserDataType);
        mUsers.add(followUserDataType);
    }

    /**
     * Clears the spare list as well, so a later clearSelectionMid has nothing to restore until the
     * loader runs again. The adapter is told only if one is bound.
     */
    public void removeAllChild() {
        if (mUsers != null) {
            mUsers.clear();
            if (mUsersSpare != null) {
                mUsersSpare.clear();
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * mUsers is refilled from mUsersSpare, so users removed by follows this session reappear. An
     * empty result shows the empty text, and tapping it opens the store page.
     */
    private void clearSelectionMid() {
        MyLog.e("ClearMid",mUsers.size()+"--");
        mUsers.clear();
        mAdapter.notifyDataSetChanged();
        if (mUsersSpare != null) {
            mUsers.addAll(mUsersSpare);
        }
        mAdapter.notifyDataSetChanged();
        // Resets the selection along with the list: tapped ids are cleared, the mass action layout
        // is hidden, and the ad layout is shown again unless only ads are disabled.
        selected_ids.clear();
        viewMass.setVisibility(View.GONE);
        if(mUsers.size()==0) {
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty1.setVisibility(View.GONE);
            tvEmpty.setText(getResources().getString(R.string.no_followers_text));
            tvEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionRateUs();
                }
            });
        }
        else{
            tvEmpty.setVisibility(View.GONE);
            tvEmpty1.setVisibility(View.GONE);
        }
        if(!mPrefs.getIsOnlyAdsDisabled()){
            viewAd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The null and isShowing checks make this harmless when called twice or before the dialog was
     * ever shown.
     */
    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }




    @Override
    public void onDetach() {
        // mThread is null if no view was ever created, and the interrupt then throws. The catch
        // still dismisses the dialog and calls super, which the framework requires of onDetach.
        try {
            mThread.interrupt();
            dismissProgressDialog();
            super.onDetach();
        }
        catch (Exception e){
            dismissProgressDialog();
            super.onDetach();
        }
    }


    @Override
    public void onDestroyView() {
        // Same guard as onDetach. The catch makes sure super.onDestroyView is still called even
        // when mThread is null.
        try {
            mThread.interrupt();
            dismissProgressDialog();
            super.onDestroyView();
        }
        catch (Exception e){
            dismissProgressDialog();
            super.onDestroyView();
        }
    }


    /**
     * If no store app takes the market intent, the store's web page opens instead, for the
     * package name from R.string.mypackagename.
     */
    private void actionRateUs() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri
                    .parse("market://details?id="
                            + mContext.getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent=new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+getResources().getString(R.string.mypackagename)));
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
    private boolean tryRelogin(Long params, InstagramUserSummary user) {
        // Runs on the task's background thread. It replaces the client with one built from the
        // stored username and password and logs in. It stores the new client in the application so
        // later tasks use it, then sends the follow once more. It returns true only when both the
        // login and the request succeed.
        instagram4Android = Instagram4Android.builder().username(mPrefs.getUserName()).password(mPrefs.getPassword()).build();
        instagram4Android.setup();
        try {
            instagram4Android.login();
            ((AnalyticsApplication) getActivity().getApplication()).setInstagram4Android(instagram4Android);
            instagram4Android.sendRequest(new InstagramFollowRequest(params));
            // Same map update as the first attempt in doInBackground. It runs only when the
            // request after the new login succeeds.
            if (mUsers.size() > 0) {
                followersMap.remove(user.username);
                ((AnalyticsApplication) getActivity().getApplication()).setFollowersMap(followersMap);
            }
            return true;
        }
        catch (StreamResetException | SocketTimeoutException | JsonMappingException e2){
            ((ActivityNonFollowers)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((AnalyticsApplication) getActivity().getApplication()).showShortToast(mContext, getResources().getString(R.string.too_many_actions));
                    }
                    catch (Exception e){}
                }
            });
        }
        catch (Exception e2){
            // Any other failure opens MainActivity, and the method then returns false.
            e2.printStackTrace();
            Intent i = new Intent(mContext,MainActivity.class);
            startActivity(i);
        }
        return false;
    }

     /**
      * Built on the loader thread, so it only changes the lists. All view work goes through
      * runOnUiThread.
      */
     class mRunnableSetData implements  Runnable{

        @Override
        public void run() {
            try {
                // Each key from the retained set is looked up in followersMap and appended in the
                // set's iteration order.
                for (String k : retained_copy) {
                    MyLog.e("Followers map size:"+followersMap.size());
                    addNonFollower(followersMap.get(k));
                }
                ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setData();
                    }
                });
            }
            catch (Exception e){
                // This inner catch covers only posting the runnable, for example a failed cast of
                // mContext. An exception thrown later inside the runnable is not caught here.
                try {
                    ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((AnalyticsApplication) getActivity().getApplication()).showShortToast(mContext, getResources().getString(R.string.something_failed_try));
                        }
                    });
                }
                catch (Exception e1){
                    Crashlytics.log(e1.getMessage());
                }
            }
        }
    }




    /**
     * Sending follow request in the background
     */
    private class FollowUser extends AsyncTask<Long, Void, String> {
        // Each task keeps the user tapped for it and its own outcome, since a later tap sets the
        // fragment's mCurrentUser while this request still runs.
        private final InstagramUserSummary mCurrentUser = FragmentFns.this.mCurrentUser;
        private boolean isFollowed;

        @Override
        protected String doInBackground(Long... params) {
            try {
                // isFollowed is reset in onPreExecute, set here or by tryRelogin, and read in
                // onPostExecute.
                instagram4Android.sendRequest(new InstagramFollowRequest(params[0]));
                isFollowed = true;
                // The list itself is changed in onPostExecute, on the UI thread, where the adapter
                // is told about it.
                if (mUsers.size() > 0) {
                    followersMap.remove(mCurrentUser.username);
                    ((AnalyticsApplication) getActivity().getApplication()).setFollowersMap(followersMap);
                }
            }
            catch (StreamResetException | SocketTimeoutException | JsonMappingException e){
                isFollowed = tryRelogin(params[0], mCurrentUser);
            }
            catch (Exception e2) {
                // Any other exception counts as a failure with no retry.
                isFollowed = false;
                e2.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Success refreshes the list, names the user in a toast and may load an interstitial.
            // Failure shows the generic failure toast. The wheel is hidden either way. Once the
            // user has left the screen, there is nothing left to show.
            if (getActivity() == null) {
                return;
            }
            if (isFollowed) {
                // Removes the object captured for this task. If two taps queue tasks for the same
                // user and both succeed, the second removal finds nothing and leaves the list
                // unchanged.
                mUsers.remove(mCurrentUser);
                mAdapter.notifyDataSetChanged();
                try {
                    ((AnalyticsApplication) getActivity().getApplication()).showShortToast(mContext, getResources().getString(R.string.followed_toast)+" "+mCurrentUser.full_name);
                }
                catch (Exception e){}
                // Each successful follow checks the ad timer, unless only ads are disabled.
                if(!mPrefs.getIsOnlyAdsDisabled()) {
                    adRefresh();
                }
            } else {
                ((AnalyticsApplication) getActivity().getApplication()).showShortToast(mContext, getResources().getString(R.string.something_failed));
            }
            hideWheel();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the wheel is visible while the
            // request is in flight and stays until onPostExecute hides it.
            isFollowed = false;
            showWheel();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
