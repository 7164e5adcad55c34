package drarotro.follow.unfollow.requests;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * A POST whose JSON payload goes as the form field signed_body, in the form "SIGNATURE.{json}"
 * that the API takes.
 */
public abstract class InstagramPostRequest<T> extends InstagramRequest<T> {
    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public RequestBody getBody() {
        // E.g. payload {"a":1} goes as SIGNATURE.{"a":1}. A null payload would be sent as
        // "SIGNATURE.null".
        return new FormBody.Builder().add("signed_body", "SIGNATURE." + getPayload()).build();
    }
}
