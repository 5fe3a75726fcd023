/*
 * Holds two independent lists, recommends and explores. Either may be null, and nothing here keeps
 * their sizes or order related.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBRecommendResult {
    private List<HBRecommend> recommends;
    private List<HBExplore> explores;

    public List<HBRecommend> getRecommends() {
        return recommends;
    }

    public void setRecommends(List<HBRecommend> recommends) {
        this.recommends = recommends;
    }

    public List<HBExplore> getExplores() {
        return explores;
    }

    public void setExplores(List<HBExplore> explores) {
        this.explores = explores;
    }
}
