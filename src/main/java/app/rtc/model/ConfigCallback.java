/*
 * Single-method callback taking a ClientConfig; implementations may throw RtcException.
 */
package app.rtc.model;

public interface ConfigCallback {

    void onConfigReady(ClientConfig config) throws RtcException;
}
