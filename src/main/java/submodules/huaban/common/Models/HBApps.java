package submodules.huaban.common.Models;

/**
 * Holds version info per platform; only the Android entry is modelled here.
 */
public class HBApps {
    private HBVersion android;

    public HBVersion getAndroid() {
        return android;
    }

    public void setAndroid(HBVersion android) {
        this.android = android;
    }
}
