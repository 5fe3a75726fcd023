package com.huaban.android.muse.services.apis

import com.google.gson.JsonObject
import com.huaban.android.muse.models.OrderInfo
import com.huaban.android.muse.models.api.Order
import com.huaban.android.muse.models.api.OrderConfirm
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface OrderAPI {

    @POST("orders")
    fun createOrder(@Body order: Order): Call<Order>

    /**
     * type is sold or bought; state is a workspace tab: doing, done, closed, or waiting (the
     * orders on which the user has an action to take).
     */
    @GET("orders")
    fun getOrders(@Query("type") type: String?, @Query("state") state: String,
                  @Query("page") page: Int = 1, @Query("limit") limit: Int = MuseAPI.kDefaultPageLimit): Call<List<Order>>

    @GET("orders/{orderId}")
    fun getOrder(@Path("orderId") orderId: String): Call<Order>

    @PUT("orders/{orderId}")
    fun updateOrder(@Path("orderId") orderId: String, @Body order: Order): Call<Order>

    @POST("orders/{orderId}/confirm")
    fun confirmOrder(@Path("orderId") orderId: String, @Body confirm: OrderConfirm): Call<Order>

    /**
     * The server signs the order string; the signature comes back under "result".
     */
    @POST("alipay/sign")
    fun alipayOrder(@Body info: OrderInfo): Call<JsonObject>

    @POST("llpay/sign")
    fun lianlianOrder(@Body info: OrderInfo): Call<JsonObject>
}
