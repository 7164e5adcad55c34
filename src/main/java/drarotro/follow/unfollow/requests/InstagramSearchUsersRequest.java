package drarotro.follow.unfollow.requests;

import java.net.URLEncoder;

import lombok.SneakyThrows;

import drarotro.follow.unfollow.requests.payload.InstagramSearchUsersResult;

public class InstagramSearchUsersRequest extends InstagramGetRequest<InstagramSearchUsersResult> {
    private String query;
    
    public InstagramSearchUsersRequest(String query) {
        this.query = query;
    }
    
    /**
     * The URL is rebuilt on each call, so the rank token is read at send time. The query is
     * URL-encoded, so spaces, '&' and other characters reach the server as typed. SneakyThrows
     * lets the checked exception for an unknown charset, which UTF-8 never raises, pass.
     */
    @SneakyThrows
    @Override
    public String getUrl() {
        return "users/search/?ig_sig_key_version=4"
                + "&is_typeahead=true&query=" + URLEncoder.encode(query, "UTF-8")
                + "&rank_token=" + api.getRankToken();
    }

    @Override
    public InstagramSearchUsersResult parseResult(int statusCode, String content) {
        return parseJson(statusCode, content, InstagramSearchUsersResult.class);
    }
}
