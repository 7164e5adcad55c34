/*
 * POSTs an unfollow of the given user id to friendships/destroy/{id}/, using the parent's status
 * payload.
 */
package drarotro.follow.unfollow.requests;

public class InstagramUnfollowRequest extends InstagramStatusPostRequest {
    public InstagramUnfollowRequest(long userId) {
        super(userId);
    }

    @Override
    public String getUrl() {
        return "friendships/destroy/" + userId + "/";
    }
}
