/*
 * POSTs a follow of the given user id to friendships/create/{id}/, using the parent's status
 * payload.
 */
package drarotro.follow.unfollow.requests;

public class InstagramFollowRequest extends InstagramStatusPostRequest {
    public InstagramFollowRequest(long userId) {
        super(userId);
    }

    @Override
    public String getUrl() {
        return "friendships/create/" + userId + "/";
    }
}
