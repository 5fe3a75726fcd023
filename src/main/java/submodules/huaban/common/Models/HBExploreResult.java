/*
 * Holds a list of explore entries, stored and returned by the same reference.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBExploreResult {
    private List<HBExplore> explores;

    public List<HBExplore> getExplores() {
        return explores;
    }

    public void setExplores(List<HBExplore> explores) {
        this.explores = explores;
    }
}
