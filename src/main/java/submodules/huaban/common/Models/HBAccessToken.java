package submodules.huaban.common.Models;

/**
 * OAuth token pair returned by oauth/access_token and signup.
 */
public class HBAccessToken {
    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
