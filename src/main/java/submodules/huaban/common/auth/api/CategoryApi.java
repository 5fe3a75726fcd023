/*
 * Fetches category lists and the keywords for one category. The keyword call returns a raw
 * ResponseBody, so the caller has to parse it and close it itself.
 */
package submodules.huaban.common.auth.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

import submodules.huaban.common.Models.HBCategoryResult;

/**
 * 分类相关API
 */
public interface CategoryApi {

    @GET("categories")
    Call<HBCategoryResult> getCategories();

    @GET("all/{category}/keywords")
    Call<ResponseBody> getCategoryKeywords(@Path("category") String category);

    /**
     * The path is only a query string, so it resolves to the base URL with guide=true appended.
     */
    @GET("?guide=true")
    Call<HBCategoryResult> getGuideCategories();
}
