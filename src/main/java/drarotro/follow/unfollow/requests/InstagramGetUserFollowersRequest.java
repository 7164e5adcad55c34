/*
 * Asks for one page of a user's followers. The URL is built from the user id, the client's rank
 * token and an optional max_id, and the reply is read as a page result.
 */
package drarotro.follow.unfollow.requests;

import drarotro.follow.unfollow.requests.payload.InstagramGetUserFollowersResult;

/** One page of a user's followers: the first without maxId, the next with the last next_max_id. */
public class InstagramGetUserFollowersRequest extends InstagramGetRequest<InstagramGetUserFollowersResult> {
    private final long userId;
    private final String maxId;

    /**
     * With no maxId this asks for the first page.
     */
    public InstagramGetUserFollowersRequest(long userId) {
        this(userId, null);
    }

    public InstagramGetUserFollowersRequest(long userId, String maxId) {
        this.userId = userId;
        this.maxId = maxId;
    }

    @Override
    public String getUrl() {
        return pageUrl("followers");
    }

    /**
     * Shared with the following subclass. User 42, rank token "42_u" and maxId "abc" give
     * friendships/42/followers/?rank_token=42_u&max_id=abc. It reads api, so it works only after
     * sendRequest has set the client.
     */
    protected String pageUrl(String list) {
        String url = "friendships/" + userId + "/" + list + "/?rank_token=" + api.getRankToken();
        return maxId == null ? url : url + "&max_id=" + maxId;
    }

    @Override
    public InstagramGetUserFollowersResult parseResult(int statusCode, String content) {
        return parseJson(statusCode, content, InstagramGetUserFollowersResult.class);
    }
}
