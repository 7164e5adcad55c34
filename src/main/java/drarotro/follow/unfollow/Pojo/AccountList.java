package drarotro.follow.unfollow.Pojo;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** The saved accounts; Gson reads the list back as an ArrayList. */
@Getter
@Setter
public class AccountList {
    /**
     * Gson uses the field name as the JSON key, so renaming it loses saved accounts.
     */
    private List<MyAccount> MyAccounts = new ArrayList<>();
}
