package submodules.huaban.common.auth;

import submodules.huaban.common.Models.HBError;

/**
 * Event signaling that an API request returned an error.
 */
public final class ApiErrorEvent {
    /**
     * Posted just before the interceptor throws IOException for a non-token error.
     */
    public final HBError error;

    ApiErrorEvent(HBError error) {
        this.error = error;
    }

}
