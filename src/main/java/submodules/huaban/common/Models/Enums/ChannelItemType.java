/*
 * Enumerates channel item kinds with codes 1 to 3; findByAbbr returns the constant whose key
 * equals its argument, so 0 or 4 give null.
 */
package submodules.huaban.common.Models.Enums;

public enum ChannelItemType {
    ChannelItemTypeImageWithText(1),
    ChannelItemTypeText(2),
    ChannelItemTypeImage(3);

    private int key;

    ChannelItemType(int key) {
        this.key = key;
    }

    public static ChannelItemType findByAbbr(int abbr) {
        for (ChannelItemType e : values()) {
            if (e.key == abbr) {
                return e;
            }
        }
        return null;
    }
}
