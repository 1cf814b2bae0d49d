/*
 * Immutable event carrying one ConfigCallback endpoint, stored without checks.
 */
package app.quality.events;

import app.rtc.model.ConfigCallback;

public class PeerEvent extends QualityEvent{
    public final ConfigCallback endpoint;

    public PeerEvent(ConfigCallback endpoint) {
        this.endpoint = endpoint;
    }
}
