/*
 * Shows the saved accounts held in preferences as a list where the user can switch to an account,
 * remove one or add another, along with a banner ad and an analytics screen hit. onAttach sets up
 * preferences, ads and a starting last-ad timestamp. onCreateView loads the stored AccountList
 * through initAccList, binds it to AdapterAccount and wires the row listeners. The remove button
 * stores the row's account in mCurrentUser and opens a confirm dialog that calls
 * removeAccountList, which saves the shorter list back. The select button copies the account into
 * preferences and opens ActivityHome.
 */
package drarotro.follow.unfollow.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import drarotro.follow.unfollow.AnalyticsApplication;
import drarotro.follow.unfollow.BuyActivity;
import drarotro.follow.unfollow.MainActivity;
import drarotro.follow.unfollow.Pojo.AccountList;
import drarotro.follow.unfollow.Pojo.MyAccount;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.SwipeController;
import drarotro.follow.unfollow.activity.ActivityHome;
import drarotro.follow.unfollow.activity.ActivityNonFollowers;
import drarotro.follow.unfollow.adapter.AdapterAccount;
import drarotro.follow.unfollow.util.MyLog;
import drarotro.follow.unfollow.util.MyPreferences;

public class FragmentAccountList extends Fragment {
    private View pBar;
    private View viewAd;
    private View viewMass;
    private AdView mAdView;
    private String mQuery;
    private Thread mThread;
    CardView wheel;
    private Context mContext;
    private Tracker mTracker;
    LinearLayout addAccView;
    private MenuItem mSearchMenuItem;
    private RecyclerView mListView;
    private SearchView mSearchView;
    InterstitialAd mInterstitialAd;
    private AdapterAccount mAdapter;
    TextView tvEmpty, tvEmpty1;
    /**
     * The stored account list, which is written back to preferences on removal; when stored
     * accounts exist, mUsers refers to this same list object.
     */
    List<MyAccount> list;
    boolean isUnfollowed = false;
    SwipeController swipeController = null;
    private MyPreferences mPrefs;
    private ProgressDialog pDialog;
    /**
     * The account picked by the last row click, shared between the row listeners and the remove
     * dialog's OK button.
     */
    private MyAccount mCurrentUser;
    private int unfollowedCount = 0;
    private AlertDialog alertDialog;
    private SwipeRefreshLayout swipeView;
    boolean refreshToggle;
    private ArrayList<MyAccount> mUsers;
    private ArrayList<String> selected_ids;
    View.OnClickListener onRemoveListener, onSelectListener;
    AccountList myList;

    /**
     * Puts the token in the arguments bundle under "AUTH_TOKEN" so it is kept with the fragment
     * when it is recreated.
     */
    public static Fragment newInstance(String mAuthToken) {
        Fragment f = new FragmentAccountList();
        Bundle bundle = new Bundle();
        bundle.putString("AUTH_TOKEN", mAuthToken);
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
        // First run: back-date the last ad time by the ad frequency so an ad is due right away
        if(MyPreferences.getLastAdTime().equals("")){
            // Worked case: with the clock at 1,000,000 seconds and a frequency of 100, the stored
            // time is "999900"; if the AppBrain setting is missing or not a number, the exception
            // is swallowed and temp stays at 100.
            Long tsLong = System.currentTimeMillis()/1000;
            int temp=100;
            try{
                String refresh_time = AppBrain.getSettings().get("ad_frequency_seconds");
                temp = Integer.parseInt(refresh_time);
            }catch (Exception e){
            }
            String ts = Long.valueOf(tsLong-temp).toString();
            MyPreferences.setLastAdTime(ts);
        }

        AppBrain.init(mContext);
        refreshToggle = true;
        selected_ids = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so fields such as mUsers, myList
        // and selected_ids keep their values.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    public void showWheel() {
        wheel.setVisibility(View.VISIBLE);
    }

    public void hideWheel() {
        wheel.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myaccount, container, false);
        mAdView = (AdView) view.findViewById(R.id.adView);
        viewAd = view.findViewById(R.id.ad_layout);
        // wheel and pBar are looked up by the same id, so showWheel, hideWheel and initAccList all
        // toggle one view.
        wheel = (CardView) view.findViewById(R.id.pBar);
        pBar = view.findViewById(R.id.pBar);
        addAccView = (LinearLayout)view.findViewById(R.id.add_account);

        // Example: a user without the ads-disabled flag who has two stored accounts fails all
        // three tests and is sent to BuyActivity instead of the add-account flow.
        addAccView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mPrefs.getIsAdsDisabled()) { //premium -> add account operation
                    gotoMainActivity();
                }
                else if(mPrefs.getAccList()!=null && mPrefs.getAccList().getMyAccounts().size() < 2) { //fewer than two accounts -> add account operation
                    gotoMainActivity();
                }
                else if(mPrefs.getAccList()==null) { //if no account -> add account operation
                    gotoMainActivity();
                }
                else {
                    Intent intent = new Intent(mContext, BuyActivity.class);
                    startActivity(intent);
                }
            }
        });

        // This must run after pBar is assigned, since initAccList hides it when a stored list
        // exists; it also sets mUsers, so the null check below only creates an empty list when
        // nothing is stored.
        initAccList();

        mListView = (RecyclerView) view.findViewById(R.id.listUser);

        mListView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(layoutManager);

        if (mUsers == null) {
            mUsers = new ArrayList<>();
        }

        onRemoveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view tag under the key R.string.app_name is turned into a string and parsed
                // as the row's index into mUsers; a tag that is not an integer throws
                // NumberFormatException.
                final int position = Integer.valueOf(v.getTag(R.string.app_name).toString());
                mCurrentUser = mUsers.get(position);
                alertRemove();
            }
        };

        onSelectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = Integer.valueOf(v.getTag(R.string.app_name).toString());
                mCurrentUser = mUsers.get(position);

                // Clears the logged-out flag before switching, the opposite of what
                // gotoMainActivity sets.
                mPrefs.setLoggedOut(false);
                selectCurrentAccount(mCurrentUser);

            }
        };
        mAdapter = new AdapterAccount(mContext, mUsers, onRemoveListener, onSelectListener);


        mListView.setAdapter(mAdapter);

        // The banner is only requested for users without the ads-disabled flag; otherwise its view
        // is hidden.
        if (!mPrefs.getIsAdsDisabled()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("601AD9DDB3705FB49017290EAE8E3E6A")
                    .build();

            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        // The context is cast to ActivityNonFollowers, so attaching this fragment to any other
        // activity throws ClassCastException here.
        mTracker = ((AnalyticsApplication) ((ActivityNonFollowers) mContext).getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("My Accounts Page v2");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .set(String.valueOf(this.getClass()), "WhiteList d")
                .build());


        final Boolean isAdsDisabled = mPrefs.getIsAdsDisabled();
        MyLog.e("isAdsDisabled", String.valueOf(isAdsDisabled));

        return view;
    }

    /**
     * Builds the confirm dialog from a custom layout and acts on whatever mCurrentUser holds when
     * OK is pressed.
     */
    private void alertRemove() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                mContext);

        View view = getActivity().getLayoutInflater().inflate(R.layout.extra_dialog_logout, null);

        alertDialogBuilder.setView(view);

        Button btnSave = (Button) view.findViewById(R.id.btnDialogOK);
        Button btnCancel = (Button) view.findViewById(R.id.btnDialogCancel);
        TextView dialogTitle = (TextView) view.findViewById(R.id.titleText);
        TextView dialogMessage = (TextView) view.findViewById(R.id.logout_title);
        dialogMessage.setText(getResources().getString(R.string.remove_account_desc));
        dialogTitle.setText(getResources().getString(R.string.remove_account_title));
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listeners read the alertDialog field when clicked, which works because it is
                // assigned below before the dialog is shown.
                alertDialog.dismiss();
                removeAccountList(mCurrentUser);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }


    /**
     * Writes the chosen account's password, user name, full name and picture URL into preferences
     * before ActivityHome starts, so they are in place for the "loginagain" launch.
     */
    private void selectCurrentAccount(MyAccount currentUser) {
        Intent intent = new Intent(mContext, ActivityHome.class);
        intent.putExtra("loginagain", true);
        mPrefs.setPassword(currentUser.getMyPassword());
        mPrefs.setUserName(currentUser.getMyUserName());
        mPrefs.setUserFullName(currentUser.getMyFullName());
        mPrefs.setUserProfileImg(currentUser.getMyPicUrl());
        startActivity(intent);
    }

    private void removeAccountList(MyAccount account) {
        // When list and mUsers are the same object, the first remove takes the account out and the
        // second finds nothing to remove.
        list.remove(account);
        mUsers.remove(account);
        mAdapter.notifyDataSetChanged();
        // Removing the last account also opens MainActivity, but the method keeps going: the empty
        // list is still saved and the toast still shown.
        if(mUsers.size()==0){
            gotoMainActivity();
        }
        // Saves the updated list back into the AccountList and then into preferences, so the
        // removal survives a restart.
        myList.setMyAccounts(list);
        mPrefs.setAccList(myList);
        AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.remove_account)+" "+account.getMyUserName());
    }

    /**
     * Sets the logged-out flag and passes isLogout to MainActivity; this is used both when adding
     * an account and after the last account is removed.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        mPrefs.setLoggedOut(true);
        intent.putExtra("isLogout", true);
        startActivity(intent);
    }


    /**
     * If nothing is stored, it creates an empty AccountList and a separate empty list, and the
     * progress view stays visible. Otherwise mUsers is the stored list cast to ArrayList, so the
     * adapter shows the same objects that removeAccountList edits.
     */
    private void initAccList() {
        myList = mPrefs.getAccList();
        if(myList==null){
            myList = new AccountList();
            list = new ArrayList<>();

        }else{
            list = myList.getMyAccounts();
            mUsers = (ArrayList<MyAccount>) list;
            pBar.setVisibility(View.GONE);
        }

    }

    private int getPosition(String userId) {
        for (int i = 0; i < mUsers.size(); i++) {

        }
        return 0;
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
     * Only dismisses when the dialog exists and is showing, so calling it when no progress is on
     * screen does nothing.
     */
    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();

        }
    }
}
