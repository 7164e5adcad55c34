/*
 * Shows the whitelist of user summaries saved in preferences under the current user's full name as
 * a RecyclerView and lets each row remove its user. onAttach sets up the progress dialog, ad SDKs
 * and preferences, and seeds the last ad time if none is stored. onCreateView then reads the
 * logged-in user id, loads the saved list, binds the adapter with a click listener that maps the
 * tapped row back to a user, and loads the banner and analytics hits. Each removal writes the
 * shortened list back to preferences under the same key.
 */
package drarotro.follow.unfollow.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Picture;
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

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drarotro.follow.unfollow.AnalyticsApplication;
import drarotro.follow.unfollow.Instagram4Android;
import drarotro.follow.unfollow.Pojo.WhiteList;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.SwipeController;
import drarotro.follow.unfollow.activity.ActivityHome;
import drarotro.follow.unfollow.activity.ActivityNonFollowers;
import drarotro.follow.unfollow.adapter.AdapterList;
import drarotro.follow.unfollow.requests.payload.InstagramGetUserFollowersResult;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;
import drarotro.follow.unfollow.util.MyPreferences;

public class FragmentWhiteList extends Fragment {
	/**
	 * Models
	 */
	private InstagramUserSummary mCurrentUser;
	/**
	 * mUsers is the list the adapter draws; when a saved whitelist exists it is the same object
	 * returned by getiSummary, so it and list share entries.
	 */
	private ArrayList<InstagramUserSummary> mUsers, mUsersSpare;
	private Context mContext;
	private Thread mThread;
	/**
	 * Preferences and Tracker
	 */
	private MyPreferences mPrefs;
	private Tracker mTracker;
	/**
	 * Views
	 */
	private AdapterList mAdapter;
	private AdView mAdView;
	private RecyclerView mListView;

	CardView wheel;
	List<Picture> mPictures;

	/**
	 * Lists
	 */
	private ArrayList<String> selected_ids;
	/**
	 * Others
	 */
	private MenuItem mSearchMenuItem;
	private SearchView mSearchView;
	private String mQuery;
	/**
	 * Api fields
	 */
	Long myuserid;
	private Instagram4Android instagram4Android;
	InterstitialAd mInterstitialAd;
	Button _unfollowAllButton;
	Button _cancelUnfollowButton;
	View.OnClickListener onRemoveListener;

	private ProgressDialog pDialog;
	List<InstagramUserSummary> list;
	WhiteList myList;
	TextView tvEmpty, tvEmpty1;
	EditText mText;

	private SwipeRefreshLayout swipeView;
	private boolean isFollowingDataDone;
	private boolean isFollowedByDataDone;
	InstagramGetUserFollowersResult followersResult;
	InstagramGetUserFollowersResult followingResult;
	private View viewAd;
	private View viewMass;
	boolean refreshToggle;
	private View pBar;
	boolean isUnfollowed = false;
	SwipeController swipeController = null;
	private Map<String, InstagramUserSummary> followersMap;
	private Map<String, InstagramUserSummary> followingMap;
	private Map<String, InstagramUserSummary> mapC;
	private int unfollowedCount = 0;

	/**
	 * The token is stored in the fragment arguments under "AUTH_TOKEN", so it is kept when the
	 * system recreates the fragment.
	 */
	public static Fragment newInstance(String mAuthToken) {
		Fragment f = new FragmentWhiteList();
		Bundle bundle = new Bundle();
		bundle.putString("AUTH_TOKEN", mAuthToken);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * With setRetainInstance(true) this still runs on each re-attach, so the dialog, preferences,
	 * selected_ids and the three maps are rebuilt with the new context each time.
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
		// When no ad time is stored, it writes the current epoch seconds minus
		// ad_frequency_seconds, falling back to 100 if the setting is missing or not a number; for
		// example, now=5000 and setting "60" store "4940".
		if (mPrefs.getLastAdTime().equals("")) {
			Long tsLong = System.currentTimeMillis() / 1000;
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
		selected_ids = new ArrayList<String>();

		followersMap = new HashMap<String, InstagramUserSummary>();
		followingMap = new HashMap<String, InstagramUserSummary>();
		mapC = new HashMap<String, InstagramUserSummary>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, so fields such as mUsers survive and
		// onCreate is not repeated.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	public void getSelf() {
		AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
		myuserid = application.getLogged_in_user().pk;
	}

	/**
	 * wheel and pBar are both found by R.id.pBar and so are the same view; calling this before
	 * onCreateView throws NullPointerException.
	 */
	public void showWheel() {
		wheel.setVisibility(View.VISIBLE);
	}

	public void hideWheel() {
		wheel.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_unfollowers, container, false);
		mAdView = (AdView) view.findViewById(R.id.adView);
		viewAd = view.findViewById(R.id.ad_layout);

		wheel = (CardView) view.findViewById(R.id.pBar);
		pBar = view.findViewById(R.id.pBar);

		// These run after pBar is found because initWhiteList hides it when a saved list exists;
		// getSelf also needs the host's application to be an AnalyticsApplication.
		getSelf();
		initWhiteList();
		mListView = (RecyclerView) view.findViewById(R.id.listUser);

		mListView.setHasFixedSize(true);

		// use a linear layout manager
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
		mListView.setLayoutManager(layoutManager);

		// mUsers is still null only when no saved whitelist was found and no retained list exists;
		// the empty list gives the adapter something to bind.
		if (mUsers == null)
			mUsers = new ArrayList<>();
		onRemoveListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row index is read as text from the clicked view's tag under key
				// R.string.app_name and used directly as an index into mUsers.
				int position = Integer.valueOf(v.getTag(R.string.app_name).toString());
				mCurrentUser = mUsers.get(position);
				removeWhiteList(mCurrentUser);

			}

		};

		mAdapter = new AdapterList(mContext, mUsers, onRemoveListener);
		mListView.setAdapter(mAdapter);

		// The banner is requested only while ads are not disabled in preferences; otherwise its
		// view is hidden and no request is made.
		if (!mPrefs.getIsOnlyAdsDisabled()) {
			 AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("601AD9DDB3705FB49017290EAE8E3E6A")
					.build();

			mAdView.loadAd(adRequest);
		} else {
			mAdView.setVisibility(View.GONE);
		}
		// VIEW SCREEN AND HIT BUILDER
		mTracker = ((AnalyticsApplication) ((ActivityNonFollowers) mContext).getApplication())
				.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
		// The tracker is reached by casting the context to ActivityNonFollowers, so hosting this
		// fragment in another activity throws ClassCastException.
		mTracker.setScreenName("WhiteList Page v2"); // set the screen name
		mTracker.send(new HitBuilders.ScreenViewBuilder().build()); // Send a
																	// screen
																	// view hit
		mTracker.send(new HitBuilders.ScreenViewBuilder().set(String.valueOf(getClass()), "WhiteList d").build());

		return view;
	}



	

	/**
	 * The list is keyed by the user's full name; with nothing saved, a new WhiteList and an empty
	 * list are created and mUsers is left as it was.
	 */
	private void initWhiteList() {
		myList = mPrefs.getWhiteList(mPrefs.getUserFullName());
		if (myList == null) {
			myList = new WhiteList();
			list = new ArrayList<>();

		} else {
			list = myList.getiSummary();
			mUsers = (ArrayList<InstagramUserSummary>) list;
			pBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Removes the user from both the persisted list and the adapter's list, refreshes the view,
	 * then saves and shows a toast naming the removed user.
	 */
	private void removeWhiteList(InstagramUserSummary instagramUserSummary) {
		list.remove(instagramUserSummary);
		mUsers.remove(instagramUserSummary);

		mAdapter.notifyDataSetChanged();
		// When the last user is removed, ActivityHome opens with extra "back"; execution
		// continues, so the empty list is still saved below.
		if (mUsers.size() == 0) {
			Intent intent = new Intent(getActivity(), ActivityHome.class);
			intent.putExtra("back", "back");
			startActivity(intent);
		}
		myList.setiSummary(list);
		mPrefs.setWhiteList(myList, mPrefs.getUserFullName());
		AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();

		application.showShortToast(mContext,
				getResources().getString(R.string.whitelist_remove) + instagramUserSummary.full_name);

	}

	private int getPosition(String userId) {
		for (int i = 0; i < mUsers.size(); i++) {
			if (userId.equals(mUsers.get(i).pk)) {
				return i;
			}
		}
		return 0;
	}

	String mAuthToken;
	Handler handler;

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
	 * Dismisses only a dialog that exists and is showing.
	 */
	private void dismissProgressDialog() {
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
	}
}
