/*
 * Holds a list of feed entries, which is null until its setter is called.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBFeedResult {
    private List<HBFeed> feeds;

    public List<HBFeed> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<HBFeed> feeds) {
        this.feeds = feeds;
    }
}
