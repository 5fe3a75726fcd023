/*
 * Reads a named explore topic, follows or unfollows it, and lists the explores a user follows.
 * getExplore and getExploreAsync send the same request. The first returns a Call, and the second
 * returns an Observable that needs an RxJava call adapter. max and limit are both boxed, so either
 * can be dropped by passing null.
 */
package submodules.huaban.common.auth.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

import submodules.huaban.common.Models.HBExplore;
import submodules.huaban.common.Models.HBExploreResult;

/**
 * 探索相关的 API 接口
 */
public interface ExploreApi {
    @GET("explore/{urlName}")
    Call<HBExplore> getExplore(
            @Path("urlName") String urlName,
            @Query("max") Integer max,
            @Query("limit") Integer limit
    );

    /**
     * Same request as getExplore, returned as Observable.
     */
    @GET("explore/{urlName}")
    Observable<HBExplore> getExploreAsync(
            @Path("urlName") String urlName,
            @Query("max") Integer max,
            @Query("limit") Integer limit
    );

    /**
     * The name goes into the path, and the trailing slash is part of the path that is sent.
     */
    @POST("explore/{urlname}/follow/")
    Call<JsonObject> followExplore(@Path("urlname") String urlName);

    /**
     * This mirrors followExplore, with unfollow in the path.
     */
    @POST("explore/{urlname}/unfollow/")
    Call<JsonObject> unfollowExplore(@Path("urlname") String urlName);

    /**
     * The first path segment is the username. This call pages with page and per_page instead of
     * max and limit.
     */
    @GET("{urlname}/following/explores")
    Call<HBExploreResult> getFollowingExplores(
            @Path("urlname") String username,
            @Query("page") Integer page,
            @Query("per_page") Integer perPage
    );
}
