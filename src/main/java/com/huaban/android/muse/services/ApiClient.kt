/*
 * Holds one Gson and builds Retrofit services with it; the outer object's members only forward to
 * RetrofitProvider, so both call paths share the same Gson and base URL. Gson maps camelCase
 * fields to snake_case JSON names, e.g. createdAt to created_at, and reads MSLong and MSString
 * through their own adapters. Each create builds a fresh Retrofit and reads the host again, so a
 * host set before that call, as the test application does, applies to the services made after it.
 */
package com.huaban.android.muse.services

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.huaban.android.muse.models.api.MSLong
import com.huaban.android.muse.models.api.MSLongTypeDeserializer
import com.huaban.android.muse.models.api.MSString
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit services for the app's own API at <host>/api/v1/. The host is the system property
 * muse.api.host when it is set. Requests go through the auth module's client, which adds the
 * user's token and refreshes it.
 */
object ApiClient {

    object RetrofitProvider {
        /**
         * Built once, on first use of RetrofitProvider; the Retrofit converter and the Workflow
         * JSON helpers both use this instance.
         */
        val gson: Gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(MSLong::class.java, MSLongTypeDeserializer())
                .registerTypeAdapter(MSString::class.java, object : TypeAdapter<MSString>() {
                    // nullSafe below wraps this adapter, so a null MSString is written as JSON
                    // null without reaching write, and a JSON null reads back as null.
                    override fun write(writer: JsonWriter, item: MSString) {
                        writer.value(item.value)
                    }

                    override fun read(reader: JsonReader) = MSString(reader.nextString())
                }.nullSafe())
                .create()

        fun gson() = gson

        fun getBaseUrl() = System.getProperty("muse.api.host", "https://app.example") + "/api/v1/"

        fun <T> create(service: Class<T>): T = Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(submodules.huaban.common.auth.ApiClient.client())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service)

        fun <T> createService(service: Class<T>) = create(service)
    }

    val gson get() = RetrofitProvider.gson

    fun <T> create(service: Class<T>) = RetrofitProvider.create(service)

    fun <T> createService(service: Class<T>) = RetrofitProvider.create(service)

    fun baseUrl() = RetrofitProvider.getBaseUrl()
}
