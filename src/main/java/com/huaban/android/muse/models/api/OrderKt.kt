/*
 * Order helpers that pick the counterpart user, round-trip an order through JSON with the shared
 * Gson, and test for terminal status codes.
 */
package com.huaban.android.muse.models.api

import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.extensions.getCurrentHBUser

fun Order.displayUser(): User {
    val me = getCurrentHBUser()?.userId
    return if (me != null) {
        if (this.sellerId == me) {
            this.buyer
        } else {
            this.seller
        }

    } else {
        this.seller
    }
}

fun Order.toJsonString(): String {
    return ApiClient.RetrofitProvider.gson().toJson(this)
}

/**
 * Any status outside these six codes returns false.
 */
fun Order.isTerminated(): Boolean {
    return  this.status == 5 ||
            this.status == 6 ||
            this.status == 7 ||
            this.status == 65 ||
            this.status == 66 ||
            this.status == 67
}

fun String.jsonToOrder(): Order {
    return ApiClient.RetrofitProvider.gson().fromJson(this, Order::class.java)
}
