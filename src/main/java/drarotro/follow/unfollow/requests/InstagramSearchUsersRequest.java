package drarotro.follow.unfollow.requests;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import drarotro.follow.unfollow.requests.payload.InstagramSearchUsersResult;

public class InstagramSearchUsersRequest extends InstagramGetRequest<InstagramSearchUsersResult> {
    private String query;
    
    public InstagramSearchUsersRequest(String query) {
        this.query = query;
    }
    
    /**
     * The URL is rebuilt on each call, so the rank token is read at send time. The query is
     * URL-encoded, so spaces, '&' and other characters reach the server as typed.
     */
    @Override
    public String getUrl() {
        return "users/search/?ig_sig_key_version=4"
                + "&is_typeahead=true&query=" + URLEncoder.encode(query, StandardCharsets.UTF_8)
                + "&rank_token=" + api.getRankToken();
    }

    @Override
    public InstagramSearchUsersResult parseResult(int statusCode, String content) {
        return parseJson(statusCode, content, InstagramSearchUsersResult.class);
    }
}
