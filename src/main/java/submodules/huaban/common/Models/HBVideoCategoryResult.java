/*
 * Wraps the list of video categories from a response; the list stays null when the key is missing.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBVideoCategoryResult {

    private List<HBVideoCategory> categories;


    public List<HBVideoCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<HBVideoCategory> categories) {
        this.categories = categories;
    }
}
