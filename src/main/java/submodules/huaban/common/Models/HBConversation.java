/*
 * Describes a direct-message conversation between userId and another user, with its last message,
 * unread flag and update time. blocked, hidden and conversationId are boxed types, so they can be
 * null when absent. The other numbers default to 0 and the unread flag defaults to false.
 */
package submodules.huaban.common.Models;

public class HBConversation {
    /**
     * This is a boxed Integer rather than a boolean; getBlocked may return null, so unboxing it
     * directly can throw NullPointerException.
     */
    private Integer blocked;
    private Long conversationId;
    private Integer hidden;
    private HBDirectMessage lastMessage;
    private boolean unread;
    private long updatedAt;
    /**
     * userId and withUserId identify the two sides by id, while withUser is a separate field
     * holding the other side's full record.
     */
    private long userId;
    private HBUser withUser;
    private long withUserId;

    public Integer getBlocked() {
        return blocked;
    }

    public void setBlocked(Integer blocked) {
        this.blocked = blocked;
    }

    public Long getConversationId() {
        return conversationId;
    }

    public void setConversationId(Long conversationId) {
        this.conversationId = conversationId;
    }

    public Integer getHidden() {
        return hidden;
    }

    public void setHidden(Integer hidden) {
        this.hidden = hidden;
    }

    public HBDirectMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(HBDirectMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public HBUser getWithUser() {
        return withUser;
    }

    public void setWithUser(HBUser withUser) {
        this.withUser = withUser;
    }

    public long getWithUserId() {
        return withUserId;
    }

    public void setWithUserId(long withUserId) {
        this.withUserId = withUserId;
    }
}
