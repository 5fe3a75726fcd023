/*
 * Holds one list of banners; the setter keeps the caller's list reference, not a copy.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBBannerResult {
    private List<HBBanner> banners;

    public List<HBBanner> getBanners() {
        return banners;
    }

    public void setBanners(List<HBBanner> banners) {
        this.banners = banners;
    }
}
