/*
 * Holds a list of direct messages, which is null until set and stored by reference.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBDirectMessageResult {
    private List<HBDirectMessage> messages;

    public List<HBDirectMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<HBDirectMessage> messages) {
        this.messages = messages;
    }
}
