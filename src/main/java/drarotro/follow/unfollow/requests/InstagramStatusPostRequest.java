/*
 * Gives every single-user POST the same JSON payload: the client's uuid, the client's user id and
 * the target id. Subclasses supply only the URL.
 */
package drarotro.follow.unfollow.requests;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.SneakyThrows;

import drarotro.follow.unfollow.requests.payload.StatusResult;

/** A POST about one user, such as follow or unfollow, answered with a status. */
public abstract class InstagramStatusPostRequest extends InstagramPostRequest<StatusResult> {
    protected final long userId;

    protected InstagramStatusPostRequest(long userId) {
        this.userId = userId;
    }

    @SneakyThrows
    @Override
    public String getPayload() {
        // A LinkedHashMap keeps the field order, for example {"_uuid":"u","_uid":42,"user_id":7}.
        Map<String, Object> payload = new LinkedHashMap<>();
        // Needs api, which sendRequest sets before getBody calls this method.
        payload.put("_uuid", api.getUuid());
        payload.put("_uid", api.getUserId());
        payload.put("user_id", userId);
        return new ObjectMapper().writeValueAsString(payload);
    }

    @Override
    public StatusResult parseResult(int statusCode, String content) {
        return parseJson(statusCode, content, StatusResult.class);
    }
}
