/*
 * Immutable record of an endpoint, an int code, a reason string and a string map of params, each
 * set once by the constructor.
 */
package app.quality.events;

import app.rtc.model.ConfigCallback;

import java.util.HashMap;
import java.util.Map;

public class ConferenceJoinEvent extends QualityEvent{
    public final ConfigCallback endpoint;
    public final int code;
    public final String reason;
    public final Map<String, String> params;

    public ConferenceJoinEvent(ConfigCallback endpoint, int code, String reason, Map<String, String> params) {
        this.endpoint = endpoint;
        this.code = code;
        this.reason = reason;
        // A null map becomes a new empty HashMap, so readers can iterate params without a null
        // check; a non-null map is kept as passed.
        this.params = params == null ? new HashMap<>() : params;
    }
}
