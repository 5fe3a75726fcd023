/*
 * Retrofit declarations for creating, recommending, reading, editing, filtering and deleting
 * services. Paths that begin with a slash resolve against the host root and drop any path on the
 * base URL, so the v1 and v2 endpoints are fixed. The paths without a slash resolve relative to
 * the base URL. Most methods return Calls that are not executed until the caller runs them.
 */
package com.huaban.android.muse.services.apis

import com.google.gson.JsonObject
import com.huaban.android.muse.models.api.Service
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ServiceAPI {

    @POST("/api/v2/services")
    fun postService(@Body service: Service): Call<Service>

    /**
     * page is nullable, and passing null leaves it out of the query.
     */
    @GET("/api/v1/services/recommends")
    fun fetchRecommendServices(@Query("page") page: Int? = 1, @Query("limit") limit: Int = MuseAPI.kDefaultPageLimit): Call<List<Service>>

    @GET("/api/v2/services/{serviceId}")
    fun fetchServiceDetail(@Path("serviceId") serviceId: String): Call<Service>

    @PUT("/api/v2/services/{serviceId}")
    fun editService(@Path("serviceId") serviceId: String, @Body service: Service): Call<Service>

    /**
     * Retrofit omits each null filter, so callers set only the filters they need. category has no
     * default, so it must be passed, but it may be null; page and limit are always sent.
     */
    @GET("services")
    fun fetchServices(@Query("category") category: String?,
                      @Query("sub_category") subCategory: String? = null,
                      @Query("urgent") urgent: Boolean? = null,
                      @Query("sort") sort: String? = null,
                      @Query("order") order: String? = null,
                      @Query("price") priceRange: String? = null,
                      @Query("q") keyword: String? = null,
                      @Query("city") city: String? = null,
                      @Query("page") page: Int = 1,
                      @Query("limit") limit: Int = MuseAPI.kDefaultPageLimit,
                      @Query("complete_in") completeIn: String? = null): Call<List<Service>>

    @DELETE("services/{serviceId}")
    fun deleteService(@Path("serviceId") serviceId: String): Call<JsonObject?>
}
