/*
 * Retrofit endpoints for an order's workflow: fetch its status checkpoints, post a message, and
 * page through entries older than a max id or newer than a since id. Both paging calls default to
 * the shared page limit.
 */
package com.huaban.android.muse.services.apis

import com.huaban.android.muse.models.api.Workflow
import com.huaban.android.muse.models.api.WorkflowMessage
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface WorkflowAPI {

    /**
     * The filter and limit are fixed in the path, so all status entries come back in one request
     * of up to 1000.
     */
    @GET("orders/{orderId}/workflow?filter=status&limit=1000")
    fun fetchCheckpoints(@Path("orderId") orderId: String): Call<List<Workflow>>

    @POST("orders/{orderId}/workflow")
    fun sendEventToWorkflow(
        @Path("orderId") orderId: String?,
        @Body workflowMessage: WorkflowMessage
    ): Call<Workflow>

    @GET("orders/{orderId}/workflow")
    fun fetchOlderWorkflows(
        @Path("orderId") orderId: String?, @Query("max") olderThanId: Long?,
        @Query("limit") limit: Int = MuseAPI.kDefaultPageLimit
    ): Call<List<Workflow>>

    /**
     * Retrofit omits a null query value, so the default sends only the limit.
     */
    @GET("orders/{orderId}/workflow")
    fun fetchNewerWorkflows(
        @Path("orderId") orderId: String?, @Query("since") newerThanId: Long? = null,
        @Query("limit") limit: Int = MuseAPI.kDefaultPageLimit
    ): Call<List<Workflow>>

}
