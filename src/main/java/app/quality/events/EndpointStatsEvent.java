/*
 * Immutable event combining an endpoint, a codec name, a reason string and a string map of params,
 * each set once in the constructor.
 */
package app.quality.events;

import app.rtc.model.ConfigCallback;

import java.util.HashMap;
import java.util.Map;

public class EndpointStatsEvent extends QualityEvent {
    public final ConfigCallback endpoint;
    public final String codec;
    public final String reason;
    public final Map<String, String> params;

    public EndpointStatsEvent(ConfigCallback endpoint, String codec, String reason, Map<String, String> params) {
        this.endpoint = endpoint;
        this.codec = codec;
        this.reason = reason;
        // A null params argument is replaced with an empty HashMap, so params is never null.
        this.params = params == null ? new HashMap<>() : params;
    }
}
