/*
 * Groups optional extra data for a pin: a vendor, a boxed length, a list of categories, a
 * description and a category string. Every field stays null until set, videoLength included, since
 * it is a boxed Long. HBPin holds it only in memory, because its extra field is marked @Ignore and
 * writeToParcel does not write it. A maintainer who adds fields here must also know they are lost
 * whenever a pin is stored or parceled.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBPinExtra {
    private HBVendor vendor;
    private Long videoLength;
    private List<HBVideoCategory> videoCategories;
    private String videoDesc;
    private String originVideoCategory;

    public HBVendor getVendor() {
        return vendor;
    }

    public void setVendor(HBVendor vendor) {
        this.vendor = vendor;
    }

    public Long getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(Long videoLength) {
        this.videoLength = videoLength;
    }

    public List<HBVideoCategory> getVideoCategories() {
        return videoCategories;
    }

    public void setVideoCategories(List<HBVideoCategory> videoCategories) {
        this.videoCategories = videoCategories;
    }

    public String getVideoDesc() {
        return videoDesc;
    }

    public void setVideoDesc(String videoDesc) {
        this.videoDesc = videoDesc;
    }

    public String getOriginVideoCategory() {
        return originVideoCategory;
    }

    public void setOriginVideoCategory(String originVideoCategory) {
        this.originVideoCategory = originVideoCategory;
    }
}
