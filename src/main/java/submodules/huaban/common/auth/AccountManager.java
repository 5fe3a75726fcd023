/*
 * Keeps the signed-in account: a lazily created singleton stores the access token and user as
 * snake_case JSON in encrypted SharedPreferences, caches both in memory, and posts login and
 * logout events. The login, account-login and register flows get a token through ApiClient, store
 * it, then fetch and store the current user; storing comes first because ApiClient.client() picks
 * the Authorization header from the stored token when each service is created. init(Context) must
 * run before the first getInstance, since the device id and the encrypted store both need the
 * context.
 */
package submodules.huaban.common.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.securepreferences.SecurePreferences;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import submodules.huaban.common.Models.HBAccessToken;
import submodules.huaban.common.Models.HBUser;
import submodules.huaban.common.auth.api.AccountApi;

public class AccountManager implements AccountService {
    private static AccountManager instance;

    /**
     * Only the first call opens the encrypted store keyed by the device id and builds the shared
     * GsonBuilder; a failure while opening the store is only printed.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
            try {
                // The device id's bytes are Base64-encoded, that result is Base64-encoded again by
                // ByteString and used as the store's password, with pre-file as the preferences
                // file name.
                byte[] key = Base64.encode(getDeviceId().getBytes(), Base64.DEFAULT);
                prefs = new SecurePreferences(context, ByteString.of(key).base64(), "pre-file");
            } catch (Exception e) {
                e.printStackTrace();
            }

            gson = new GsonBuilder();
            gson.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        }
        return instance;
    }

    /**
     * Reads Build.SERIAL by reflection and falls back to the secure ANDROID_ID when the serial is
     * empty or the lookup throws, so the stored values are tied to this device id.
     */
    private static String getDeviceId() {
        String serial;
        try {
            serial = (String) Build.class.getField("SERIAL").get(null);
            if (TextUtils.isEmpty(serial)) {
                serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return serial;
    }

    /**
     * Keys for the token and user JSON; logout removes both.
     */
    private static final String TOKEN_KEY = "kToken";
    private static final String USER_KEY = "kUserLogin";

    private static SharedPreferences prefs;
    /**
     * Each read or write calls create() on this builder, so the JSON is written with snake_case
     * keys and read back under the same policy.
     */
    private static GsonBuilder gson;
    /**
     * Null means not loaded yet or logged out; the getters then try the store.
     */
    private HBAccessToken token;
    private HBUser user;

    private static Context context;

    public static void init(Context context) {
        AccountManager.context = context;
    }

    /**
     * commit blocks until the write is done, unlike the apply used for the user.
     */
    private void persistToken(HBAccessToken token) {
        this.token = token;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(TOKEN_KEY, gson.create().toJson(token));
        editor.commit();
    }

    @Override
    public HBAccessToken getToken() {
        // Loads lazily: a missing key leaves the cache null, and unparseable JSON returns null
        // without caching, so each later call parses again.
        if (this.token == null) {
            String tokenJson = prefs.getString(TOKEN_KEY, null);
            if (tokenJson == null) {
                this.token = null;
            } else {
                try {
                    this.token = gson.create().fromJson(tokenJson, HBAccessToken.class);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return this.token;
    }

    /**
     * Resets the Retrofit builder so custom settings are dropped, requests a token with the
     * password grant, stores it, fetches the current user, then on the main thread saves the user
     * and posts LoginEvent.
     */
    @Override
    public Observable<HBUser> login(String username, String password) {
        ApiClient.resetRetrofitBuilder();
        return ApiClient.createService(AccountApi.class)
                .loginWithPassword(username,
                        password,
                        "password")
                .flatMap(new Func1<HBAccessToken, Observable<HBUser>>() {
                    public Observable<HBUser> call(HBAccessToken token) {
                        return persistAndLoadUser(token);
                    }

                    public Observable<HBUser> persistAndLoadUser(HBAccessToken token) {
                        getInstance().persistToken(token);
                        return ApiClient.createService(AccountApi.class).getCurrentUser();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<HBUser, HBUser>() {
                    // Runs after observeOn, so setUser and the LoginEvent post happen on the
                    // Android main thread.
                    @Override
                    public HBUser call(HBUser huabanUser) {
                        return saveUserAndNotify(huabanUser);
                    }

                    public HBUser saveUserAndNotify(HBUser user) {
                        setUser(user);
                        EventBus.getDefault().post(new LoginEvent(true));
                        return user;
                    }
                });
    }

    /**
     * Same chain as login; the token request takes auth_code, auth_source, auth_type and password
     * in that order, which differs from this method's parameter order.
     */
    @Override
    public Observable<HBUser> loginWithAccount(String auth_type, String auth_code, String auth_source, String password) {
        ApiClient.resetRetrofitBuilder();
        return ApiClient.createService(AccountApi.class)
                .loginWithAccount(
                        auth_code,
                        auth_source,
                        auth_type,
                        password,
                        "password")
                .flatMap(new Func1<HBAccessToken, Observable<HBUser>>() {
                    public Observable<HBUser> call(HBAccessToken token) {
                        return persistAndLoadUser(token);
                    }

                    public Observable<HBUser> persistAndLoadUser(HBAccessToken token) {
                        getInstance().persistToken(token);
                        return ApiClient.createService(AccountApi.class).getCurrentUser();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<HBUser, HBUser>() {
                    @Override
                    public HBUser call(HBUser huabanUser) {
                        return saveUserAndNotify(huabanUser);
                    }

                    public HBUser saveUserAndNotify(HBUser user) {
                        setUser(user);
                        EventBus.getDefault().post(new LoginEvent(true));
                        return user;
                    }
                });
    }

    /**
     * Stores the given token before createService so the new client sends it as a bearer header.
     * With no observeOn here, saving the user and posting LoginEvent run on the I/O scheduler that
     * ApiClient's call adapter subscribes on.
     */
    @Override
    public Observable<HBUser> loginWithToken(HBAccessToken accessToken) {
        ApiClient.resetRetrofitBuilder();
        saveToken(accessToken);
        return ApiClient.createService(AccountApi.class)
                .getCurrentUser()
                .map(new Func1<HBUser, HBUser>() {
                    @Override
                    public HBUser call(HBUser huabanUser) {
                        return saveUserAndNotify(huabanUser);
                    }

                    public HBUser saveUserAndNotify(HBUser user) {
                        setUser(user);
                        EventBus.getDefault().post(new LoginEvent(true));
                        return user;
                    }
                });
    }

    /**
     * ** 注册 **
     *
     * @param email    邮箱
     * @param cellphone    手机号
     * @param username 昵称
     * @param password 密码
     * @param captcha  验证码
     */
    @Override
    public Observable<HBUser> register(final String username,
                                       final String email,
                                       String password,
                                       String cellphone,
                                       String captcha) {
        // Signs up with the cellphone, username, password and captcha, then follows the same
        // store-token, load-user, save-and-notify chain as login, without switching to the main
        // thread.
        ApiClient.resetRetrofitBuilder();
        return ApiClient.createService(AccountApi.class)
                .signUp(cellphone,
                        username,
                        password,
                        password,
                        captcha)
                .flatMap(new Func1<HBAccessToken, Observable<HBUser>>() {
                    public Observable<HBUser> call(HBAccessToken token) {
                        return persistAndLoadUser(token);
                    }

                    public Observable<HBUser> persistAndLoadUser(HBAccessToken token) {
                        getInstance().persistToken(token);
                        return ApiClient.createService(AccountApi.class).getCurrentUser();
                    }
                })
                .map(new Func1<HBUser, HBUser>() {
                    @Override
                    public HBUser call(HBUser huabanUser) {
                        return saveUserAndNotify(huabanUser);
                    }

                    public HBUser saveUserAndNotify(HBUser user) {
                        setUser(user);
                        EventBus.getDefault().post(new LoginEvent(true));
                        return user;
                    }
                });
    }

    @Override
    public void logout() {
        // Removes both keys with a synchronous commit and clears the caches, so the getters then
        // read an empty store and isLoggedIn turns false before LogoutEvent is posted.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(TOKEN_KEY);
        editor.remove(USER_KEY);
        editor.commit();
        token = null;
        user = null;
        EventBus.getDefault().post(new LogoutEvent(true));

    }

    /**
     * apply returns before the write reaches disk; getUser serves the cached copy in the meantime.
     */
    public void setUser(HBUser user) {
        this.user = user;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_KEY, gson.create().toJson(user));
        editor.apply();
    }

    @Override
    public HBUser getUser() {
        // Same lazy load as getToken, except that a parse failure is printed and the still-null
        // cache is returned.
        if (user == null) {
            String userJson = prefs.getString(USER_KEY, null);
            if (userJson == null) {
                this.user = null;
            } else {
                try {
                    this.user = gson.create().fromJson(userJson, HBUser.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return this.user;
    }

    @Override
    public boolean isLoggedIn() {
        // Needs both a token and a user, so a stored token without a user counts as logged out.
        return getToken() != null && getUser() != null;
    }

    @Override
    public void saveUser(HBUser user) {
        setUser(user);
    }

    @Override
    public void saveToken(HBAccessToken token) {
        persistToken(token);
    }
}
