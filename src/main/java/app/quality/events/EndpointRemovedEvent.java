/*
 * Holds the endpoint that left the call, set once when the event is built.
 */
package app.quality.events;

import app.rtc.model.EndpointId;

/**
 * The endpoint left the call.
 */
public class EndpointRemovedEvent extends QualityEvent {
    public final EndpointId participant;

    public EndpointRemovedEvent(EndpointId participant) {
        this.participant = participant;
    }
}
