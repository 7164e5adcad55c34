/*
 * Builds the login call: the payload is serialized to JSON with Jackson and posted to
 * accounts/login/, and the reply is parsed by the base class's parseJson into a login result. It
 * declares that no logged-in session is needed.
 */
package drarotro.follow.unfollow.requests;

import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.SneakyThrows;

import drarotro.follow.unfollow.requests.payload.InstagramLoginPayload;
import drarotro.follow.unfollow.requests.payload.InstagramLoginResult;

public class InstagramLoginRequest extends InstagramPostRequest<InstagramLoginResult> {
    private InstagramLoginPayload payload;
    
    public InstagramLoginRequest(InstagramLoginPayload payload) {
        this.payload = payload;
    }
    
    @Override
    public String getUrl() {
        return "accounts/login/";
    }

    /**
     * SneakyThrows rethrows Jackson's checked serialization exception unchecked; a new
     * ObjectMapper is made on each call.
     */
    @SneakyThrows
    @Override
    public String getPayload() {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.writeValueAsString(payload);
    }

    @Override
    public InstagramLoginResult parseResult(int statusCode, String content) {
        return parseJson(statusCode, content, InstagramLoginResult.class);
    }
    
    @Override
    public boolean requiresLogin() {
        return false;
    }
}
