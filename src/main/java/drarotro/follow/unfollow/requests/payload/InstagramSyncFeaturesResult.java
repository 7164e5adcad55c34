/*
 * Adds no fields, so this answer carries only StatusResult's status and message.
 */
package drarotro.follow.unfollow.requests.payload;

public class InstagramSyncFeaturesResult extends StatusResult {
}
