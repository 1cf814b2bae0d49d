/*
 * Carries the new EnumBase access token that LoginEventDispatcher delivers to
 * AuthSession.onSessionChanged.
 */
package app.quality.events;

import app.rtc.config.EnumBase;

public class RefreshTokenSuccessEvent extends QualityEvent{
    public final EnumBase accessToken;

    public RefreshTokenSuccessEvent(EnumBase accessToken) {
        this.accessToken = accessToken;
    }
}
