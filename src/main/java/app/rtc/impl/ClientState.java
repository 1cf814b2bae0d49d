/*
 * Lifecycle states the client moves through, from connecting through login and back.
 */
package app.rtc.impl;

/**
 * Connection and login state of the client.
 */
public enum ClientState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    LOGGING_IN,
    LOGGED_IN,
    DISCONNECTING
}
