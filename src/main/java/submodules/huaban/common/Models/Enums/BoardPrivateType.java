/*
 * Enumerates board kinds by integer code 0 to 2; findByAbbr scans the constants for a matching key
 * and returns null when none matches, for example for 3.
 */
package submodules.huaban.common.Models.Enums;

public enum BoardPrivateType {
    BoardTypeNormal(0),
    BoardTypeAbnormal(1),
    BoardTypeQuickCollect(2);//快速采集画板

    private int key;

    BoardPrivateType(int key) {
        this.key = key;
    }

    public static BoardPrivateType findByAbbr(int abbr) {
        for (BoardPrivateType e : values()) {
            if (e.key == abbr) {
                return e;
            }
        }
        return null;
    }
}
