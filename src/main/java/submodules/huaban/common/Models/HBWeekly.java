/*
 * Holds one weekly issue as parsed from JSON: numeric id, flag and release values, text and image
 * fields, advertisement text and link, and three embedded lists of boards and pins. Each accessor
 * reads or replaces its field directly with no checks, so a key missing from the JSON leaves null
 * or 0.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBWeekly {

    /**
     * Under a Gson set to the lower-case-with-underscores policy, weeklyId is read from weekly_id
     * and adContentSmall from ad_content_small.
     */
    private int weeklyId;
    /**
     * Kept as the int received, not a boolean, so callers compare the number themselves.
     */
    private int isFinal;
    /**
     * An int, while releaseNo beside it is a String; each is stored as delivered with no
     * conversion between them.
     */
    private int releaseDate;
    private String releaseNo;
    private String title;

    private String weeklyDescription;
    private String cover;
    private String adContent;
    private String adContentSmall;
    private String adLink;

    /**
     * hotBoards and topicBoards share the HBBoard type but are separate lists; replacing one
     * through its setter leaves the other untouched.
     */
    private List<HBBoard> hotBoards;
    private List<HBPin> hotPins;
    private List<HBBoard> topicBoards;

    public int getWeeklyId() {
        return weeklyId;
    }

    public void setWeeklyId(int weeklyId) {
        this.weeklyId = weeklyId;
    }

    public int getIsFinal() {
        return isFinal;
    }

    public void setIsFinal(int isFinal) {
        this.isFinal = isFinal;
    }

    public int getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(int releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getReleaseNo() {
        return releaseNo;
    }

    public void setReleaseNo(String releaseNo) {
        this.releaseNo = releaseNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWeeklyDescription() {
        return weeklyDescription;
    }

    public void setWeeklyDescription(String weeklyDescription) {
        this.weeklyDescription = weeklyDescription;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAdContent() {
        return adContent;
    }

    public void setAdContent(String adContent) {
        this.adContent = adContent;
    }

    public String getAdContentSmall() {
        return adContentSmall;
    }

    public void setAdContentSmall(String adContentSmall) {
        this.adContentSmall = adContentSmall;
    }

    public String getAdLink() {
        return adLink;
    }

    public void setAdLink(String adLink) {
        this.adLink = adLink;
    }

    public List<HBBoard> getHotBoards() {
        return hotBoards;
    }

    public void setHotBoards(List<HBBoard> hotBoards) {
        this.hotBoards = hotBoards;
    }

    public List<HBPin> getHotPins() {
        return hotPins;
    }

    public void setHotPins(List<HBPin> hotPins) {
        this.hotPins = hotPins;
    }

    public List<HBBoard> getTopicBoards() {
        return topicBoards;
    }

    public void setTopicBoards(List<HBBoard> topicBoards) {
        this.topicBoards = topicBoards;
    }
}
