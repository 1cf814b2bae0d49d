/*
 * Callbacks through which the client reports authentication outcomes. Failures carry a LoginError,
 * and successes and refreshes carry EnumBase auth parameters.
 */
package app.rtc.config;

/**
 * Login listener of the client: results of the logins, of the token refresh and of the one-time
 * key request.
 */
public interface AuthSession {

    void onLoginSuccess(String displayName, EnumBase authParams);

    void onLoginFailed(LoginError reason);

    /**
     * The access token could not be refreshed.
     */
    void onClientError(LoginError reason);

    /**
     * The access token was refreshed.
     */
    void onSessionChanged(EnumBase authParams);

    void onOneTimeKeyReady(String key);
}
