package drarotro.follow.unfollow.requests;

/** One page of the users a user follows, paged as the followers are. */
public class InstagramGetUserFollowingRequest extends InstagramGetUserFollowersRequest {
    /**
     * There is no one-argument form; the first page passes a null maxId.
     */
    public InstagramGetUserFollowingRequest(long userId, String maxId) {
        super(userId, maxId);
    }

    @Override
    public String getUrl() {
        // Same path and paging as followers, with "following" as the list.
        return pageUrl("following");
    }
}
