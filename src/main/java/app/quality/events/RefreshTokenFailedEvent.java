/*
 * Raw int code that LoginEventDispatcher maps and passes to onClientError.
 */
package app.quality.events;

public class RefreshTokenFailedEvent extends QualityEvent {
    public final int errorCode;

    public RefreshTokenFailedEvent(int errorCode) {
        this.errorCode = errorCode;
    }
}
