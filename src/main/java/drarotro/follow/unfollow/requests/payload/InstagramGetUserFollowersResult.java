package drarotro.follow.unfollow.requests.payload;

import java.util.List;

/** One page of a user's followers or following; next_max_id asks for the next page. */
public class InstagramGetUserFollowersResult extends StatusResult {
    /**
     * Null if the answer has no users; big_list false marks the last page.
     */
    public List<InstagramUserSummary> users;
    public boolean big_list;
    public String next_max_id;
}
