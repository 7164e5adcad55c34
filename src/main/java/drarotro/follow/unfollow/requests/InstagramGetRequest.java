/*
 * Fixes the HTTP method to GET and leaves the body null.
 */
package drarotro.follow.unfollow.requests;

public abstract class InstagramGetRequest<T> extends InstagramRequest<T> {
    @Override
    public String getMethod() {
        return "GET";
    }
}
