package drarotro.follow.unfollow.Pojo;

import java.util.ArrayList;
import java.util.List;

import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;

/** The users kept off the unfollow lists, saved per account with Gson. */
public class WhiteList {
    /**
     * Gson saves this under the key iSummary, so renaming it loses saved whitelists. A new
     * whitelist starts empty and counts 0.
     */
    private List<InstagramUserSummary> iSummary = new ArrayList<>();

    public List<InstagramUserSummary> getiSummary() {
        return iSummary;
    }

    public void setiSummary(List<InstagramUserSummary> iSummary) {
        this.iSummary = iSummary;
    }
}
