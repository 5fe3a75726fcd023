/*
 * Pages weekly releases and posts to one release chosen by its number.
 */
package submodules.huaban.common.auth.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import submodules.huaban.common.Models.HBWeeklyResult;

/**
 * 周刊相关API
 */
public interface WeeklyApi {

    /**
     * The release number is sent in the query as max. Passing null leaves it out, while limit is
     * always sent.
     */
    @GET("weekly/")
    Call<HBWeeklyResult> getWeekly(
            @Query("max") Integer releaseNO,
            @Query("limit") int limit
    );

    /**
     * The release number is a String here and fills the path segment directly.
     */
    @POST("weekly/{releaseNO}")
    Call<HBWeeklyResult> postWeeklyRelease(@Path("releaseNO") String releaseNO);
}
