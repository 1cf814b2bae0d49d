/*
 * Holds the raw int code that LoginEventDispatcher maps to LoginError.
 */
package app.quality.events;

public class LoginFailedEvent extends QualityEvent{
    public final int errorCode;

    public LoginFailedEvent(int errorCode) {
        this.errorCode = errorCode;
    }
}
