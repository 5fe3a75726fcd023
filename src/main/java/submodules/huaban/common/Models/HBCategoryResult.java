/*
 * Holds one list of categories, which stays null until the setter is called.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBCategoryResult {
    private List<HBCategory> categories;

    public List<HBCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<HBCategory> categories) {
        this.categories = categories;
    }
}
