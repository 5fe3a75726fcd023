/*
 * Holds a response carrying either one user or a list of users; a key absent from the parsed JSON
 * leaves its field null.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBUserResult {
    private HBUser user;
    private List<HBUser> users;

    public HBUser getUser() {
        return user;
    }

    public void setUser(HBUser user) {
        this.user = user;
    }

    public List<HBUser> getUsers() {
        return users;
    }

    public void setUsers(List<HBUser> users) {
        this.users = users;
    }
}
