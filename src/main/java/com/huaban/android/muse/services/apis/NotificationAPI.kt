/*
 * Retrofit declarations for notifications, which reuse the chat models: groups arrive as Chatroom
 * items and entries as ChatMessage items. Push settings are read and written as a single
 * SectionOnOff object, and a push token is sent as a form field. Unlike ChatAPI, these Calls
 * declare non-null response types.
 */
package com.huaban.android.muse.services.apis

import com.google.gson.JsonObject
import com.huaban.android.muse.models.api.ChatMessage
import com.huaban.android.muse.models.api.Chatroom
import com.huaban.android.muse.models.api.SectionOnOff
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface NotificationAPI {

    @GET("notifications/")
    fun fetchAllNotificationGroups(): Call<List<Chatroom>>

    /**
     * A null max leaves that parameter out of the query.
     */
    @GET("notifications/{roomId}")
    fun fetchNotifications(@Path("roomId") roomId: Long,
                           @Query("max") max: Long?,
                           @Query("limit") limit: Int = MuseAPI.kDefaultPageLimit): Call<List<ChatMessage>>

    @GET("push_settings")
    fun fetchPushSettings(): Call<SectionOnOff>

    /**
     * The whole settings object goes as the body.
     */
    @PUT("push_settings")
    fun updatePushSettings(@Body settings: SectionOnOff): Call<SectionOnOff>

    /**
     * Pushes for the signed-in user reach the device with this registration id.
     */
    @FormUrlEncoded
    @POST("push_tokens")
    fun registerPushToken(@Field("registration_id") registrationId: String): Call<JsonObject>
}
