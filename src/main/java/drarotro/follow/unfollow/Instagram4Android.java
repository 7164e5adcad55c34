/*
 * Client for one account: it is built with a user name and password, and setup() must run before
 * login() or sendRequest(). setup() creates the HTTP client and the session's uuid and device id.
 * login() signs in, records the user id, rank token and signed-in state, and then syncs features.
 * Every call, login included, goes through sendRequest. It hands the request this client so that
 * the request can read uuid, userId and rankToken, sends it synchronously and parses the reply.
 * The cookie jar carries the cookies the API set into later calls.
 */
package drarotro.follow.unfollow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import drarotro.follow.unfollow.requests.InstagramLoginRequest;
import drarotro.follow.unfollow.requests.InstagramRequest;
import drarotro.follow.unfollow.requests.InstagramSyncFeaturesRequest;
import drarotro.follow.unfollow.requests.payload.InstagramLoginPayload;
import drarotro.follow.unfollow.requests.payload.InstagramLoginResult;
import drarotro.follow.unfollow.requests.payload.InstagramSyncFeaturesPayload;
import drarotro.follow.unfollow.util.InstagramGenericUtil;

/**
 * Client of Instagram's private API for one account. The API's address is the system property
 * instagram.api, by default Instagram's own.
 */
public class Instagram4Android {
    public static final String DEFAULT_API_URL = "https://i.instagram.com/api/v1/";
    /**
     * Sent as the User-Agent header on every request.
     */
    private static final String USER_AGENT = "Instagram 10.26.0 Android (23/6.0; 480dpi; 1080x1920; unknown; unknown; unknown; en_US)";

    /**
     * Fixed at construction and used only by login().
     */
    private final String username;
    private final String password;
    private String apiUrl;
    @Getter
    private String uuid;
    private String deviceId;
    /**
     * Stays 0 until a sign-in succeeds.
     */
    @Getter
    private long userId;
    /**
     * Built at sign-in, for example userId 42 with uuid "u" gives "42_u". The follower and
     * following page URLs use it.
     */
    @Getter
    private String rankToken;
    /**
     * Only login() sets this to true, and nothing here sets it back to false.
     */
    private boolean loggedIn;
    private OkHttpClient client;

    @Builder
    public Instagram4Android(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public void setup() {
        apiUrl = System.getProperty("instagram.api", DEFAULT_API_URL);
        uuid = InstagramGenericUtil.generateUuid(true);
        // "android-" followed by the first 16 characters of a fresh uuid.
        deviceId = "android-" + InstagramGenericUtil.generateUuid(false).substring(0, 16);
        client = new OkHttpClient.Builder().cookieJar(new SessionCookies()).build();
    }

    /** Signs in; on success the session cookie is kept and the features are synced. */
    public InstagramLoginResult login() throws IOException {
        InstagramLoginPayload payload = new InstagramLoginPayload();
        payload.username = username;
        payload.password = password;
        payload.guid = uuid;
        payload.device_id = deviceId;
        // A new phone id is made on each sign-in.
        payload.phone_id = InstagramGenericUtil.generateUuid(true);
        InstagramLoginResult result = sendRequest(new InstagramLoginRequest(payload));
        // Sign-in counts only when the status is "ok" and a user came back. Otherwise the result
        // is returned as it is, and the state stays as it was.
        if ("ok".equals(result.status) && result.getLogged_in_user() != null) {
            userId = result.getLogged_in_user().pk;
            rankToken = userId + "_" + uuid;
            loggedIn = true;
            InstagramSyncFeaturesPayload features = new InstagramSyncFeaturesPayload();
            features._uuid = uuid;
            features._uid = userId;
            features.id = userId;
            features.experiments = "";
            // Its result is not read. An IOException here leaves login() after loggedIn is already
            // true.
            sendRequest(new InstagramSyncFeaturesRequest(features));
        }
        return result;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public <T> T sendRequest(InstagramRequest<T> request) throws IOException {
        // Throws before any network call is made.
        if (request.requiresLogin() && !loggedIn) {
            throw new IllegalStateException("Sign in first");
        }
        // Must come before getUrl and getBody, because those read uuid, userId and rankToken
        // through api.
        request.setApi(this);
        Request http = new Request.Builder()
                .url(apiUrl + request.getUrl())
                .header("User-Agent", USER_AGENT)
                .method(request.getMethod(), request.getBody())
                .build();
        // try-with-resources closes the response. The whole body is read as a string and passed to
        // parseResult with the status code.
        try (Response response = client.newCall(http).execute()) {
            return request.parseResult(response.code(), response.body().string());
        }
    }

    /** Keeps the cookies the API sets, the session among them, for this client's later calls. */
    private static class SessionCookies implements CookieJar {
        private final Map<String, Cookie> cookies = new LinkedHashMap<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
            for (Cookie cookie : list) {
                // Keyed by name only, so a later cookie with the same name replaces the earlier
                // one, whatever its domain or path.
                cookies.put(cookie.name(), cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> matching = new ArrayList<>();
            for (Cookie cookie : cookies.values()) {
                // OkHttp's matches checks the cookie's domain, path and HTTPS rules against the
                // request URL.
                if (cookie.matches(url)) {
                    matching.add(cookie);
                }
            }
            return matching;
        }
    }
}
