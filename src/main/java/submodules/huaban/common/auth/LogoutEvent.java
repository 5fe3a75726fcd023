package submodules.huaban.common.auth;

/**
 * Event signaling that a logout has occurred.
 */
public final class LogoutEvent {
    /**
     * logout() always posts this with true after clearing state.
     */
    public final boolean loggedOut;

    LogoutEvent(boolean value) {
        this.loggedOut = value;
    }
}
