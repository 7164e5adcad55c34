/*
 * The login reply: its status and, when present, the signed-in user.
 */
package drarotro.follow.unfollow.requests.payload;

public class InstagramLoginResult extends StatusResult {
    public InstagramLoggedUser logged_in_user;

    public InstagramLoggedUser getLogged_in_user() {
        return logged_in_user;
    }
}
