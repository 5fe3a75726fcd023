/*
 * Declares the pin endpoints: liking, editing, deleting and creating pins; fetching pins for
 * boards, users, channels, explores, sources and categories; search; and reporting. Several
 * endpoints appear twice, once returning a Call and once returning an Observable. The Observable
 * versions need an RxJava 1 call adapter. Paging mostly uses max and limit, but some calls use
 * page and per_page or offset instead. A null boxed query value is dropped from the URL, while a
 * primitive one is always sent.
 */
package submodules.huaban.common.auth.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

import submodules.huaban.common.Models.HBCategoryPinsResult;
import submodules.huaban.common.Models.HBExplore;
import submodules.huaban.common.Models.HBMultiCategoryPins;
import submodules.huaban.common.Models.HBPin;
import submodules.huaban.common.Models.HBPinResult;
import submodules.huaban.common.Models.HBRePinChecker;
import submodules.huaban.common.Models.HBResult;
import submodules.huaban.common.Models.HBSearchResult;

/**
 * Pin相关API
 */
public interface PinApi {

    /**
     * The response is the updated HBPin; unlikePin returns the same type.
     */
    @POST("pins/{pinId}/like")
    Call<HBPin> likePin(@Path("pinId") long pinId);

    /**
     * The board id, text and link are query parameters. Any of them passed as null is left out, so
     * the call can change just one of them.
     */
    @POST("pins/{pinId}")
    Call<HBPin> updatePin(
            @Path("pinId") long pinId,
            @Query("board_id") Long boardId,
            @Query("text") String text,
            @Query("link") String link
    );

    /**
     * Here max is an Integer, while most pin lists take a Long for it.
     */
    @GET("popular")
    Call<HBPinResult> getPopularPins(
            @Query("max") Integer max,
            @Query("limit") int limit
    );

    @POST("pins/{pinId}/unlike")
    Call<HBPin> unlikePin(@Path("pinId") long pinId);

    @DELETE("pins/{pinId}?")
    Call<HBPin> deletePin(@Path("pinId") Long pinId);

    /**
     * check=true is fixed in the path, and the pin id fills the path.
     */
    @GET("pins/{pinId}/repin/?check=true")
    Call<HBRePinChecker> getRepinChecker(@Path("pinId") Long pinId);

    /**
     * via is a primitive long, so it is always sent, while a null board_id is omitted.
     */
    @POST("pins/")
    Call<HBPinResult> createPin(
            @Query("board_id") Long boardId,
            @Query("via") long via,
            @Query("text") String text
    );

    /**
     * check, via and share_button are fixed in the path, so only the board, the text and the file
     * id vary between calls.
     */
    @POST("pins/?check=true&via=1&share_button=0")
    Call<HBPinResult> createPinFromFile(
            @Query("board_id") Long boardId,
            @Query("text") String text,
            @Query("file_id") Long fileId
    );

    /**
     * Only the parameters the caller passes as non-null are sent, so one method covers links with
     * or without video and media_type.
     */
    @POST("pins/")
    Call<HBPinResult> createPinFromLink(
            @Query("board_id") Long boardId,
            @Query("text") String text,
            @Query("link") String link,
            @Query("img_url") String imgUrl,
            @Query("video") String video,
            @Query("media_type") String mediaType
    );

    /**
     * This path is shared with getExploreFeedPins. Here follower_limit and limit are fixed, and
     * the body maps to HBExplore instead of a pin list.
     */
    @GET("explore/{exploreName}?follower_limit=20&limit=0")
    Call<HBExplore> getExplorePins(@Path("exploreName") String exploreName);

    /**
     * This endpoint pages the explore path with max and limit and reads the body as HBPinResult.
     */
    @GET("explore/{exploreName}")
    Call<HBPinResult> getExploreFeedPins(
            @Path("exploreName") String exploreName,
            @Query("max") Long max,
            @Query("limit") int limit
    );

    /**
     * getBoardPinsAsync requests the same path with the same parameters.
     */
    @GET("boards/{boardId}/pins")
    Call<HBPinResult> getBoardPins(
            @Path("boardId") long boardId,
            @Query("max") Long max,
            @Query("limit") int limit
    );

    /**
     * The hint query is sent as q, and the reply is a generic HBResult.
     */
    @GET("search/hint")
    Call<HBResult> getSearchHints(@Query("q") String query);

    /**
     * sort=all is fixed in the path, and searchPinsAsync sends the same request.
     */
    @GET("search/?sort=all")
    Call<HBSearchResult> searchPins(
            @Query("q") String query,
            @Query("category") String category,
            @Query("page") int page,
            @Query("per_page") int perPage
    );

    /**
     * The channel fills the path, and a null tag or max is left out.
     */
    @GET("fm/{channelName}")
    Call<HBPinResult> getChannelPins(
            @Path("channelName") String channelKey,
            @Query("tag") String tagId,
            @Query("max") Integer max,
            @Query("limit") int limit
    );

    @GET("pins/{pinId}")
    Observable<HBPinResult> getPinAsync(@Path("pinId") long pinId);

    @GET("users/{userId}/pins")
    Observable<HBPinResult> getUserPins(
            @Path("userId") long userId,
            @Query("max") Long max,
            @Query("limit") int limit
    );

    /**
     * limit comes before max in this signature, the reverse of most other paged methods.
     */
    @GET("users/{userId}/likes")
    Observable<HBPinResult> getUserLikes(
            @Path("userId") long userId,
            @Query("limit") int limit,
            @Query("max") Long max
    );

    /**
     * This call takes no path argument and only the two paging parameters.
     */
    @GET("all")
    Observable<HBPinResult> getAllPins(
            @Query("max") Long max,
            @Query("limit") int limit
    );

    /**
     * The result type here is HBCategoryPinsResult rather than HBPinResult.
     */
    @GET("favorite/{category}")
    Observable<HBCategoryPinsResult> getFavoritePins(
            @Path("category") String category,
            @Query("max") Long max,
            @Query("limit") int limit
    );

    @GET("boards/{boardId}/pins")
    Observable<HBPinResult> getBoardPinsAsync(
            @Path("boardId") long boardId,
            @Query("max") Long max,
            @Query("limit") int limit
    );

    /**
     * The trailing slash is part of the path that is sent.
     */
    @GET("following/")
    Observable<HBPinResult> getFollowingPins(
            @Query("max") Long max,
            @Query("limit") int limit
    );

    @GET("search/?sort=all")
    Observable<HBSearchResult> searchPinsAsync(
            @Query("q") String query,
            @Query("category") String category,
            @Query("page") int page,
            @Query("per_page") int perPage
    );

    /**
     * limit comes before page. The response is a bare list of pins rather than a result wrapper.
     */
    @GET("pins/{pinId}/recommend/")
    Observable<List<HBPin>> getRecommendedPins(
            @Path("pinId") Long pinId,
            @Query("limit") int limit,
            @Query("page") int page
    );

    /**
     * This searches only the caller's own pins, paging with page and per_page.
     */
    @GET("search/self_pins")
    Observable<HBSearchResult> searchOwnPins(
            @Query("q") String query,
            @Query("page") int page,
            @Query("per_page") int perPage
    );

    /**
     * All category ids go in a single c parameter, and paging uses offset instead of max.
     */
    @GET("favorite/multi")
    Observable<HBMultiCategoryPins> getMultiCategoryPins(
            @Query("c") String categoryIds,
            @Query("offset") Long offset,
            @Query("limit") int limit
    );

    /**
     * The source fills one path segment, and the trailing slash is part of the path.
     */
    @GET("from/{source}/")
    Observable<HBPinResult> getSourcePins(
            @Path("source") String source,
            @Query("max") Long max,
            @Query("limit") int limit
    );

    /**
     * Only the pin id varies; the type and reason query parameters are fixed in the path.
     */
    @POST("feedback/new-report?type=pin&reason=''")
    Call<Object> reportPin(@Query("id") long pinId);
}
