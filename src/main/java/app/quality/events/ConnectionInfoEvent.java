/*
 * Immutable event that pairs a ConfigCallback endpoint with a CallStats value; both references are
 * stored as given, without null checks.
 */
package app.quality.events;

import app.rtc.model.CallStats;
import app.rtc.model.ConfigCallback;

public class ConnectionInfoEvent extends QualityEvent{
    public final ConfigCallback endpoint;
    public final CallStats connectionInfo;

    public ConnectionInfoEvent(ConfigCallback endpoint, CallStats connectionInfo) {
        this.endpoint = endpoint;
        this.connectionInfo = connectionInfo;
    }
}
