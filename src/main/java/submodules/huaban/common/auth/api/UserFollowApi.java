/*
 * Follows or unfollows a user and pages the user's followers and followees. The follow calls
 * ignore the response shape and read it as Object.
 */
package submodules.huaban.common.auth.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import submodules.huaban.common.Models.HBUserResult;

/**
 * 关注相关API
 */
public interface UserFollowApi {

    @POST("users/{userId}/follow")
    Call<Object> followUser(@Path("userId") long userId);

    @POST("users/{userId}/unfollow")
    Call<Object> unfollowUser(@Path("userId") long userId);

    /**
     * limit comes before max, and both are boxed, so either one is omitted when null; getFollowing
     * takes the same pair.
     */
    @GET("users/{userId}/followers")
    Call<HBUserResult> getFollowers(
            @Path("userId") long userId,
            @Query("limit") Integer limit,
            @Query("max") Long max
    );

    @GET("users/{userId}/following")
    Call<HBUserResult> getFollowing(
            @Path("userId") long userId,
            @Query("limit") Integer limit,
            @Query("max") Long max
    );
}
