/*
 * Top-level config holder that nests app version data through HBApps.
 */
package submodules.huaban.common.Models;

public class HBConfig {
    private HBApps apps;

    public HBApps getApps() {
        return apps;
    }

    public void setApps(HBApps apps) {
        this.apps = apps;
    }
}
