/*
 * Immutable pairing of an endpoint with a stats map; unlike MutableStatsEvent, a null map is
 * stored as null.
 */
package app.quality.events;

import app.rtc.model.ConfigCallback;

import java.util.Map;

public class StatsEvent extends QualityEvent {
    public final ConfigCallback endpoint;
    public final Map<String, String> stats;

    public StatsEvent(ConfigCallback endpoint, Map<String, String> stats) {
        this.endpoint = endpoint;
        this.stats = stats;
    }
}
