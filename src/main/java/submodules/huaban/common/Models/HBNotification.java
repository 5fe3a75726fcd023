/*
 * Carries one notification: read state, a boxed creation time, the related pins, comment, user and
 * board, ids, a raw type string and an HBNotificationExtra. Every field is set and read through
 * its plain accessor. getNotificationType is the one method with logic: it turns the raw type
 * string into a NotificationType constant, so any code that branches on the kind of notification
 * should go through it rather than compare strings itself.
 */
package submodules.huaban.common.Models;

import submodules.huaban.common.Models.Enums.NotificationType;

public class HBNotification {
    private boolean unread;
    /**
     * Boxed Long, unlike the primitive ids below, so an unset creation time stays null instead of
     * reading as 0.
     */
    private Long createdAt;
    private HBPin pin;
    private HBPin byPin;
    private HBComment comment;
    private HBUser byUser;
    private HBBoard board;
    private long messageId;
    /**
     * Raw type string; getNotificationType is the only code here that interprets it.
     */
    private String type;
    private HBNotificationExtra extra;
    private long userId;
    private HBPin throughtPin;

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public HBPin getPin() {
        return pin;
    }

    public void setPin(HBPin pin) {
        this.pin = pin;
    }

    public HBPin getByPin() {
        return byPin;
    }

    public void setByPin(HBPin byPin) {
        this.byPin = byPin;
    }

    public HBComment getComment() {
        return comment;
    }

    public void setComment(HBComment comment) {
        this.comment = comment;
    }

    public HBUser getByUser() {
        return byUser;
    }

    public void setByUser(HBUser byUser) {
        this.byUser = byUser;
    }

    public HBBoard getBoard() {
        return board;
    }

    public void setBoard(HBBoard board) {
        this.board = board;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public HBNotificationExtra getExtra() {
        return extra;
    }

    public void setExtra(HBNotificationExtra extra) {
        this.extra = extra;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public HBPin getThroughtPin() {
        return throughtPin;
    }

    public void setThroughtPin(HBPin throughtPin) {
        this.throughtPin = throughtPin;
    }

    /**
     * Compares type against eight fixed strings in order and returns the first match, e.g.
     * "repin_2nd" skips "like_pin", "follow_user" and "repin" and yields NotificationTypeRepin2nd.
     * Any other string yields null, so callers must handle a null result. type must be non-null,
     * because the first equals call is made on it and a null type throws NullPointerException. A
     * new kind needs both a new enum constant and a new branch here.
     */
    public NotificationType getNotificationType() {
        return (type.equals("like_pin") ? NotificationType.NotificationTypeLikePin
                : (type.equals("follow_user") ? NotificationType.NotificationTypeFollowUser
                : (type.equals("repin") ? NotificationType.NotificationTypeRepin
                : (type.equals("repin_2nd") ? NotificationType.NotificationTypeRepin2nd
                : (type.equals("like_board") ? NotificationType.NotificationTypeLikeBoard
                : (type.equals("comment") ? NotificationType.NotificationTypeComment
                : (type.equals("pin_text") ? NotificationType.NotificationTypePinText
                : (type.equals("follow_board") ? NotificationType.NotificationTypeFollowBoard
                : null))))))));
    }
}
