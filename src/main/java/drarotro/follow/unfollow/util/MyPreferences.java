/*
 * Keeps the app's persisted settings in one private SharedPreferences file: login details, ad and
 * whitelist flags, remaining action counts with their timestamps, and Gson JSON of the client, the
 * account list and per-user whitelists. The preferences handle and a shared editor live in static
 * fields, set by initPreference or by the first getInstance call. Every getter and setter goes
 * through them, so one of those two must run first or the accessors throw NullPointerException.
 * Most setters write through the shared editor and commit at once, while the three object setters
 * open a fresh editor each time.
 */
package drarotro.follow.unfollow.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Calendar;

import drarotro.follow.unfollow.Instagram4Android;
import drarotro.follow.unfollow.Pojo.AccountList;
import drarotro.follow.unfollow.Pojo.WhiteList;

public class MyPreferences {

    /**
     * Singleton returned by getInstance, created only on the first call.
     */
    private static MyPreferences medquilPreferences;
    /**
     * Static, so the constructor and initPreference both overwrite it, and all instances see the
     * latest value.
     */
    private static SharedPreferences preferences;

    /**
     * One editor reused by most setters; each commit writes its change synchronously before
     * returning.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Name of the backing file; renaming it would leave earlier stored values unread.
     */
    private static final String PREFERENCES_NAME = "instapreferences";
    /**
     * This key holds only the boolean whitelist flag; whitelist objects are stored under the user
     * string itself, so a user string equal to any key here would overwrite that entry.
     */
    private static final String PREF_white_list = "WhiteList";
    private static final String PREF_LAST_AD_TIME = "cacheoffline";
    private static final String PREF_ISADSDISABLED = "PrefAdsDisabled";
    private static final String PREF_ISONLYADSDISABLED = "PrefAdsOnlyDisabled";
    private static final String PREF_INSTACLIENT = "insta_main";
    private static final String PREF_INSTACC = "insta_acc";
    private static final String PREF_REM_MASS_UNFOLLOW = "remMassUnfollow";
    private static final String PREF_REM_MUTUAL_MASS_UNFOLLOW = "remMutualMassUnfollow";
    private static final String PREF_REM_MASS_UNFOLLOW_TIME = "remMassUnfollowTime";
    private static final String PREF_REM_MUTUAL_MASS_UNFOLLOW_TIME = "remMutualMassUnfollowTime";
    private static final String PREF_REM_COPY_FOLLOW = "remCopyUnfollow";
    private static final String PREF_REM_COPY_FOLLOW_TIME = "remCopyUnfollowTime";
    private static final String PREF_ISLOGOUT = "islogout";
    private static final String PREF_USERID = "prefUserID";

    private static Instagram4Android instagram4Android;
    private static final String USER_NAME = "user_name";
    private static final String PASSWORD = "password";
    private static final String USER_FULL_NAME = "user_full_name";
    private static final String USER_PROFILE_PIC_URL = "user_photo";
    private static final String IS_FOLLOW_US = "is_follow_us";

    private MyPreferences(Context mContext) {
        preferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Rebinds the static handle and editor without creating the singleton, which is enough for
     * static accessors such as getLastAdTime.
     */
    public static void initPreference(Context mContext) {
        preferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Only the first Context is used, and later calls return the same object even if
     * initPreference has since rebound the statics.
     */
    public static synchronized MyPreferences getInstance(Context mContext) {
        if (medquilPreferences == null) {
            medquilPreferences = new MyPreferences(mContext);
        }
        return medquilPreferences;
    }


    /**
     * Returns "1" when nothing has been stored.
     */
    public static String getLastAdTime() {
        return preferences.getString(PREF_LAST_AD_TIME, "1");
    }

    public static void setLastAdTime(String lAT) {
        editor.putString(PREF_LAST_AD_TIME, lAT);
        editor.commit();
    }

    public static Boolean getLoggedOut() {
        return preferences.getBoolean(PREF_ISLOGOUT, false);
    }

    /**
     * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public static void setLoggedOut(Boolean lO) {
        editor.putBoolean(PREF_ISLOGOUT, lO);
        editor.commit();
    }

    /**
     * With no stored value the default is an empty string, which Gson turns into null, so callers
     * get null before any setInstagram4Android.
     */
    public Instagram4Android getInstagram4Android() {
        Gson gson = new Gson();
        String json = preferences.getString(PREF_INSTACLIENT, "");
        Instagram4Android obj = gson.fromJson(json, Instagram4Android.class);
        return obj;
    }

    /**
     * Gson serializes the object's fields by reflection, and getInstagram4Android rebuilds it from
     * that same JSON.
     */
    public void setInstagram4Android(Instagram4Android instagram4Android) {
        SharedPreferences.Editor prefsEditor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(instagram4Android);
        prefsEditor.putString(PREF_INSTACLIENT, json);
        prefsEditor.commit();
    }

    /**
     * The default is null and Gson returns null for it, so a missing list reads as null rather
     * than an empty AccountList.
     */
    public AccountList getAccList() {
        Gson gson = new Gson();
        String json = preferences.getString(PREF_INSTACC, null);
        AccountList obj = gson.fromJson(json, AccountList.class);
        return obj;
    }

    public void setAccList(AccountList obj) {
        SharedPreferences.Editor prefsEditor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        prefsEditor.putString(PREF_INSTACC, json);
        prefsEditor.commit();
    }

    /**
     * Each user string is its own key, giving one whitelist per user; it returns null when that
     * user has none stored.
     */
    public WhiteList getWhiteList(String user) {
        Gson gson = new Gson();
        String json = preferences.getString(user, "");
        WhiteList obj = gson.fromJson(json, WhiteList.class);
        return obj;
    }

    public void setWhiteList(WhiteList obj, String user) {
        SharedPreferences.Editor prefsEditor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        prefsEditor.putString(user, json);
        prefsEditor.commit();
    }

    public boolean getIsAdsDisabled() {

        return preferences.getBoolean(PREF_ISADSDISABLED, false);
    }

    /**
     * Writes a separate key from setIsAdsDisabled, so the two flags change independently.
     */
    public void setIsOnlyAdsDisabled(boolean isAdsDisabled) {

        editor.putBoolean(PREF_ISONLYADSDISABLED, isAdsDisabled);
        editor.commit();
    }

    public boolean getIsOnlyAdsDisabled() {

        return preferences.getBoolean(PREF_ISONLYADSDISABLED, false);
    }

    public void setIsAdsDisabled(boolean isAdsDisabled) {

        editor.putBoolean(PREF_ISADSDISABLED, isAdsDisabled);
        editor.commit();
    }

    public boolean getIsWhiteList() {
        return preferences.getBoolean(PREF_white_list, false);
    }

    public void setIsWhiteList(boolean isList) {

        editor.putBoolean(PREF_white_list, isList);
        editor.commit();
    }

    public boolean getIsFollowUs() {

        return preferences.getBoolean(IS_FOLLOW_US, false);
    }

    public void setIsFollowUs(boolean isFollow) {

        editor.putBoolean(IS_FOLLOW_US, isFollow);
        editor.commit();
    }

    public String getUserName() {
        return preferences.getString(USER_NAME, "");
    }

    public void setUserName(String name) {
        editor.putString(USER_NAME, name);
        editor.commit();
    }

    /**
     * Returns the stored string exactly as setPassword wrote it, or an empty string when unset.
     */
    public String getPassword() {
        return preferences.getString(PASSWORD, "");
    }

    public void setPassword(String password) {
        editor.putString(PASSWORD, password);
        editor.commit();
    }

    public String getUserFullName() {
        return preferences.getString(USER_FULL_NAME, "");
    }

    public void setUserFullName(String name) {
        editor.putString(USER_FULL_NAME, name);
        editor.commit();
    }

    /**
     * Falls back to a fixed placeholder image address when no picture has been stored.
     */
    public String getUserProfileImg() {
        return preferences.getString(USER_PROFILE_PIC_URL, "https://shop.okanjo.com/img/avatar-blank.jpg");
    }

    public void setUserProfileImg(String url) {
        editor.putString(USER_PROFILE_PIC_URL, url);
        editor.commit();
    }

    /**
     * Counts are kept as strings with a default of "50", so callers must parse them before doing
     * arithmetic.
     */
    public String getRemainingMassUnfollow() {
        return preferences.getString(PREF_REM_MASS_UNFOLLOW, "50");
    }

    public void setRemainingMassUnfollow(String remaining) {
        editor.putString(PREF_REM_MASS_UNFOLLOW, remaining);
        editor.commit();
    }

    public String getRemainingMutualMassUnfollow() {
        return preferences.getString(PREF_REM_MUTUAL_MASS_UNFOLLOW, "50");
    }

    public void setRemainingMutualMassUnfollow(String remaining) {
        editor.putString(PREF_REM_MUTUAL_MASS_UNFOLLOW, remaining);
        editor.commit();
    }

    /**
     * The default is the current time at the moment of the call, so an unset value reads as now
     * and differs on each call. For example, two reads a second apart return values about 1000 ms
     * apart.
     */
    public Long getRemainingMassUnfollowTime() {
        return preferences.getLong(PREF_REM_MASS_UNFOLLOW_TIME, Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Writes the mutual key, matching getRemainingMutualMassUnfollowTime, even though it sits
     * before that getter; the Long is unboxed, so null throws.
     */
    public void setRemainingMutualMassUnfollowTime(Long time) {
        editor.putLong(PREF_REM_MUTUAL_MASS_UNFOLLOW_TIME, time);
        editor.commit();
    }

    public Long getRemainingMutualMassUnfollowTime() {
        return preferences.getLong(PREF_REM_MUTUAL_MASS_UNFOLLOW_TIME, Calendar.getInstance().getTimeInMillis());
    }

    public void setRemainingMassUnfollowTime(Long time) {
        editor.putLong(PREF_REM_MASS_UNFOLLOW_TIME, time);
        editor.commit();
    }

    /**
     * Same "50" string default as the mass unfollow counts, tracked under its own key.
     */
    public String getRemainingCopyFollow() {
        return preferences.getString(PREF_REM_COPY_FOLLOW, "50");
    }

    public void setRemainingCopyFollow(String remaining) {
        editor.putString(PREF_REM_COPY_FOLLOW, remaining);
        editor.commit();
    }

    /**
     * Like the other time getters, it reports the current time until a value is saved.
     */
    public Long getRemainingCopyFollowTime() {
        return preferences.getLong(PREF_REM_COPY_FOLLOW_TIME, Calendar.getInstance().getTimeInMillis());
    }

    public void setRemainingCopyFollowTime(Long time) {
        editor.putLong(PREF_REM_COPY_FOLLOW_TIME, time);
        editor.commit();
    }

    /**
     * Returns 0 when no id has been saved.
     */
    public Long getUserId() {
        return preferences.getLong(PREF_USERID, 0);
    }

    /**
     * The Long is unboxed for putLong, so passing null throws NullPointerException.
     */
    public void setUserId(Long userId) {
        editor.putLong(PREF_USERID, userId);
        editor.commit();
    }

}
