package com.huaban.android.muse.services.apis

import com.huaban.android.muse.models.api.Requirement
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface RequirementAPI {

    @GET("requirements")
    fun requirements(@Query("page") page: Int = 1,
                     @Query("limit") limit: Int = MuseAPI.kDefaultPageLimit): Call<List<Requirement>>

    @GET("requirements/{requirementId}")
    fun getRequirement(@Path("requirementId") requirementId: Long): Call<Requirement>

    /**
     * deadline is in seconds; extra goes as its JSON text.
     */
    @FormUrlEncoded
    @POST("requirements")
    fun submitRequirement(@Field("category") category: String,
                          @Field("sub_category") subCategory: String,
                          @Field("owner") owner: String,
                          @Field("price") price: String,
                          @Field("desc") desc: String,
                          @Field("deadline") deadline: Long,
                          @Field("extra") extra: JSONObject): Call<Requirement>

    /**
     * Signs the current user up for a requirement, or changes that sign-up: the quoted price and
     * count become the requirement's entry.
     */
    @FormUrlEncoded
    @POST("requirements/{requirementId}/entry")
    fun signRequirement(@Path("requirementId") requirementId: Long,
                        @Field("price") price: Double,
                        @Field("number") number: Int): Call<Requirement>
}
