/*
 * Fetches published daily board recommendations with limit=3 fixed in the path. The second method
 * also fixes type=both.
 */
package submodules.huaban.common.auth.api;

import retrofit2.Call;
import retrofit2.http.GET;

import submodules.huaban.common.Models.HBDailyRecommends;

/**
 * 每日推荐相关API
 */
public interface DailyRecommendApi {

    @GET("apps/daily-recommend/board/published?limit=3")
    Call<HBDailyRecommends> getDailyRecommends();

    @GET("apps/daily-recommend/board/published?limit=3&type=both")
    Call<HBDailyRecommends> getDailyRecommendsWithBoth();
}
