/*
 * Fetches the discovery feed by page number, and fetches a banner list.
 */
package submodules.huaban.common.auth.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import submodules.huaban.common.Models.HBBannerResult;
import submodules.huaban.common.Models.HBRecommendResult;

/**
 * 发现相关API
 */
public interface DiscoveryApi {

    @GET("discovery")
    Call<HBRecommendResult> getDiscovery(@Query("page") int page);

    @GET("")
    Call<HBBannerResult> getBanners();
}
