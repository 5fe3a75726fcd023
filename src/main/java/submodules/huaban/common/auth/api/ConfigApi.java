/*
 * Fetches the app configuration as a single HBConfig.
 */
package submodules.huaban.common.auth.api;

import retrofit2.Call;
import retrofit2.http.GET;

import submodules.huaban.common.Models.HBConfig;

/**
 * 配置相关API
 */
public interface ConfigApi {

    @GET("config")
    Call<HBConfig> getConfig();
}
