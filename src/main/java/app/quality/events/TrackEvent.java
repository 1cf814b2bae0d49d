/*
 * Immutable event linking a ConfigCallback endpoint to an EndpointId participant; both are stored
 * as passed, null included.
 */
package app.quality.events;

import app.rtc.model.ConfigCallback;
import app.rtc.model.EndpointId;

public class TrackEvent extends QualityEvent{
    public final ConfigCallback endpoint;
    public final EndpointId participant;

    public TrackEvent(ConfigCallback endpoint, EndpointId participant) {
        this.endpoint = endpoint;
        this.participant = participant;
    }
}
