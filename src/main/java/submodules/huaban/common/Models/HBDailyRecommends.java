/*
 * Holds a cover root string together with a list of daily recommendations.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBDailyRecommends {
    private String coverRoot;
    private List<HBDailyRecommend> recommends;

    public String getCoverRoot() {
        return coverRoot;
    }

    /**
     * Copies the root onto every recommendation, so setRecommends must run first; with a null list
     * the loop throws NullPointerException.
     */
    public void setCoverRoot(String coverRoot) {
        this.coverRoot = coverRoot;
        for (HBDailyRecommend dr: this.recommends){
            dr.setCoverRoot(coverRoot);
        }
    }

    public List<HBDailyRecommend> getRecommends() {
        return recommends;
    }

    public void setRecommends(List<HBDailyRecommend> recommends) {
        this.recommends = recommends;
    }
}
