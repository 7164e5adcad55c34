/*
 * The login request's fields. login() fills all of them except login_attempt_account_count, which
 * it leaves at 0.
 */
package drarotro.follow.unfollow.requests.payload;

public class InstagramLoginPayload {
    public String username;
    public String password;
    public String guid;
    public String device_id;
    public String phone_id;
    public int login_attempt_account_count;
}
