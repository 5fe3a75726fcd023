/*
 * Parses a JSON string into a User with the shared Gson instance.
 */
package com.huaban.android.muse.models.api

import com.huaban.android.muse.services.ApiClient

fun String.toUser(): User {
    return ApiClient.RetrofitProvider.gson().fromJson(this, User::class.java)
}
