/*
 * Fetches unread message entries, pin mentions paged by page and per_page, and an activity feed.
 */
package submodules.huaban.common.auth.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import submodules.huaban.common.Models.HBFeedResult;
import submodules.huaban.common.Models.HBPinResult;
import submodules.huaban.common.Models.HBUnreadMessage;

/**
 * 消息相关API
 */
public interface MessageApi {

    @GET("message/unread")
    Call<List<HBUnreadMessage>> getUnreadMessages();

    @GET("messages/mentions")
    Call<HBPinResult> getMentions(
            @Query("page") int page,
            @Query("per_page") int perPage
    );

    /**
     * This call combines a nullable Integer max with per_page rather than limit.
     */
    @GET("message/activities")
    Call<HBFeedResult> getActivities(
            @Query("max") Integer max,
            @Query("per_page") int perPage
    );
}
