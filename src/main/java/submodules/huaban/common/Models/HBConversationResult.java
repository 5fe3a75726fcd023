/*
 * Holds a list of conversations, which stays null until set; the setter keeps the caller's list
 * reference.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBConversationResult {
    private List<HBConversation> conversations;

    public List<HBConversation> getConversations() {
        return conversations;
    }

    public void setConversations(List<HBConversation> conversations) {
        this.conversations = conversations;
    }
}
