/*
 * Fetches one user's info by user name from users/{name}/usernameinfo/ and reads the reply into a
 * result that holds that user.
 */
package drarotro.follow.unfollow.requests;

import drarotro.follow.unfollow.requests.payload.InstagramSearchUsernameResult;

public class InstagramSearchUsernameRequest extends InstagramGetRequest<InstagramSearchUsernameResult> {
    private final String username;

    public InstagramSearchUsernameRequest(String username) {
        this.username = username;
    }

    @Override
    public String getUrl() {
        // The name goes into the path exactly as given, with no encoding.
        return "users/" + username + "/usernameinfo/";
    }

    @Override
    public InstagramSearchUsernameResult parseResult(int statusCode, String content) {
        return parseJson(statusCode, content, InstagramSearchUsernameResult.class);
    }
}
