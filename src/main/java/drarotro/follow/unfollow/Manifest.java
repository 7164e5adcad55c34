/*
 * Holds one permission-name string constant inside a nested permission class.
 */
package drarotro.follow.unfollow;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="app.follow.unfollow.permission.C2D_MESSAGE";
    }
}
