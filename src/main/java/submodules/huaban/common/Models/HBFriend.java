/*
 * Groups friend data under a type string, with two separate lists: binding-user records in
 * friendsWithoutBinding and full user records in users. Each list starts null, and the setters
 * keep the given references.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBFriend {
    private String type;
    private List<HBBindingUser> friendsWithoutBinding;
    private List<HBUser> users;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<HBBindingUser> getFriendsWithoutBinding() {
        return friendsWithoutBinding;
    }

    public void setFriendsWithoutBinding(List<HBBindingUser> friendsWithoutBinding) {
        this.friendsWithoutBinding = friendsWithoutBinding;
    }

    public List<HBUser> getUsers() {
        return users;
    }

    public void setUsers(List<HBUser> users) {
        this.users = users;
    }
}
