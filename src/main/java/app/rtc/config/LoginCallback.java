package app.rtc.config;

import app.rtc.model.ConfigCallback;

import java.util.Map;

/**
 * Incoming call listener of the client.
 */
public interface LoginCallback {

    void onIncomingCall(ConfigCallback call, boolean video, Map<String, String> headers);
}
