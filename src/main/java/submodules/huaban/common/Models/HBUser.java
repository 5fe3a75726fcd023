package submodules.huaban.common.Models;

import java.util.List;

/**
 * The signed-in account as the auth server sends it (users/me, users/{id}); stored as JSON by
 * AccountManager.
 */
public class HBUser {
    private long userId;
    private String username;
    private String email;
    private String tel;
    private HBAvatar avatar;
    private List<HBBinding> bindings;

    public long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getTel() {
        return tel;
    }

    public HBAvatar getAvatar() {
        return avatar;
    }

    /** The social accounts bound to this account (AccountActivity). */
    public List<HBBinding> getBindings() {
        return bindings;
    }
}
