/*
 * Describes a notification tied to a channel and, through channelItem, to one of its items. It
 * records who triggered it, what kind of action it is, when it happened, a sequence number and a
 * free-form extra map. It is a plain holder with getters and setters and does no parceling.
 */
package submodules.huaban.common.Models;

import java.util.HashMap;

import submodules.huaban.common.Models.Enums.NotificationAction;

public class HBChannelNotification {
    /**
     * The id is stored as a long, wider than the int ids used by the channel models.
     */
    private long notificationId;
    private long seq;
    private HBChannel channel;
    private HBChannelItem channelItem;
    private NotificationAction type;
    /**
     * The values are typed Object, so callers must check or cast each entry themselves; this class
     * fixes no set of keys.
     */
    private HashMap<String, Object> extra;
    private HBUser operator;
    private long createdAt;
    public long getNotificationId() {
        return notificationId;
    }
    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }
    public HBChannelItem getChannelItem() {
        return channelItem;
    }
    public void setChannelItem(HBChannelItem channelItem) {
        this.channelItem = channelItem;
    }
    public HBChannel getChannel() {
        return channel;
    }
    public void setChannel(HBChannel channel) {
        this.channel = channel;
    }
    public HashMap<String, Object> getExtra() {
        return extra;
    }
    public void setExtra(HashMap<String, Object> extra) {
        this.extra = extra;
    }
    public HBUser getOperator() {
        return operator;
    }
    public void setOperator(HBUser operator) {
        this.operator = operator;
    }
    public NotificationAction getType() {
        return type;
    }
    public void setType(NotificationAction type) {
        this.type = type;
    }
    public long getCreatedAt() {
        return createdAt;
    }
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
    public long getSeq() {
        return seq;
    }
    public void setSeq(long seq) {
        this.seq = seq;
    }
}
