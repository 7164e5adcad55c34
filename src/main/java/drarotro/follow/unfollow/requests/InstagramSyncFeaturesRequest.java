/*
 * Posts the payload, serialized to JSON with Jackson, to qe/sync/. The reply body and status code
 * are ignored, and each parse returns a new, empty result object.
 */
package drarotro.follow.unfollow.requests;

import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.NonNull;
import lombok.SneakyThrows;

import drarotro.follow.unfollow.requests.payload.InstagramSyncFeaturesPayload;
import drarotro.follow.unfollow.requests.payload.InstagramSyncFeaturesResult;

public class InstagramSyncFeaturesRequest extends InstagramPostRequest<InstagramSyncFeaturesResult> {
    @NonNull
    private InstagramSyncFeaturesPayload payload;

    public InstagramSyncFeaturesRequest(@NonNull InstagramSyncFeaturesPayload payload) {
        this.payload = payload;
    }

    @Override
    public String getUrl() {
        return "qe/sync/";
    }

    @SneakyThrows
    @Override
    public String getPayload() {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.writeValueAsString(payload);
    }

    @Override
    public InstagramSyncFeaturesResult parseResult(int statusCode, String content) {
        // the response body is not parsed
        return new InstagramSyncFeaturesResult();
    }
}
