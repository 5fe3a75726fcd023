package submodules.huaban.common.auth;

/**
 * Event signaling that a login has occurred.
 */
public final class LoginEvent {
    /**
     * Every login path in AccountManager posts this with true.
     */
    public final boolean loggedIn;

    LoginEvent(boolean value) {
        this.loggedIn = value;
    }
}
