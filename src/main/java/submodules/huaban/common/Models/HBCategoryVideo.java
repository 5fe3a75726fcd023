/*
 * Holds a list of videos, typed as pins, stored and returned by reference.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBCategoryVideo {
    private List<HBPin> videos;

    public List<HBPin> getVideos() {
        return videos;
    }

    public void setVideos(List<HBPin> videos) {
        this.videos = videos;
    }
}
