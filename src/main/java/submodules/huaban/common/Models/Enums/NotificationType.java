/*
 * Assigns codes 1 to 8 to notification kinds; findByAbbr walks values() in declaration order and
 * returns the matching constant, so 5 gives NotificationTypeRepin2nd while 0 or 9 give null.
 */
package submodules.huaban.common.Models.Enums;

public enum NotificationType {
    NotificationTypeComment(1),
    NotificationTypeLikePin(2),
    NotificationTypeFollowUser(3),
    NotificationTypeRepin(4),//有人repin了你的图片
    NotificationTypeRepin2nd(5),//有人repin了你repin的图片
    NotificationTypeLikeBoard(6),//有人赞了你创建的画板
    NotificationTypePinText(7),
    NotificationTypeFollowBoard(8);

    private int key;

    NotificationType(int key) {
        this.key = key;
    }

    public static NotificationType findByAbbr(int abbr) {
        for (NotificationType e : values()) {
            if (e.key == abbr) {
                return e;
            }
        }
        return null;
    }

}
