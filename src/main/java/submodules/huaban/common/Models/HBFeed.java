/*
 * Models one feed entry with its id, user, pin, creation time and a type string. The public string
 * constants name the feed types.
 */
package submodules.huaban.common.Models;

import java.util.HashMap;

public class HBFeed {

    public static final String FeedTypePin = "pin";

    public static final String FeedTypeRepin = "repin";

    public static final String FeedTypeLike = "like";

    public static final String FeedTypeFollow = "follow";

    public static final String FeedTypeComment = "comment";

    public static final String FeedTypeFollowPeople = "follow_people";

    private long feedId;
    private long createdAt;
    private HBUser user;
    private HBPin pin;
    private String type;
    private HashMap<String, String> content;

    public long getFeedId() {
        return feedId;
    }

    /**
     * The int argument widens into the long feedId.
     */
    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    public HBUser getUser() {
        return user;
    }

    public void setUser(HBUser user) {
        this.user = user;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * Keeps only the map's "type" entry, overwriting type, and does not store the map itself. A
     * null map throws NullPointerException, and a map without that key sets type to null.
     */
    public void setContent(HashMap<String, String> content){
        this.type = content.get("type");
    }

    /**
     * The int argument widens into the long createdAt.
     */
    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public HBPin getPin() {
        return pin;
    }

    public void setPin(HBPin pin) {
        this.pin = pin;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
