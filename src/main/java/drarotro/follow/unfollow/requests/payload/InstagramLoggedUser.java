/*
 * The signed-in user's id, user name, full name and picture address, as the login reply gives
 * them.
 */
package drarotro.follow.unfollow.requests.payload;

public class InstagramLoggedUser {
    public long pk;
    public String username;
    public String full_name;
    public String profile_pic_url;
}
