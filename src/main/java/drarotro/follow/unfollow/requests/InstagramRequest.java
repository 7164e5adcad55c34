package drarotro.follow.unfollow.requests;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.Setter;
import lombok.SneakyThrows;
import okhttp3.RequestBody;

import drarotro.follow.unfollow.Instagram4Android;

/**
 * One call of Instagram's private API: its address below the API root, its body, and how its
 * answer is read.
 */
public abstract class InstagramRequest<T> {
    /**
     * Shared and configured once. Unknown JSON fields are ignored, so answers with extra fields
     * still parse.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** The client sending this request, set by sendRequest. */
    @Setter
    protected Instagram4Android api;

    public abstract String getUrl();

    public abstract String getMethod();

    /** The request body; none for a GET. */
    public RequestBody getBody() {
        // Null is required for GET; POST requests override this.
        return null;
    }

    public String getPayload() {
        return null;
    }

    /**
     * Requests that need no session override this to return false. Otherwise sendRequest throws
     * before sending if no one is signed in.
     */
    public boolean requiresLogin() {
        return true;
    }

    public abstract T parseResult(int statusCode, String content);

    /**
     * The API answers a failure with a JSON body too, so the status code is not checked here. A
     * body that is not the expected JSON throws Jackson's exception.
     */
    @SneakyThrows
    public <U> U parseJson(int statusCode, String content, Class<U> type) {
        return MAPPER.readValue(content, type);
    }
}
