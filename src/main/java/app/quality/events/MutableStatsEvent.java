/*
 * Pairs an endpoint with a stats map; stats is not final, so holders may replace it after
 * construction.
 */
package app.quality.events;

import app.rtc.model.ConfigCallback;

import java.util.HashMap;
import java.util.Map;

public class MutableStatsEvent extends QualityEvent {
    public final ConfigCallback endpoint;
    public Map<String, String> stats;

    public MutableStatsEvent(ConfigCallback endpoint, Map<String, String> stats) {
        this.endpoint = endpoint;
        // A null map is replaced by an empty HashMap.
        this.stats = stats == null ? new HashMap<>() : stats;
    }
}
