package drarotro.follow.unfollow.Pojo;

import lombok.Getter;
import lombok.Setter;

/** A saved account, kept in preferences with Gson. */
@Getter
@Setter
public class MyAccount {
    /**
     * Gson uses these field names as JSON keys; renaming one loses saved values.
     */
    private String MyUserName;
    private String MyPassword;
    private String MyFullName;
    private String MyPicUrl;
}
