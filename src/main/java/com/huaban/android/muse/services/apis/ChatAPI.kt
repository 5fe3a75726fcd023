/*
 * Retrofit declarations for listing chat rooms and paging one room's chat log backward or forward;
 * each method returns an unexecuted Call whose page limit defaults to the shared MuseAPI constant.
 */
package com.huaban.android.muse.services.apis

import com.huaban.android.muse.models.api.ChatMessage
import com.huaban.android.muse.models.api.Chatroom
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ChatAPI {

    @GET("chatrooms/")
    fun fetchChatrooms(@Query("page") page: Int = 1, @Query("limit") limit: Int = MuseAPI.kDefaultPageLimit): Call<List<Chatroom>?>

    /**
     * A null maxMessageId leaves the max parameter out of the query, since Retrofit skips null
     * query values.
     */
    @GET("chatrooms/{chatroomId}/chatlog")
    fun fetchOlderChatlog(@Path("chatroomId") chatroomId: Long,
                          @Query("max") maxMessageId: Long?,
                          @Query("limit") limit: Int = MuseAPI.kDefaultPageLimit): Call<List<ChatMessage>?>

    /**
     * sinceMessageId is non-null, so since is always sent.
     */
    @GET("chatrooms/{chatroomId}/chatlog")
    fun fetchNewerChatlog(@Path("chatroomId") chatroomId: Long,
                          @Query("since") sinceMessageId: Long,
                          @Query("limit") limit: Int = MuseAPI.kDefaultPageLimit): Call<List<ChatMessage>?>
}
