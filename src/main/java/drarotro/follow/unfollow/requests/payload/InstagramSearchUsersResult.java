/*
 * A user search reply: its status, the matching users and their count.
 */
package drarotro.follow.unfollow.requests.payload;

import java.util.List;

public class InstagramSearchUsersResult extends StatusResult {
    public List<InstagramUserSummary> users;
    public int num_results;
}
