/*
 * Reads the "screen" extra, uses it as the title and picks the fragment whose string resource
 * equals it. A name that matches none of these, or a missing extra, gives the saved accounts.
 */
package drarotro.follow.unfollow.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.fragments.FragmentAccountList;
import drarotro.follow.unfollow.fragments.FragmentCopyFollowers;
import drarotro.follow.unfollow.fragments.FragmentFns;
import drarotro.follow.unfollow.fragments.FragmentMutual;
import drarotro.follow.unfollow.fragments.FragmentUnfollowers;
import drarotro.follow.unfollow.fragments.FragmentWhiteList;

/** Hosts the screen that its "screen" extra names; R.string.myaccount is the saved accounts. */
public class ActivityNonFollowers extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_non_followers);
        String screen = getIntent().getStringExtra("screen");
        setTitle(screen);
        // On recreation the fragment manager restores the fragment it had, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragmentFor(screen)).commit();
        }
    }

    private Fragment fragmentFor(String screen) {
        // The resource string is on the left, so a null screen is safe here and falls through to
        // the accounts list.
        if (getString(R.string.non_followers).equals(screen)) {
            return FragmentUnfollowers.newInstance(null);
        } else if (getString(R.string.fans).equals(screen)) {
            return FragmentFns.newInstance(null);
        } else if (getString(R.string.mutual).equals(screen)) {
            return FragmentMutual.newInstance(null);
        } else if (getString(R.string.copy_followers).equals(screen)) {
            return FragmentCopyFollowers.newInstance(null);
        } else if (getString(R.string.whitelist).equals(screen)) {
            return FragmentWhiteList.newInstance(null);
        }
        return FragmentAccountList.newInstance(null);
    }
}
