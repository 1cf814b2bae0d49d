/*
 * Two request timing choices; ConnectConfig defaults to REQUEST_ON_CALL_START.
 */
package app.rtc.config;

public enum RequestPolicy {
    REQUEST_ON_CALL_START,
    REQUEST_ON_CALL_CONNECTED,
}
