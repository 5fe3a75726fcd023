package com.huaban.android.muse.services.apis

import com.huaban.android.muse.models.api.Transfer
import com.huaban.android.muse.models.api.Wallet
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface WalletAPI {

    @GET("wallet")
    fun walletInfo(): Call<Wallet>

    /**
     * The amount and each entry of the account map are sent as URL query parameters, not as a
     * request body.
     */
    @POST("wallet")
    fun walletTransfer(
        @Query("money") amount: Double,
        @QueryMap account: Map<String, String>
    ): Call<Any>

    @GET("wallet/history")
    fun walletHistory(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = MuseAPI.kDefaultPageLimit
    ): Call<List<Transfer>>

}
