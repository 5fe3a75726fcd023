/*
 * Fetches video categories, the videos in one category or in all categories, and recommendations
 * for a video pin. The list calls return Observables, and the others return Calls.
 */
package submodules.huaban.common.auth.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

import submodules.huaban.common.Models.HBCategoryVideo;
import submodules.huaban.common.Models.HBVideoCategoryResult;

/**
 * 视频相关API
 */
public interface VideoApi {

    @GET("videos/categories")
    Call<HBVideoCategoryResult> getVideoCategories();

    /**
     * categoryId fills the path and cannot be null. A null max or limit is dropped from the query.
     */
    @GET("videos/categories/{categoryId}")
    Observable<HBCategoryVideo> getCategoryVideos(
            @Path("categoryId") Long categoryId,
            @Query("max") Long max,
            @Query("limit") Integer limit
    );

    @GET("videos/all")
    Observable<HBCategoryVideo> getAllVideos(
            @Query("max") Long max,
            @Query("limit") Integer limit
    );

    /**
     * Recommendations are keyed by the pin id, and the result uses the same HBCategoryVideo type
     * as the lists.
     */
    @GET("videos/{pinId}/recommend")
    Call<HBCategoryVideo> getVideoRecommendations(@Path("pinId") Long pinId);
}
