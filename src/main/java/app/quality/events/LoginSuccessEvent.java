/*
 * Immutable event with the user id and EnumBase access token passed to AuthSession.onLoginSuccess
 * on delivery.
 */
package app.quality.events;

import app.rtc.config.EnumBase;

public class LoginSuccessEvent extends QualityEvent{
    public final String userId;
    public final EnumBase accessToken;

    public LoginSuccessEvent(String userId, EnumBase accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }
}
