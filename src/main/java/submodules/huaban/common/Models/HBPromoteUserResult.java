/*
 * Holds a list of HBPromoteUser entries in pusers; the list is null until set.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBPromoteUserResult {
    private List<HBPromoteUser> pusers;

    public List<HBPromoteUser> getPusers() {
        return pusers;
    }

    public void setPusers(List<HBPromoteUser> pusers) {
        this.pusers = pusers;
    }
}
