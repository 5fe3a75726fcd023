/*
 * Retrofit declarations for user profiles, boards, collected and offered services, board creations
 * and designer lists; the relative paths resolve against the base URL of whichever Retrofit
 * creates the interface. Most list calls page by page number, and Kotlin callers can leave page
 * and limit at 1 and MuseAPI.kDefaultPageLimit, while getCreations pages by a max cursor instead.
 * Nothing is sent until the returned Call is executed or enqueued.
 */
package com.huaban.android.muse.services.apis

import com.huaban.android.muse.models.api.Board
import com.huaban.android.muse.models.api.Creation
import com.huaban.android.muse.models.api.Service
import com.huaban.android.muse.models.api.User
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface UserAPI {

    @GET("users/{userId}")
    fun getUser(@Path("userId") userId: Long): Call<User>

    /**
     * The nullable list type lets the body parse to null, so callers must handle null as well as
     * an empty list.
     */
    @GET("users/{userId}/boards")
    fun getUserBoards(@Path("userId") userId: Long,
                      @Query("page") page: Int = 1,
                      @Query("limit") limit: Int = MuseAPI.kDefaultPageLimit): Call<List<Board>?>

    /**
     * The services the user collected.
     */
    @GET("users/{userId}/collections")
    fun getServices(@Path("userId") userId: Long,
                    @Query("page") page: Int = 1,
                    @Query("limit") limit: Int = MuseAPI.kDefaultPageLimit): Call<List<Service>>

    /**
     * Same paging as getServices, but the path is the user's own services rather than the
     * collections; both parse into Service.
     */
    @GET("users/{userId}/services")
    fun getUserServices(@Path("userId") userId: Long,
                        @Query("page") page: Int = 1,
                        @Query("limit") limit: Int = MuseAPI.kDefaultPageLimit): Call<List<Service>>

    /**
     * A null max asks for the newest page; otherwise the page ends below that pin id.
     */
    @GET("users/{userId}/boards/{boardId}/creations")
    fun getCreations(@Path("userId") userId: Long,
                     @Path("boardId") boardId: Long,
                     @Query("max") max: Long?,
                     @Query("limit") limit: Int = MuseAPI.kDefaultPageLimit): Call<List<Creation>>

    /**
     * Takes no user id; pages through designers/recommends like the other lists.
     */
    @GET("designers/recommends")
    fun getDesigners(@Query("page") page: Int = 1,
                     @Query("limit") limit: Int = MuseAPI.kDefaultPageLimit): Call<List<User>>

    /**
     * Filters left null are left out of the query string.
     */
    @GET("designers")
    fun searchDesigners(@Query("major") major: String?,
                        @Query("sort") sort: String?,
                        @Query("order") order: String?,
                        @Query("q") keyword: String?,
                        @Query("city") city: String?,
                        @Query("page") page: Int = 1,
                        @Query("limit") limit: Int = MuseAPI.kDefaultPageLimit): Call<List<User>>
}
