/*
 * Drives the Instagram client directly against the replacement server, with no screen involved. It
 * covers sign-in, the refusal of requests sent before sign-in, follower paging, follow and
 * unfollow, user lookup and search. Every case that needs a session goes through signedIn, which
 * builds and sets up a client and then logs in with the password AppHarness gives each user.
 */
package drarotro.follow.unfollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import drarotro.follow.unfollow.requests.InstagramFollowRequest;
import drarotro.follow.unfollow.requests.InstagramGetUserFollowersRequest;
import drarotro.follow.unfollow.requests.InstagramSearchUsernameRequest;
import drarotro.follow.unfollow.requests.InstagramSearchUsersRequest;
import drarotro.follow.unfollow.requests.InstagramUnfollowRequest;
import drarotro.follow.unfollow.requests.payload.InstagramGetUserFollowersResult;
import drarotro.follow.unfollow.requests.payload.InstagramLoginResult;
import drarotro.follow.unfollow.requests.payload.InstagramSearchUsernameResult;
import drarotro.follow.unfollow.requests.payload.InstagramSearchUsersResult;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;

public class InstagramClientTest extends AppHarness {

    /**
     * Set up but not logged in, which is the starting point for the refused-login and
     * refused-request cases.
     */
    private static Instagram4Android client(String name, String password) {
        Instagram4Android client = Instagram4Android.builder().username(name).password(password).build();
        client.setup();
        return client;
    }

    private static Instagram4Android signedIn(String name) throws Exception {
        Instagram4Android client = client(name, name + "-pw");
        client.login();
        return client;
    }

    @Test
    public void signInChecksThePassword() throws Exception {
        Instagram4Android client = client("me", "me-pw");
        InstagramLoginResult result = client.login();
        assertTrue(client.isLoggedIn());
        assertEquals(1, result.getLogged_in_user().pk);
        // The rank token starts with the signed-in pk and an underscore, so it begins with 1_ for
        // me.
        assertEquals("1_", client.getRankToken().substring(0, 2));

        // A wrong password gives a result with status fail and no user, and the client stays
        // signed out.
        Instagram4Android wrong = client("me", "nope");
        InstagramLoginResult refused = wrong.login();
        assertFalse(wrong.isLoggedIn());
        assertEquals("fail", refused.status);
        assertNull(refused.getLogged_in_user());
    }

    /**
     * Sending a request before login must throw IllegalStateException instead of reaching the
     * server.
     */
    @Test(expected = IllegalStateException.class)
    public void requestBeforeSignInIsRefused() throws Exception {
        client("me", "me-pw").sendRequest(new InstagramGetUserFollowersRequest(1));
    }

    @Test
    public void followersComeInPages() throws Exception {
        Instagram4Android client = signedIn("me");
        List<String> names = new ArrayList<>();
        InstagramGetUserFollowersResult page = client.sendRequest(new InstagramGetUserFollowersRequest(1));
        int pages = 1;
        // Follows next_max_id from each page until big_list is false. With a page size of 2, me's
        // followers arrive as alice and carol, then frank and gina.
        while (true) {
            for (InstagramUserSummary user : page.users) {
                names.add(user.username);
            }
            if (!page.big_list) {
                break;
            }
            page = client.sendRequest(new InstagramGetUserFollowersRequest(1, page.next_max_id));
            pages++;
        }
        assertEquals(List.of("alice", "carol", "frank", "gina"), names);
        assertEquals(2, pages);
    }

    @Test
    public void followThenUnfollowShowsInTheirFollowers() throws Exception {
        Instagram4Android client = signedIn("me");
        // me does not follow henry (pk 9) at the start, so his follower list shows the change in
        // both directions.
        assertEquals("ok", client.sendRequest(new InstagramFollowRequest(9)).status);
        assertTrue(followerNames(client, 9).contains("me"));
        assertEquals("ok", client.sendRequest(new InstagramUnfollowRequest(9)).status);
        assertFalse(followerNames(client, 9).contains("me"));
    }

    private static List<String> followerNames(Instagram4Android client, long pk) throws Exception {
        List<String> names = new ArrayList<>();
        for (InstagramUserSummary user : client.sendRequest(new InstagramGetUserFollowersRequest(pk)).users) {
            names.add(user.username);
        }
        return names;
    }

    @Test
    public void usernameInfoCountsFromTheGraph() throws Exception {
        Instagram4Android client = signedIn("me");
        InstagramSearchUsernameResult star = client.sendRequest(new InstagramSearchUsernameRequest("star"));
        // star is followed by frank, gina and henry and follows only alice, which gives 3 and 1;
        // an unknown name gives no user.
        assertEquals(10, star.getUser().pk);
        assertEquals(3, star.getUser().follower_count);
        assertEquals(1, star.getUser().following_count);
        assertNull(client.sendRequest(new InstagramSearchUsernameRequest("nobody")).getUser());
    }

    @Test
    public void searchMatchesNames() throws Exception {
        // Only carol and star contain ar, and they come back in that order.
        InstagramSearchUsersResult found = signedIn("me").sendRequest(new InstagramSearchUsersRequest("ar"));
        List<String> names = new ArrayList<>();
        for (InstagramUserSummary user : found.users) {
            names.add(user.username);
        }
        assertEquals(List.of("carol", "star"), names);

        // Changes the server's record directly. A query holding a space and an ampersand must
        // still reach the server as one value and match only bob.
        server.user("bob").full_name = "Bob & Co";
        found = signedIn("me").sendRequest(new InstagramSearchUsersRequest("& Co"));
        assertEquals(1, found.users.size());
        assertEquals("bob", found.users.get(0).username);
    }
}
