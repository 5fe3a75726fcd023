/*
 * Holds one list of HBPin objects behind a getter and setter; the list is null until set.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBMultiCategoryPins {
    private List<HBPin> pins;

    public List<HBPin> getPins() {
        return pins;
    }

    public void setPins(List<HBPin> pins) {
        this.pins = pins;
    }
}
