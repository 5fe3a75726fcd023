/*
 * Declares the direct-message endpoints: conversations, messages with one user, sending, unread
 * count, blocking, and system messages. Ids and text travel as query parameters even on POST
 * requests. Paged calls take max and limit, and a null max is omitted.
 */
package submodules.huaban.common.auth.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import submodules.huaban.common.Models.HBConversationResult;
import submodules.huaban.common.Models.HBDirectMessage;
import submodules.huaban.common.Models.HBDirectMessageResult;
import submodules.huaban.common.Models.HBSystemMessageResult;
import submodules.huaban.common.Models.HBUserResult;

/**
 * 私信相关API
 */
public interface DirectMessageApi {

    @GET("dm")
    Call<HBConversationResult> getConversations(
            @Query("max") Long max,
            @Query("limit") int limit
    );

    /**
     * This uses the same path as getConversationMessagesPaged but sends no paging parameters.
     */
    @GET("dm/messages/{userId}")
    Call<HBDirectMessageResult> getConversationMessages(@Path("userId") Long userId);

    /**
     * limit is a long here, while the other paged calls use an int.
     */
    @GET("dm/messages/{userId}")
    Call<HBDirectMessageResult> getConversationMessagesPaged(
            @Path("userId") Long userId,
            @Query("max") Long max,
            @Query("limit") long limit
    );

    /**
     * The text and the recipient id go in the query string, and toUserId is primitive so it is
     * always sent.
     */
    @POST("dm/send")
    Call<HBDirectMessage> sendDirectMessage(
            @Query("text") String text,
            @Query("to_user_id") long toUserId
    );

    /**
     * The response body must convert directly to an Integer, so the converter has to accept a bare
     * number.
     */
    @GET("dm/unread")
    Call<Integer> getUnreadDirectCount();

    @GET("dm/blocked")
    Call<HBUserResult> getBlockedUsers();

    /**
     * A null userId drops user_id from the query. unblockUser behaves the same way.
     */
    @POST("dm/block")
    Call<JsonObject> blockUser(@Query("user_id") Long userId);

    @GET("system_dm")
    Call<HBSystemMessageResult> getSystemMessages(
            @Query("max") Long max,
            @Query("limit") int limit
    );

    @POST("dm/unblock")
    Call<JsonObject> unblockUser(@Query("user_id") Long userId);
}
