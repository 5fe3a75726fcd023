/*
 * Builds the Retrofit services the app calls: a shared OkHttpClient builder adds a Stetho network
 * interceptor, a host override and an interceptor that sets Authorization, Accept and User-Agent,
 * then inspects each response body for API errors. Authorization lives in one static field, set by
 * client() to a bearer token or a timestamped Basic credential. When a body reports an expired or
 * invalid access token, the interceptor refreshes it synchronously with the stored refresh token,
 * saves the result through AccountManager and resends the request; other API errors post
 * ApiErrorEvent and fail the call with IOException.
 */
package submodules.huaban.common.auth;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

import submodules.huaban.common.Models.Adapter.BoardTypeDeserializer;
import submodules.huaban.common.Models.Adapter.DirectMessageDeserializer;
import submodules.huaban.common.Models.Adapter.NotificationActionDeserializer;
import submodules.huaban.common.Models.Adapter.NotificationTypeDeserializer;
import submodules.huaban.common.Models.Enums.BoardPrivateType;
import submodules.huaban.common.Models.Enums.DirectMessageType;
import submodules.huaban.common.Models.Enums.NotificationAction;
import submodules.huaban.common.Models.Enums.NotificationType;
import submodules.huaban.common.Models.HBAccessToken;
import submodules.huaban.common.Models.HBError;

public class ApiClient {

    public static final String BASE_URL = "https://api.huaban.com/";

    /**
     * 防止刷token的过程中重复发请求
     */
    private static final Long REFRESH_COOLDOWN_MS = 1000L;

    /**
     * Read by buildBasicAuth at each call, so setClientCredentials only affects headers built
     * afterwards.
     */
    private static String CLIENT_ID = "YOUR_CLIENT_ID";
    private static String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    private static String userAgent = "unKnow";

    /**
     * Runs on each request builder after the default headers are set, so it can override them;
     * null skips it.
     */
    private static RequestCustomizer requestCustomizer;

    /**
     * When the system property muse.api.host (e.g. http://127.0.0.1:8080) is set, every request
     * goes to that scheme, host and port instead of the one in its URL. Declared before
     * clientBuilder, which adds it during static initialisation.
     */
    private static final Interceptor HOST_OVERRIDE = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // An unset property gives an empty string, which HttpUrl.parse turns into null,
            // leaving the request untouched; any value that is not an http or https URL does the
            // same.
            HttpUrl host = HttpUrl.parse(System.getProperty("muse.api.host", ""));
            if (host == null) {
                return chain.proceed(request);
            }
            // Only scheme, host and port are swapped; path, query, headers and body stay as they
            // were.
            HttpUrl url = request.url().newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build();
            return chain.proceed(request.newBuilder().url(url).build());
        }
    };

    /**
     * Used only to parse error bodies and refreshed tokens; the Retrofit converter gets its own
     * createGson() instance, so setGson does not change how service responses are parsed.
     */
    private static Gson gson = createGson();
    private static OkHttpClient.Builder clientBuilder = createClientBuilder();
    private static Retrofit.Builder retrofitBuilder = createRetrofitBuilder();
    /**
     * Computed once at class load with the credentials present then, and overwritten by client(),
     * by token-endpoint requests and after a successful refresh.
     */
    private static String authorization = buildBasicAuth();

    private static Long lastRefreshTime = 0L;

    /**
     * 设置clientId和client_secret
     */
    public static void setClientCredentials(String clientId,
                                            String clientSecret) {
        CLIENT_ID = clientId;
        CLIENT_SECRET = clientSecret;
    }

    public static void setUserAgent(String userAgent) {
        ApiClient.userAgent = userAgent;
    }

    /**
     * 设置真正发请求时的拦截器
     */
    public static void setRequestCustomizer(RequestCustomizer requestCustomizer) {
        ApiClient.requestCustomizer = requestCustomizer;
    }

    /**
     * 设置Retrofit的Builder对象
     */
    public static void setRetrofitBuilder(Retrofit.Builder builder) {
        // Stays in use only until a login or register flow calls resetRetrofitBuilder.
        ApiClient.retrofitBuilder = builder;
    }

    /**
     * 设置Gson实例
     */
    public static void setGson(Gson gson) {
        ApiClient.gson = gson;
    }

    /**
     * Reset the Retrofit builder to the library's default, ignoring any
     * customizations.
     */
    static void resetRetrofitBuilder() {
        // The new builder has the base URL, a Gson converter and an RxJava adapter that subscribes
        // on Schedulers.io(), but no client; createService adds one.
        retrofitBuilder = createRetrofitBuilder();
    }

    /**
     * 根据指定的interface创建对象
     */
    public static <S> S createService(Class<S> serviceClass) {
        // Services built before a login keep working, because the interceptor reads the static
        // authorization field at request time, not at creation.
        return retrofitBuilder.client(client()).build().create(serviceClass);
    }

    /**
     * The shared client with its interceptors; the app's own ApiClient sends through it too.
     */
    public static OkHttpClient client() {
        // The header is chosen per client creation: bearer when a token is stored, otherwise
        // client Basic auth. It lands in one static field, so the latest call decides the header
        // for every service.
        if (AccountManager.getInstance().getToken() != null) {
            authorization = "bearer " + AccountManager.getInstance().getToken().getAccessToken();
        } else {
            authorization = buildBasicAuth();
        }
        return clientBuilder.build();
    }

    /**
     * 使用HTTP Basic Auth的方式获取Header的Authorization
     */
    private static String buildBasicAuth() {
        String auth;
        // Whole seconds, placed both in the hashed secret and in clear in the credential, so the
        // header value changes every second.
        Long ts = System.currentTimeMillis() / 1000;
        String secret = CLIENT_SECRET + ts;

        String des_secret = ApiClient.md5(secret);

        // Example: with client id a, secret s and ts 100, the digest is md5 of s100 and the
        // credential is a:100: followed by those 32 hex digits, then Base64-encoded from
        // ISO-8859-1 bytes.
        auth = CLIENT_ID + ":" + ts + ":" + des_secret;

        try {
            auth = "Basic " + ByteString.of(auth.getBytes("ISO-8859-1")).base64();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            auth = "";
        }

        return auth;
    }

    /**
     * 给OkHttpClient添加拦截器
     */
    public static void addInterceptor(Interceptor interceptor) {
        // Clients built by later client() calls include it; clients built earlier do not.
        clientBuilder.addInterceptor(interceptor);
    }

    /**
     * 创建RetrofitBuilder
     */
    private static Retrofit.Builder createRetrofitBuilder() {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()));
    }

    /**
     * 创建OkHttpClient
     */
    private static OkHttpClient.Builder createClientBuilder() {
        // Among application interceptors the host override runs before the auth interceptor;
        // Stetho sits at the network level and sees the final request.
        return new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .addInterceptor(HOST_OVERRIDE)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        //系统刷新token时，重写Authorization
                        if (request.url().toString().contains("oauth/access_token")) {
                            // Stored in the shared field, so requests after this one also send
                            // this Basic value until client() or a refresh replaces it.
                            authorization = buildBasicAuth();
                        }
                        // header() replaces any Authorization or User-Agent the service set, while
                        // Accept is appended with addHeader.
                        Request.Builder builder = request.newBuilder()
                                .header("Authorization", authorization)
                                .addHeader("Accept", "application/json")
                                .header("User-Agent", userAgent)
                                .method(request.method(), request.body());

                        if (requestCustomizer != null) {
                            requestCustomizer.customize(builder);
                        }

                        Response response = chain.proceed(builder.build());

                        //根据自定义错误的返回进行重取token
                        String respString = response.body().string();
                        Response cloneResponse = response.newBuilder()
                                .body(ResponseBody.create(response.body().contentType(), respString))
                                .build();

                        HBError error = null;
                        // A body that is not valid JSON for HBError throws JsonSyntaxException,
                        // which is ignored, leaving error null and the response passed through.
                        try {
                            error = ApiClient.gson.fromJson(respString, HBError.class);
                        } catch (JsonSyntaxException ignored) {
                        }

                        // Counts as an error when err is non-zero or any of error, error
                        // description or msg is present; for example a body with err 0 and no
                        // messages passes through.
                        if (error != null && (error.getErr() != 0
                                || error.getError() != null
                                || error.getErrorDescription() != null
                                || error.getMsg() != null)) {
                            //access_token过期
                            if (respString.contains("Expired Access Token")
                                    || respString.contains("Invalid Access Token")) {
                                String refreshToken = null;
                                if (AccountManager.getInstance().getToken() != null) {
                                    refreshToken = AccountManager.getInstance().getToken().getRefreshToken();
                                }

                                // With no stored token or no refresh token, nothing is refreshed
                                // and the original error response is returned.
                                if (refreshToken != null) {
                                    // An attempt within the cooldown of the previous one skips the
                                    // refresh and returns the original error response.
                                    if (System.currentTimeMillis() - lastRefreshTime > REFRESH_COOLDOWN_MS) {
                                        // Recorded before sending, so a failed refresh still
                                        // starts the cooldown. The refresh goes out on a bare
                                        // client with only the host override, so this interceptor
                                        // does not run on it and cannot recurse.
                                        lastRefreshTime = System.currentTimeMillis();
                                        //创建token请求的request
                                        Request mRequest = new Request.Builder()
                                                .header("Authorization", buildBasicAuth())
                                                .url("https://api.huaban.com/oauth/access_token")
                                                .header("User-Agent", userAgent)
                                                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "grant_type=refresh_token&refresh_token=" + refreshToken))
                                                .build();
                                        //同步更新token
                                        Response mResponse = new OkHttpClient.Builder().addInterceptor(HOST_OVERRIDE).build().newCall(mRequest).execute();
                                        //若更新成功，保存新的token并重发请求
                                        HBAccessToken mToken = mResponse.code() == 200 ? getAccessToken(mResponse) : null;
                                        mResponse.close();
                                        if (mToken != null) {
                                            // The new token is saved and becomes the shared header
                                            // before the original request is resent down the
                                            // chain; the retried response is returned without
                                            // being checked again.
                                            AccountManager.getInstance().saveToken(mToken);
                                            authorization = "bearer " + mToken.getAccessToken();
                                            builder.header("Authorization", authorization);
                                            cloneResponse = chain.proceed(builder.build());
                                        } else {
                                            //若更新失败，发送事件
                                            EventBus.getDefault().post(new RefreshFailedEvent());
                                            // After both events the original error response is
                                            // still returned to the caller.
                                            EventBus.getDefault().post(new NeedLoginEvent());
                                        }
                                    }
                                }
                            } else {
                                //服务器返回错误信息
                                EventBus.getDefault().post(new ApiErrorEvent(error));
                                // Throwing from an interceptor fails the call, which the RxJava
                                // adapter delivers as onError; the event is posted first so
                                // listeners receive the parsed error.
                                throw new IOException("Request failed");
                            }
                        }

                        return cloneResponse;
                    }
                });
    }

    //工具方法，将Response转为HBAccessToken对象
    private static HBAccessToken getAccessToken(Response mResponse) {
        // Returns null when the body is not valid token JSON; the error is logged, not thrown.
        HBAccessToken accessToken = null;
        try {
            accessToken = gson.fromJson(mResponse.body().string(), HBAccessToken.class);
        } catch (Exception e) {
            Log.e("refresh token error", e.toString());
        }
        return accessToken;
    }

    /**
     * Registers the four enum deserializers so integer codes in responses become constants,
     * unknown codes becoming null.
     */
    private static Gson createGson() {
        GsonBuilder gson = new GsonBuilder();
        gson.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);//下划线风格
        gson.registerTypeAdapter(BoardPrivateType.class, new BoardTypeDeserializer());
        gson.registerTypeAdapter(DirectMessageType.class, new DirectMessageDeserializer());
        gson.registerTypeAdapter(NotificationAction.class, new NotificationActionDeserializer());
        gson.registerTypeAdapter(NotificationType.class, new NotificationTypeDeserializer());
        return gson.create();
    }

    public interface RequestCustomizer {
        void customize(Request.Builder builder);
    }

    /**
     * 对上传参数 md5
     */
    public static String md5(String string) {
        byte[] hash;
        // Null or empty input returns an empty string instead of a digest.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // Pads bytes below 0x10 with a leading zero so each byte gives two hex digits, for
            // example 0x0a becomes 0a rather than a, making the result 32 characters.
            if ((b & 0xFF) < 0x10){
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }
}
