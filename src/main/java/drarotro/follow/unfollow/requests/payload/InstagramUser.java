/*
 * A user summary plus follower and following counts, which the server computes from its follow
 * graph.
 */
package drarotro.follow.unfollow.requests.payload;

public class InstagramUser extends InstagramUserSummary {
    public int follower_count;
    public int following_count;
}
