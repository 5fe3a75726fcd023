package submodules.huaban.common.auth;

/**
 * Event signaling that the session is gone (the token refresh failed) and the user must log in
 * again.
 */
public final class NeedLoginEvent {
}
