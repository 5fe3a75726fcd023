/*
 * Wraps Retrofit's Callback in one lambda. A failure passes the throwable and a null response, and
 * any response, including HTTP error codes, passes a null throwable. Both cases also pass the
 * call.
 */
package com.huaban.android.muse.extensions

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

fun <T> Call<T>.enqueueWithBlock(block: (Throwable?, Response<T>?, Call<T>?) -> Unit) {
    enqueue(object : Callback<T> {
        override fun onFailure(call: Call<T>?, throwable: Throwable?) {
            block(throwable, null, call)
        }

        override fun onResponse(call: Call<T>?, response: Response<T>?) {
            block(null, response, call)
        }
    })
}
