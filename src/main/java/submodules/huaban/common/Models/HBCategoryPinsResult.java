/*
 * Pairs a list of explore entries with a list of pins. Both lists start null, and the setters keep
 * the given references rather than copies.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBCategoryPinsResult {
    private List<HBExplore> explores;
    private List<HBPin> pins;

    public List<HBExplore> getExplores() {
        return explores;
    }

    public void setExplores(List<HBExplore> explores) {
        this.explores = explores;
    }

    public List<HBPin> getPins() {
        return pins;
    }

    public void setPins(List<HBPin> pins) {
        this.pins = pins;
    }
}
