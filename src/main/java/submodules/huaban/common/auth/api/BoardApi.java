/*
 * Declares the board endpoints: listing boards for a user, channel, category, pin or search,
 * following and unfollowing boards, and creating, updating, fetching and deleting single boards.
 * List calls page in one of two ways, either with max and limit or with page and per_page,
 * depending on the endpoint. Where max or page is a boxed type, passing null leaves it out of the
 * URL. Create and update send an HBCreateBoard as the request body through the converter
 * configured on the Retrofit instance.
 */
package submodules.huaban.common.auth.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

import submodules.huaban.common.Models.HBBoard;
import submodules.huaban.common.Models.HBBoardFollowers;
import submodules.huaban.common.Models.HBBoardResult;
import submodules.huaban.common.Models.HBCreateBoard;
import submodules.huaban.common.Models.HBSearchResult;

/**
 * 画板相关API
 */
public interface BoardApi {

    /**
     * userId is a primitive long, so it is always substituted into the path. Only max may be
     * dropped, by passing null.
     */
    @GET("users/{userId}/boards")
    Call<HBBoardResult> getUserBoards(
            @Path("userId") long userId,
            @Query("max") Long max,
            @Query("limit") int limit
    );

    /**
     * Here max is an Integer, while most board endpoints take a Long for it.
     */
    @GET("boards/popular")
    Call<HBBoardResult> getPopularBoards(
            @Query("max") Integer max,
            @Query("limit") int limit
    );

    /**
     * The recommend_tags flag is fixed in the path, so this call takes no arguments.
     */
    @GET("last_boards/?recommend_tags=true")
    Call<HBBoardResult> getRecommendedBoards();

    /**
     * boardId is boxed, but a null path value makes Retrofit throw rather than omit it.
     */
    @GET("boards/{boardId}/followers")
    Call<HBBoardFollowers> getBoardFollowers(
            @Path("boardId") Long boardId,
            @Query("max") Long max,
            @Query("limit") int limit
    );

    /**
     * This search pages by page and per_page, both primitive, so both are always sent.
     */
    @GET("search/self_boards")
    Call<HBSearchResult> searchSelfBoards(
            @Query("q") String query,
            @Query("page") int page,
            @Query("per_page") int perPage
    );

    @GET("fm/{channelName}/boards")
    Call<HBBoardResult> getChannelBoards(
            @Path("channelName") String channelKey,
            @Query("max") Integer max,
            @Query("limit") int limit
    );

    /**
     * The first path segment is the username. page and per_page are both boxed and are dropped
     * when null.
     */
    @GET("{urlname}/following/boards")
    Call<HBBoardResult> getFollowingBoards(
            @Path("urlname") String username,
            @Query("page") Integer page,
            @Query("per_page") Integer perPage
    );

    @GET("boards/favorite/{category}")
    Call<HBBoardResult> getFavoriteBoards(
            @Path("category") String category,
            @Query("max") Long max,
            @Query("limit") int limit
    );

    /**
     * sort=all is fixed in the path. A null category is left out of the query.
     */
    @GET("search/boards/?sort=all")
    Call<HBSearchResult> searchBoards(
            @Query("q") String query,
            @Query("category") String category,
            @Query("page") int page,
            @Query("per_page") int perPage
    );

    /**
     * followBoardAsync calls the same path.
     */
    @POST("boards/{boardId}/follow")
    Call<HBBoard> followBoard(@Path("boardId") long boardId);

    /**
     * Creation returns a result wrapper, while updateBoard returns a single HBBoard.
     */
    @POST("boards")
    Call<HBBoardResult> createBoard(@Body HBCreateBoard board);

    /**
     * The update is a POST to the board's own path; getBoard and deleteBoard use the same path
     * with GET and DELETE.
     */
    @POST("boards/{boardId}")
    Call<HBBoard> updateBoard(
            @Body HBCreateBoard board,
            @Path("boardId") long boardId
    );

    /**
     * This endpoint pages with a Long max and an int limit, like getUserBoards.
     */
    @GET("pins/{pinId}/relatedboards")
    Call<HBBoardResult> getPinRelatedBoards(
            @Path("pinId") long pinId,
            @Query("max") Long max,
            @Query("limit") int limit
    );

    @GET("boards/editorchoice")
    Call<HBBoardResult> getEditorChoiceBoards(
            @Query("max") Integer max,
            @Query("limit") int limit
    );

    /**
     * Same endpoint as followBoard, returned as Observable instead of Call.
     */
    @POST("boards/{boardId}/follow")
    Observable<HBBoard> followBoardAsync(@Path("boardId") long boardId);

    /**
     * Unfollowing uses a separate path rather than a DELETE on the follow path.
     */
    @POST("boards/{boardId}/unfollow")
    Call<HBBoard> unfollowBoard(@Path("boardId") long boardId);

    @DELETE("boards/{boardId}")
    Call<HBBoard> deleteBoard(@Path("boardId") long boardId);

    @GET("boards/{boardId}")
    Call<HBBoardResult> getBoard(@Path("boardId") long boardId);
}
