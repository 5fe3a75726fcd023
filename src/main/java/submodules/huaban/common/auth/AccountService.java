package submodules.huaban.common.auth;

import rx.Observable;

import submodules.huaban.common.Models.HBAccessToken;
import submodules.huaban.common.Models.HBUser;

/**
 * Account session contract. Each login path ends by saving a token and the current user. The other
 * methods read that saved state or clear it.
 */
interface AccountService {

    /**
     * Performs the password flow to obtain an access token, saves it, then
     * loads and saves the current user.
     */
    Observable<HBUser> login(String email, String password);

    /**
     * ** 登陆 ** grant_type password
     */
    Observable<HBUser> loginWithAccount(String auth_type, String auth_code, String auth_source, String password);

    /**
     * Registers an account, saves the returned access token, then loads and
     * saves the current user.
     */
    Observable<HBUser> register(String username, String email, String password, String cellphone, String vcode);

    /**
     * Saves the given access token, then loads and saves the current user.
     */
    Observable<HBUser> loginWithToken(HBAccessToken token);

    /**
     * Erase stored credentials for a user.
     */
    void logout();

    /**
     * 持久化当前的user信息
     */
    void saveUser(HBUser user);

    /**
     * 获取当前用户的access_token信息
     */
    HBAccessToken getToken();

    /**
     * 持久化当前的access_token信息
     */
    void saveToken(HBAccessToken accessToken);

    /**
     * 获取当前用户的基本信息
     */
    HBUser getUser();

    /**
     * 获取当前用户的登录状态
     */
    boolean isLoggedIn();
}
