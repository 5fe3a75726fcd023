/*
 * Assigns codes 0 to 2 to notification actions; findByAbbr returns the constant whose key equals
 * the argument, and null when the loop finds none, for example for -1.
 */
package submodules.huaban.common.Models.Enums;

public enum NotificationAction {
    NotificationActionLike(0),
    NotificationActionComment(1),
    NotificationActionMentioned(2);

    private int key;

    NotificationAction(int key) {
        this.key = key;
    }

    public static NotificationAction findByAbbr(int abbr) {
        for (NotificationAction e : values()) {
            if (e.key == abbr) {
                return e;
            }
        }
        return null;
    }
}
