/*
 * Declares the account endpoints for Retrofit to implement: OAuth token requests, profile
 * settings, phone binding with captcha checks, sign-up, password reset and social account linking.
 * Call methods return a request that the caller runs with execute or enqueue. Observable methods
 * need an RxJava 1 call adapter registered on the Retrofit instance. Relative paths resolve
 * against that instance's base URL, while paths written as full URLs ignore it. Form-encoded
 * methods send their @Field values as the request body, and Retrofit leaves out any field passed
 * as null.
 */
package submodules.huaban.common.auth.api;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

import submodules.huaban.common.Models.HBAccessToken;
import submodules.huaban.common.Models.HBUser;
import submodules.huaban.common.Models.HBUserResult;

/**
 * 用户相关API
 */
public interface AccountApi {

    /**
     * Interface fields are implicitly public static final. The annotations below repeat this
     * literal rather than referencing it, so changing this value does not change any request path.
     */
    String accessTokenPath = "oauth/access_token";

    /**
     * The full URL bypasses the base URL. The user is whoever the request's credentials identify,
     * so the method takes no id.
     */
    @GET("https://api.picboard.example/users/me")
    Observable<HBUser> getCurrentUser();

    @GET("https://api.picboard.example/users/{userId}")
    Call<HBUser> getUser(@Path("userId") long userId);

    /**
     * Username and password go in the form body to the token path. The caller chooses grant_type,
     * which is passed through as given.
     */
    @FormUrlEncoded
    @POST("oauth/access_token")
    Observable<HBAccessToken> loginWithPassword(
            @Field("username") String username,
            @Field("password") String password,
            @Field("grant_type") String grantType
    );

    /**
     * Password grant for an account of another source; AccountManager.loginWithAccount sends its
     * arguments in this order.
     */
    @FormUrlEncoded
    @POST("oauth/access_token")
    Observable<HBAccessToken> loginWithAccount(
            @Field("auth_code") String authCode,
            @Field("auth_source") String authSource,
            @Field("auth_type") String authType,
            @Field("password") String password,
            @Field("grant_type") String grantType
    );

    /**
     * This is the third token request on the same path. It differs from the other two only in the
     * form fields it sends, so the server must tell the grants apart by field set and grant_type.
     */
    @FormUrlEncoded
    @POST("oauth/access_token")
    Observable<HBAccessToken> loginWithSocial(
            @Field("uid") String uid,
            @Field("token") String token,
            @Field("service") String service,
            @Field("expires_in") String expiresIn,
            @Field("grant_type") String grantType
    );

    /**
     * grant_type is fixed in the query string while the refresh token travels in the form body.
     * The method returns a Call so it can be run synchronously, for example with execute.
     */
    @FormUrlEncoded
    @POST("oauth/access_token?grant_type=refresh_token")
    Call<HBAccessToken> refreshToken(@Field("refresh_token") String refreshToken);

    /**
     * All seven fields post to one settings URL. Because a null field is dropped, a caller can
     * pass null for any value it does not want to send.
     */
    @FormUrlEncoded
    @POST("https://api.picboard.example/settings/")
    Call<JsonObject> updateProfile(
            @Field("user[username]") String username,
            @Field("profile[location]") String location,
            @Field("profile[sex]") String sex,
            @Field("profile[birthday]") String birthday,
            @Field("profile[job]") String job,
            @Field("profile[url]") String url,
            @Field("profile[about]") String about
    );

    /**
     * The avatar id is boxed, so null sends a form with no user[avatar] entry.
     */
    @FormUrlEncoded
    @POST("https://api.picboard.example/settings/")
    Call<JsonObject> updateAvatar(@Field("user[avatar]") Long avatarId);

    @FormUrlEncoded
    @POST("https://api.picboard.example/settings/")
    Call<JsonObject> updateUsername(@Field("user[username]") String name);

    @FormUrlEncoded
    @POST("https://api.picboard.example/settings/")
    Call<JsonObject> updateLocation(@Field("profile[location]") String location);

    @FormUrlEncoded
    @POST("https://api.picboard.example/settings/")
    Call<JsonObject> updateAbout(@Field("profile[about]") String about);

    /**
     * Pages likers with max and limit. A null max is omitted from the query, while limit is
     * primitive and is always sent.
     */
    @GET("pins/{pinId}/likes")
    Call<HBUserResult> getPinLikers(
            @Path("pinId") long pinId,
            @Query("max") Long max,
            @Query("limit") int limit
    );

    /**
     * The phone number goes in the form body. The query parameter fixed in the URL is sent
     * unchanged with every call.
     */
    @FormUrlEncoded
    @POST("https://api.picboard.example/captcha?resaon=androidAppBind")
    Call<JSONObject> requestBindCaptcha(@Field("tel") String phone);

    /**
     * Binding needs the same phone number that received the captcha, plus the password and the
     * captcha code.
     */
    @FormUrlEncoded
    @POST("https://api.picboard.example/bind")
    Call<JSONObject> bindPhone(
            @Field("tel") String phone,
            @Field("password") String password,
            @Field("captcha") String captcha
    );

    /**
     * This call validates a phone and captcha pair without binding the phone to anything.
     */
    @FormUrlEncoded
    @POST("https://api.picboard.example/check/captcha/")
    Call<JSONObject> checkCaptcha(
            @Field("tel") String phone,
            @Field("captcha") String captcha
    );

    /**
     * Rebinding needs two captcha codes: one for the current number and one for the new number.
     */
    @FormUrlEncoded
    @POST("https://api.picboard.example/rebind")
    Call<JSONObject> rebindPhone(
            @Field("tel") String phone,
            @Field("captcha") String captcha,
            @Field("new_tel") String newPhone,
            @Field("new_captcha") String newCaptcha
    );

    /**
     * grant_type=password sits in the query string, and the response is a token. A successful
     * sign-up therefore yields the same HBAccessToken type as the password login.
     */
    @FormUrlEncoded
    @POST("signup?grant_type=password")
    Observable<HBAccessToken> signUp(
            @Field("tel") String phone,
            @Field("username") String username,
            @Field("password") String password,
            @Field("password_confirm") String passwordConfirm,
            @Field("captcha") String captcha
    );

    /**
     * Only the email address is sent. The reply is parsed as an org.json JSONObject, not a Gson
     * JsonObject.
     */
    @FormUrlEncoded
    @POST("https://api.picboard.example/password/reset/email/")
    Call<JSONObject> requestPasswordResetEmail(@Field("email") String email);

    /**
     * Both password entries are sent, together with the phone number and the captcha that
     * authorize the reset.
     */
    @FormUrlEncoded
    @POST("https://api.picboard.example/password/reset/")
    Call<JSONObject> resetPassword(
            @Field("password1") String password1,
            @Field("password2") String password2,
            @Field("tel") String phone,
            @Field("captcha") String captcha
    );

    /**
     * This method is not form-encoded and has no fields, so the POST carries only the service path
     * segment. A null service makes Retrofit reject the request when it is built.
     */
    @POST("https://api.picboard.example/unbind/{service}/")
    Call<JSONObject> unbindSocialAccount(@Path("service") String service);

    /**
     * The service name fills the path, and the social token and uid go in the form body.
     */
    @FormUrlEncoded
    @POST("https://api.picboard.example/bind/{service}/")
    Call<JSONObject> bindSocialAccount(
            @Path("service") String service,
            @Field("social_token") String token,
            @Field("uid") String uid
    );

    /**
     * Sends the same four fields to the same URL as rebindPhone.
     */
    @FormUrlEncoded
    @POST("https://api.picboard.example/rebind")
    Call<JSONObject> rebindPhoneCall(
            @Field("tel") String phone,
            @Field("captcha") String captcha,
            @Field("new_tel") String newPhone,
            @Field("new_captcha") String newCaptcha
    );
}
