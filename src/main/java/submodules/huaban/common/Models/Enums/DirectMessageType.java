/*
 * Pairs each message direction with an integer code; findByAbbr scans the constants in order and
 * returns null for any code other than 0 or 1.
 */
package submodules.huaban.common.Models.Enums;

public enum DirectMessageType {
    DirectMessageTypeReceived(0),
    DirectMessageTypeSent(1);
    private int key;

    DirectMessageType(int key) {
        this.key = key;
    }

    public static DirectMessageType findByAbbr(int abbr) {
        for (DirectMessageType e : values()) {
            if (e.key == abbr) {
                return e;
            }
        }
        return null;
    }

}
