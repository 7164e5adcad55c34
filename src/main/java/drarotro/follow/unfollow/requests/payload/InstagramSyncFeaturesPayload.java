/*
 * Holds four public fields for one request body: a uuid string, two numeric ids and an experiments
 * string.
 */
package drarotro.follow.unfollow.requests.payload;

public class InstagramSyncFeaturesPayload {
    public String _uuid;
    public long _uid;
    public long id;
    public String experiments;
}
