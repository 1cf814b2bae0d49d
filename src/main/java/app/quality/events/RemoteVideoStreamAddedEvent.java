/*
 * Immutable event naming a participant and a MediaId stream; EventDispatcher stores the stream on
 * the call and reports it to the call's listener.
 */
package app.quality.events;

import app.rtc.model.EndpointId;
import app.rtc.model.MediaId;

public class RemoteVideoStreamAddedEvent extends QualityEvent{
    public final EndpointId participant;
    public final MediaId mediaStream;

    public RemoteVideoStreamAddedEvent(EndpointId participant, MediaId mediaStream) {
        this.participant = participant;
        this.mediaStream = mediaStream;
    }
}
