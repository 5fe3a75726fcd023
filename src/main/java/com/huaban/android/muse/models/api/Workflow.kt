package com.huaban.android.muse.models.api

import com.huaban.android.muse.network.ServiceGenerator

/**
 * Serializes with the same shared GSON instance that jsonToWorkflow reads with, so field names
 * round-trip.
 */
fun Workflow.toJsonString(): String = ServiceGenerator.GSON.toJson(this)

fun String.jsonToWorkflow(): Workflow = ServiceGenerator.GSON.fromJson(this, Workflow::class.java)
