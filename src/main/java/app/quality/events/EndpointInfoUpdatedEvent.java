/*
 * Holds one EndpointId participant; EventDispatcher's handler for this event only writes a debug
 * log.
 */
package app.quality.events;

import app.rtc.model.EndpointId;

public class EndpointInfoUpdatedEvent extends QualityEvent{
    public final EndpointId participant;

    public EndpointInfoUpdatedEvent(EndpointId participant) {
        this.participant = participant;
    }
}
