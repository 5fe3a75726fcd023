/*
 * Holds the extra payload of a notification as plain fields whose snake_case names match the keys
 * listed in the block comment. Two groups of keys share this one class: the repin_2nd group
 * (by_pin, by_user, pin, through_pin and their ids) and the comment group (board, comment, pin and
 * their ids). The type field tells which group applies, and fields of the other group stay unset.
 * Every id is a primitive long, so an id that was never set reads as 0 rather than null. The
 * object fields stay null until set.
 */
package submodules.huaban.common.Models;

public class HBNotificationExtra {
    /***
     * "by_pin_id": 第一个采集者的pin id,
     * "by_pin": 第一个采集者的pin,
     * "by_user": by_pin的创建者,
     * "by_user_id": by_pin的创建者id,
     * "pin_id": 被采集的pin id,
     * "pin": 被采集的pin,
     * "message_id": message_id,
     * "type": "repin_2nd"
     * "through_pin_id": 第二次采集者采集的物品pin id,
     * "through_pin": 第二次采集者采集的物品pin
     *
     * "board_id": 画板的id
     * "board": 画板,
     * "comment_id": 评论的id
     * "comment": 获得的评论,
     * "pin": 被评论的pin,
     * "pin_id": 被评论的pin的id,
     * "type": comment,
     * "message_id": message_id
     ***/
    private long by_pin_id;
    /**
     * Object fields may be null while the matching primitive id beside them holds a value, since
     * nothing here keeps the pair in step.
     */
    private HBPin by_pin;
    private HBUser by_user;
    private long by_user_id;
    private HBPin pin;
    private long pin_id;
    private HBPin through_pin;
    private long through_pin_id;
    /**
     * message_id is listed in both key groups, so it is the one field common to both kinds of
     * payload.
     */
    private long message_id;
    /**
     * type is the same raw string that HBNotification.getNotificationType maps, e.g. "repin_2nd"
     * or "comment".
     */
    private String type;
    private HBBoard board;
    private long board_id;
    private long comment_id;
    /**
     * comment is the object form of comment_id; its getter and setter sit apart from each other
     * below.
     */
    private HBComment comment;

    public HBPin getBy_pin() {
        return by_pin;
    }

    public void setBy_pin(HBPin by_pin) {
        this.by_pin = by_pin;
    }

    public long getBy_pin_id() {
        return by_pin_id;
    }

    public void setBy_pin_id(long by_pin_id) {
        this.by_pin_id = by_pin_id;
    }

    public HBUser getBy_user() {
        return by_user;
    }

    public void setBy_user(HBUser by_user) {
        this.by_user = by_user;
    }

    public long getBy_user_id() {
        return by_user_id;
    }

    public void setBy_user_id(long by_user_id) {
        this.by_user_id = by_user_id;
    }

    public HBPin getPin() {
        return pin;
    }

    public void setPin(HBPin pin) {
        this.pin = pin;
    }

    public long getPin_id() {
        return pin_id;
    }

    public void setPin_id(long pin_id) {
        this.pin_id = pin_id;
    }

    public HBPin getThrough_pin() {
        return through_pin;
    }

    public void setThrough_pin(HBPin through_pin) {
        this.through_pin = through_pin;
    }

    public long getThrough_pin_id() {
        return through_pin_id;
    }

    public void setThrough_pin_id(long through_pin_id) {
        this.through_pin_id = through_pin_id;
    }

    public long getMessage_id() {
        return message_id;
    }

    public void setMessage_id(long message_id) {
        this.message_id = message_id;
    }

    public HBComment getComment() {
        return comment;
    }

    public HBBoard getBoard() {
        return board;
    }

    public void setBoard(HBBoard board) {
        this.board = board;
    }

    public long getBoard_id() {
        return board_id;
    }

    public void setBoard_id(long board_id) {
        this.board_id = board_id;
    }

    public void setComment(HBComment comment) {
        this.comment = comment;
    }

    public long getComment_id() {
        return comment_id;
    }

    public void setComment_id(long comment_id) {
        this.comment_id = comment_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
