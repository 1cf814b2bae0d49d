/*
 * Immutable event with an endpoint, a string map of options and a forced flag.
 */
package app.quality.events;

import app.rtc.model.ConfigCallback;

import java.util.HashMap;
import java.util.Map;

public class ServiceEvent extends QualityEvent{
    public final ConfigCallback endpoint;
    public final Map<String, String> options;
    public final boolean forced;

    public ServiceEvent(ConfigCallback endpoint, Map<String, String> options, boolean forced) {
        this.endpoint = endpoint;
        // Null options become an empty HashMap, so options is never null.
        this.options = options == null ? new HashMap<>() : options;
        this.forced = forced;
    }
}
