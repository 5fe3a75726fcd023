package submodules.huaban.common.auth;

/**
 * Event signaling that an access token refresh has failed.
 */
public class RefreshFailedEvent {
}
