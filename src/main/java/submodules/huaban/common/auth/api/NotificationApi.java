/*
 * Fetches notifications filtered by type and paged by page and per_page, and fetches the unread
 * notification count.
 */
package submodules.huaban.common.auth.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import submodules.huaban.common.Models.HBNotificationResult;

/**
 * 通知相关API
 */
public interface NotificationApi {

    /**
     * A null type is omitted from the query, while page and per_page are always sent.
     */
    @GET("message/")
    Call<HBNotificationResult> getNotifications(
            @Query("type") String type,
            @Query("page") int page,
            @Query("per_page") int perPage
    );

    /**
     * The response body has to convert to a bare Integer.
     */
    @GET("message/unreads")
    Call<Integer> getUnreadNotificationCount();
}
