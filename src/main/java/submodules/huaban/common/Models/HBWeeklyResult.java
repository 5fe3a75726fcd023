/*
 * Holds a response that carries either a list of weekly issues or a single one; whichever key is
 * absent stays null after parsing.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBWeeklyResult {

    private List<HBWeekly> weeklies;
    private HBWeekly weekly;

    public HBWeekly getWeekly() {
        return weekly;
    }

    public void setWeekly(HBWeekly weekly) {
        this.weekly = weekly;
    }

    public List<HBWeekly> getWeeklies() {
        return weeklies;
    }

    public void setWeeklies(List<HBWeekly> weeklies) {
        this.weeklies = weeklies;
    }
}
