/*
 * Holds a list of HBSystemMessage entries in messages; the list is null until set.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBSystemMessageResult {
    private List<HBSystemMessage> messages;

    public List<HBSystemMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<HBSystemMessage> messages) {
        this.messages = messages;
    }
}
