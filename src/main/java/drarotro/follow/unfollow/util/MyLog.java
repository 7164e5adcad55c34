/*
 * All three e overloads have empty bodies, so calling them logs nothing.
 */
package drarotro.follow.unfollow.util;

public class MyLog {

	public static final boolean isLive = true;


	public static void e(String msg) {
	}

	public static void e(String TAG, String msg) {
	}

	public static void e(int msg) {
	}
}
