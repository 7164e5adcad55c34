/*
 * Login screen for an Instagram account client. It fills the username and password fields from
 * saved preferences, and when both are present and no logout was signalled, by the launching
 * intent or by the stored flag, it jumps straight to the home screen. Otherwise signing in needs
 * the privacy checkbox ticked and network access. A background task then logs in with the library
 * client, publishes the client and the logged-in user to the application object, saves profile
 * details, records the account in the stored account list and opens the home screen. Pressing back
 * twice within three seconds exits.
 */
package drarotro.follow.unfollow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;

import java.util.ArrayList;
import java.util.List;

import drarotro.follow.unfollow.Pojo.AccountList;
import drarotro.follow.unfollow.Pojo.MyAccount;
import drarotro.follow.unfollow.activity.ActivityHome;
import drarotro.follow.unfollow.activity.ActivityNonFollowers;
import drarotro.follow.unfollow.requests.payload.InstagramLoginResult;
import drarotro.follow.unfollow.util.MyLog;
import drarotro.follow.unfollow.util.MyPreferences;

public class MainActivity extends Activity {

	Context mContext;
	MyPreferences myPreferences;

	/**
	 * Starts as the application-wide client, if there is one; each LoginTask run replaces it with
	 * a new client built from the typed credentials.
	 */
	private Instagram4Android instagram4Android;
	ProgressDialog pd;
	
	/**
	 * Written on the UI thread in signIn before the task starts, then read by
	 * LoginTask.doInBackground, so the task always sees the text that was typed when the button
	 * was pressed.
	 */
	private String USERNAME;
	private String PASSWORD;
	
	EditText emailTxt;
	EditText passwordTxt;
	TextView signIn;
	LinearLayout gotoMyAcc;

	TextView privacytextView;
	CheckBox privacyCB;
	
	/**
	 * If either this intent flag or the stored logout flag is true, setDefault will not sign in
	 * automatically.
	 */
	Boolean islogout = false;
	Boolean isPrefLogout = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_login);

		mContext = getApplicationContext();
		AppBrain.init(mContext);
		AppBrain.addTestDevice("TEST_DEVICE_ID");
		myPreferences = MyPreferences.getInstance(mContext);
		
		instagram4Android = AnalyticsApplication.getInstagram4Android();

		if (instagram4Android != null) {

			if (instagram4Android.isLoggedIn()) {
				
			}
		}
		
		islogout = getIntent().getBooleanExtra("isLogout", false);
		isPrefLogout = MyPreferences.getLoggedOut();
		
		// createRefs must run first: createListeners and setDefault both use the views it looks
		// up, and createListeners would fail on null views.
		createRefs();
		
		createListeners();
		
		setDefault();
		
	}

	/**
	 * Example: a saved username and password are both non-empty, the intent has no isLogout extra
	 * and the stored flag is false, so all four conditions hold and signInNextPage runs. If a
	 * stored value is null, equals throws, and the empty catch leaves a plain login form.
	 */
	private void setDefault() {
		String email = myPreferences.getUserName();
		String password = myPreferences.getPassword();

		boolean isEmail = false;
		boolean isPass = false;
		try {

			if (!email.equals("")) {
				isEmail = true;
				emailTxt.setText(email);
			}
			if (!password.equals("")) {
				isPass = true;
				passwordTxt.setText(password);
			}

			MyLog.e("defaults", isEmail + "" + isPass + "" + islogout+""+isPrefLogout);
			// Saved credentials and no explicit logout: skip the login screen
			if (isEmail && isPass && !islogout && !isPrefLogout) {
				signInNextPage();
			}
		} catch (Exception e) {

		}
	}

	private void createRefs() {
		
		emailTxt = (EditText) findViewById(R.id.username);
		passwordTxt = (EditText) findViewById(R.id.pswd);
		signIn = (TextView) findViewById(R.id.signin);
		gotoMyAcc = (LinearLayout) findViewById(R.id.myacc);
		privacytextView = (TextView) findViewById(R.id.privacytextView);
		privacyCB = (CheckBox)findViewById(R.id.privacyCB);
	}
	
	private void createListeners(){
		signIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(privacyCB.isChecked()){
					signIn();
				}else{
					AnalyticsApplication.showShortToast(mContext, "Please check Privacy Policy");
				}
			}
		});
		
		gotoMyAcc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				gotoMyAccFunc();
			}
		});
		
		// Hides the saved-accounts button when no list is stored or the list is empty. If an
		// exception is thrown here, the button stays visible.
		try{
			if(myPreferences.getAccList()==null || myPreferences.getAccList().getMyAccounts().size()==0){
				gotoMyAcc.setVisibility(View.GONE);
			}
		}catch(Exception e){

		}
		
		// Html.fromHtml turns the anchor into a link span, and LinkMovementMethod makes the link
		// open when tapped.
		privacytextView.setClickable(true);
		privacytextView.setMovementMethod(LinkMovementMethod.getInstance());
		String text = "<a href='http://app-policy.example/privacy-policy/'>Privacy Policy</a>";
		privacytextView.setText(Html.fromHtml(text));
	}
	
	
	/**
	 * Repeats the empty-list check at click time. If accounts exist, it opens ActivityNonFollowers
	 * and passes the myaccount resource string as the "screen" extra.
	 */
	private void gotoMyAccFunc(){
		if (CheckNetwork.isInternetAvailable(mContext)) {
			if(myPreferences.getAccList()==null || myPreferences.getAccList().getMyAccounts().size()==0){
				AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.no_account));
			}else{
				Intent myIntent = new Intent(this, ActivityNonFollowers.class);
				myIntent.putExtra("screen", getResources().getString(R.string.myaccount));
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			}
		} else {
			AnalyticsApplication.showNoInternetToast(mContext);
			
		}
	}
	
	/**
	 * Both fields are written to preferences before the empty check, so an empty field still
	 * overwrites the stored value. The "" passed to execute is ignored by doInBackground.
	 */
	private void signIn() {
		if (CheckNetwork.isInternetAvailable(mContext)) {
			try {
				USERNAME = emailTxt.getText().toString();
				PASSWORD = passwordTxt.getText().toString();
				myPreferences.setUserName(USERNAME);
				myPreferences.setPassword(PASSWORD);
				if (!USERNAME.equals("") && !PASSWORD.equals("")) {
					LoginTask op = new LoginTask();
					op.execute("");
					
				} else {
					AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.login_hint));
				}
			} catch (Exception e) {
				AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.something_failed));
			}
		} else {
			AnalyticsApplication.showNoInternetToast(mContext);
		}
	}
	
	/**
	 * This path makes no login call here. It passes loginagain=true to ActivityHome and, unlike
	 * LoginTask, does not finish this activity.
	 */
	private void signInNextPage(){
		MyLog.e("sign in next page", "");
		if (CheckNetwork.isInternetAvailable(mContext)) {
			Intent intent = new Intent(this, ActivityHome.class);
			intent.putExtra("loginagain", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			AnalyticsApplication.showNoInternetToast(mContext);
		}
	}

	/**
	 * Each call creates a new dialog held in pd, and any failure to show it is ignored.
	 */
	public void showWheel() {
		try {
			pd = new ProgressDialog(this);
			pd.setMessage("Logging in...");
			
			pd.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Dismisses the dialog from the latest showWheel call. If pd was never assigned, this throws,
	 * and onPostExecute catches that.
	 */
	public void hideWheel() {
		pd.dismiss();
	}
	
	/**
	 * Set by the first back press and cleared by a delayed runnable 3000 ms later.
	 */
	boolean exit = false;

	@Override
	public void onBackPressed() {
		if (exit) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			// After handing off to the home screen and finishing, the whole process is ended.
			System.exit(0);

		} else {
			Toast.makeText(this, getResources().getString(R.string.press_back_exit), Toast.LENGTH_SHORT)
					.show();
			exit = true;

			// A second back press within 3 seconds exits the app
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					exit = false;
				}
			}, 3 * 1000);

		}

	}

	/**
	 * onPreExecute shows the dialog. doInBackground does the network login off the main thread, so
	 * its toasts go through runOnUiThread. doInBackground always returns null, so onPostExecute
	 * hides the dialog whether the login worked or failed.
	 */
	private class LoginTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			instagram4Android = Instagram4Android.builder().username(USERNAME)
					.password(PASSWORD).build();
			instagram4Android.setup();
			try {
				InstagramLoginResult instagramLoginResponse = instagram4Android
						.login();
				AnalyticsApplication
						.setLogged_in_user(instagramLoginResponse
								.getLogged_in_user());
				AnalyticsApplication
						.setInstagram4Android(instagram4Android);

				myPreferences.setUserProfileImg(instagramLoginResponse
						.getLogged_in_user().profile_pic_url);
				myPreferences.setUserFullName(instagramLoginResponse
						.getLogged_in_user().full_name);
				
				// Clears the stored logout flag so that on the next launch setDefault can sign in
				// automatically.
				MyPreferences.setLoggedOut(false);
				
				myPreferences.setUserId(instagramLoginResponse.getLogged_in_user().pk);
				// addAccount reads the credentials back from preferences, which signIn saved just
				// before starting this task.
				addAccount(instagramLoginResponse);
				if (instagram4Android.isLoggedIn()) {									
					Intent intent = new Intent(MainActivity.this,
							ActivityHome.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					// Finishing removes the login screen, so back from home does not return here.
					finish();
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.something_failed));
						}
					});

				}
			} catch (Exception e) {
				MyLog.e("error", e.toString());

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.something_failed));
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				
				hideWheel();
			} catch (Exception e) {

			}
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
	 * Works by username. If the username is already stored, only its password is updated, and its
	 * name and picture stay as they were. Example: stored [A, B] and new C with ads enabled gives
	 * [B, C]; with ads disabled it gives [A, B, C]; logging in as B again leaves [A, B] with B's
	 * password refreshed.
	 */
	private void addAccount(InstagramLoginResult instagramLoginResponse) {
		MyAccount thisAccount = new MyAccount();
		thisAccount.setMyFullName(instagramLoginResponse.getLogged_in_user().full_name);
		thisAccount.setMyPicUrl(instagramLoginResponse.getLogged_in_user().profile_pic_url);
		thisAccount.setMyPassword(myPreferences.getPassword());
		thisAccount.setMyUserName(myPreferences.getUserName());
		
		
		// A null list means nothing is stored yet, so a new list holding only this account is
		// created.
		AccountList myList = myPreferences.getAccList();
		if(myList!=null){
			List<MyAccount> tempList = myList.getMyAccounts();
			boolean found = false;
			for(int i=0;i<tempList.size();i++){
				if(tempList.get(i).getMyUserName().equals(thisAccount.getMyUserName())){
					tempList.get(i).setMyPassword(thisAccount.getMyPassword());
					found = true;
					break;
				}
			}
			
			// Without ad removal only two accounts are kept; the oldest is dropped
			if(!found){
				if(tempList.size()<2){
					tempList.add(thisAccount);
				}else{
					if(!myPreferences.getIsAdsDisabled()){
						tempList.remove(0);
					}
					tempList.add(thisAccount);
				}
			}
			
			myList.setMyAccounts(tempList);
		}else{
			myList = new AccountList();
			List<MyAccount> tempList = new ArrayList<MyAccount>();
			tempList.add(thisAccount);
			myList.setMyAccounts(tempList);
		}
		
		
		// The whole stored list is replaced by this one.
		myPreferences.setAccList(myList);
	}
}
