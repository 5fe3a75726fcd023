/*
 * Lists, adds and deletes comments on a pin. Listing pages with max and limit, and a null max is
 * omitted.
 */
package submodules.huaban.common.auth.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import submodules.huaban.common.Models.HBCommentResult;

/**
 * 评论相关API
 */
public interface CommentApi {

    @GET("pins/{pinId}/comments")
    Call<HBCommentResult> getComments(
            @Path("pinId") long pinId,
            @Query("max") Long max,
            @Query("limit") int limit
    );

    /**
     * The comment text is sent in the query string rather than in a body, so it is URL-encoded
     * into the request line.
     */
    @POST("pins/{pinId}/comments")
    Call<HBCommentResult> addComment(
            @Path("pinId") long pinId,
            @Query("text") String text
    );

    /**
     * Deleting needs both the pin id and the comment id in the path.
     */
    @DELETE("pins/{pinId}/comments/{commentId}")
    Call<JsonObject> deleteComment(
            @Path("pinId") long pinId,
            @Path("commentId") long commentId
    );
}
