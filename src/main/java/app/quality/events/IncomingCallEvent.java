/*
 * Immutable incoming-call record that IncomingCallDispatcher unpacks into
 * LoginCallback.onIncomingCall(endpoint, video, extras).
 */
package app.quality.events;

import app.rtc.model.ConfigCallback;

import java.util.HashMap;
import java.util.Map;

public class IncomingCallEvent extends QualityEvent{
    public final ConfigCallback endpoint;
    public final boolean video;
    public final Map<String, String> extras;

    public IncomingCallEvent(ConfigCallback endpoint, boolean video, Map<String, String> extras) {
        this.endpoint = endpoint;
        this.video = video;
        // Null extras become an empty HashMap, so the listener never receives null extras.
        this.extras = extras == null ? new HashMap<>() : extras;
    }
}
