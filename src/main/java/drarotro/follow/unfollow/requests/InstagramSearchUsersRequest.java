package drarotro.follow.unfollow.requests;

import drarotro.follow.unfollow.requests.payload.InstagramSearchUsersResult;

public class InstagramSearchUsersRequest extends InstagramGetRequest<InstagramSearchUsersResult> {
    private String query;
    
    public InstagramSearchUsersRequest(String query) {
        this.query = query;
    }
    
    /**
     * The URL is rebuilt on each call, so the rank token is read at send time. The query is
     * inserted exactly as given.
     */
    @Override
    public String getUrl() {
        return "users/search/?ig_sig_key_version=4"
                + "&is_typeahead=true&query=" + query
                + "&rank_token=" + api.getRankToken();
    }

    @Override
    public InstagramSearchUsersResult parseResult(int statusCode, String content) {
        return parseJson(statusCode, content, InstagramSearchUsersResult.class);
    }
}
