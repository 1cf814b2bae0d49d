/*
 * Three callbacks, one per change of connection state; only the failure carries a reason.
 */
package app.rtc.config;

/**
 * Connection listener of the client.
 */
public interface SessionListener {

    void onConnectionEstablished();

    void onConnectionFailed(String reason);

    void onConnectionClosed();
}
