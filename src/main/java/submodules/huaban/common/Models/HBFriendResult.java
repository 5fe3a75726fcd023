/*
 * Holds the friend groups, which Gson fills into friends from the JSON key "ctx".
 */
package submodules.huaban.common.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HBFriendResult {
    @SerializedName("ctx")
    private List<HBFriend> friends;
}
