/*
 * Round-trips a Service through JSON with the shared Gson, so both directions use the same
 * settings.
 */
package com.huaban.android.muse.models.api

import com.huaban.android.muse.services.ApiClient

fun Service.toJsonString(): String = ApiClient.RetrofitProvider.gson().toJson(this)

fun String.toService(): Service {
    return ApiClient.RetrofitProvider.gson().fromJson(this, Service::class.java)
}
