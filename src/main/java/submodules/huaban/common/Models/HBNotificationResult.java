/*
 * Wraps the list of notifications in a result.
 */
package submodules.huaban.common.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HBNotificationResult {
    /**
     * Gson reads the JSON key "messages" into this field, so the Java name differs from the wire
     * name.
     */
    @SerializedName("messages")
    private List<HBNotification> notifications;

    public List<HBNotification> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<HBNotification> notifications) {
        this.notifications = notifications;
    }
}
