/*
 * Turns a Workflow into JSON text and back, both through ApiClient's shared Gson.
 */
package com.huaban.android.muse.models.api

import com.huaban.android.muse.services.ApiClient

fun Workflow.toJsonString(): String = ApiClient.RetrofitProvider.gson.toJson(this)

fun String.jsonToWorkflow(): Workflow = ApiClient.RetrofitProvider.gson.fromJson(this, Workflow::class.java)
