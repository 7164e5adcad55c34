package drarotro.follow.unfollow.requests.payload;

/**
 * What every answer of the API carries: "ok" or "fail", and on failure a message such as
 * "login_required".
 */
public class StatusResult {
    public String status;
    public String message;
}
