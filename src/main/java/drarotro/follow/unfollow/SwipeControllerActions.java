/*
 * Left and right click callbacks for a list position; both default to doing nothing.
 */
package drarotro.follow.unfollow;

public abstract class SwipeControllerActions {
    public void onLeftClicked(int position) {
    }

    public void onRightClicked(int position) {
    }
}
