/*
 * Retrofit calls that add a service to the collections or remove it; both use the same path and
 * differ only by POST versus DELETE.
 */
package com.huaban.android.muse.services.apis

import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.Path

interface CollectionAPI {

    @POST("collections/{serviceId}")
    fun markServiceAsCollection(@Path("serviceId") serviceId: String): Call<JSONObject?>

    @DELETE("collections/{serviceId}")
    fun deleteServiceInCollections(@Path("serviceId") serviceId: String): Call<JSONObject?>
}
