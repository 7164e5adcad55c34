/*
 * The reply to a user-name lookup: its status and the user it found.
 */
package drarotro.follow.unfollow.requests.payload;

public class InstagramSearchUsernameResult extends StatusResult {
    public InstagramUser user;

    public InstagramUser getUser() {
        return user;
    }
}
