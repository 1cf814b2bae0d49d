/*
 * Queues login and token events and hands them, in queue order, to one AuthSession listener.
 * Producers add events to pendingEvents and then call scheduleEvents, which runs drainEvents on
 * the executor; drainEvents can also be called directly on the current thread. Each polled event
 * is matched by its type to one AuthSession callback, and integer error codes are first translated
 * to LoginError by toErrorCode. Events of any other type are polled and dropped. The listener must
 * be set before a drain reaches a matching event, or the call on it throws NullPointerException.
 */
package app.quality.events;

import app.quality.ExecutorProvider;
import app.rtc.Logger;
import app.rtc.config.AuthSession;
import app.rtc.config.LoginError;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * Maps queued login and token events to AuthSession callbacks.
 */
public class LoginEventDispatcher {
    /**
     * Thread-safe FIFO shared by the posting threads and the drain loop; events stay here until a
     * drain polls them.
     */
    public ConcurrentLinkedQueue<QualityEvent> pendingEvents = new ConcurrentLinkedQueue<>();
    /**
     * Executor on which the queued events are delivered
     */
    public Executor executor = ExecutorProvider.DEFAULT;
    /**
     * Receives every callback from drainEvents; it is read as each event is handled, so replacing
     * it mid-drain redirects only later events.
     */
    public AuthSession listener;

    /**
     * Maps a numeric server code to LoginError; for example 701 gives TOKEN_EXPIRED, and any
     * unlisted code such as 500 or 0 falls through to INTERNAL_ERROR.
     */
    public final LoginError toErrorCode(int errorCodeInt) {
        LoginError errorCode;
        switch (errorCodeInt) {
            case 401:
                errorCode = LoginError.INVALID_PASSWORD;
                break;
            case 404:
                errorCode = LoginError.INVALID_USERNAME;
                break;
            case 701:
                errorCode = LoginError.TOKEN_EXPIRED;
                break;
            case 491:
                errorCode = LoginError.INVALID_STATE;
                break;
            case 503:
                errorCode = LoginError.NETWORK_ISSUES;
                break;
            case 408:
                errorCode = LoginError.TIMEOUT;
                break;
            case 403:
                errorCode = LoginError.ACCOUNT_FROZEN;
                break;
            default:
                errorCode = LoginError.INTERNAL_ERROR;
        }
        return errorCode;
    }

    /**
     * Schedule all pending events to call client's handlers in proper order
     */
    public final void scheduleEvents() {
        // Each call submits a new drain task; if the queue is already empty, the task does
        // nothing.
        executor.execute(() -> drainEvents());
    }

    /**
     * Loops until the queue looks empty, so events posted while a drain is running are delivered
     * by the same pass.
     */
    public void drainEvents() {
        while(!pendingEvents.isEmpty()) {
            // poll removes the head; if another drainer took the last event after the isEmpty
            // check, poll returns null and no instanceof branch matches.
            QualityEvent qualityEvent = pendingEvents.poll();
            if (qualityEvent instanceof LoginSuccessEvent) {
                Logger.debug("Invoke onLoginSuccessful");
                LoginSuccessEvent ev = (LoginSuccessEvent) qualityEvent;
                listener.onLoginSuccess(ev.userId, ev.accessToken);
            }
            if (qualityEvent instanceof LoginFailedEvent) {
                LoginFailedEvent ev = (LoginFailedEvent) qualityEvent;
                Logger.debug("Invoke onLoginFailed " + ev.errorCode);
                // For example, errorCode 408 reaches the listener as LoginError.TIMEOUT.
                LoginError loginErrorCode = toErrorCode(ev.errorCode);
                listener.onLoginFailed(loginErrorCode);
            }
            if (qualityEvent instanceof RefreshTokenFailedEvent) {
                Logger.debug("Invoke onRefreshTokenFailed");
                LoginError errorCode = toErrorCode(((RefreshTokenFailedEvent) qualityEvent).errorCode);
                // A refresh-token failure is reported through onClientError rather than
                // onLoginFailed, using the same code mapping.
                listener.onClientError(errorCode);
            }
            if (qualityEvent instanceof RefreshTokenSuccessEvent) {
                Logger.debug("Invoke onRefreshTokenSuccess");
                RefreshTokenSuccessEvent ev = (RefreshTokenSuccessEvent) qualityEvent;
                // The refreshed token is passed on through onSessionChanged.
                listener.onSessionChanged(ev.accessToken);
            }
            if (qualityEvent instanceof OneTimeKeyEvent) {
                Logger.debug("Invoke onOneTimeKeyGenerated");
                OneTimeKeyEvent ev = (OneTimeKeyEvent) qualityEvent;
                listener.onOneTimeKeyReady(ev.key);
            }
        }
    }
}
