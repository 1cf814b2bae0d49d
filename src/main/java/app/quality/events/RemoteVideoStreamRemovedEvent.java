/*
 * Immutable event naming a participant and a MediaId stream; EventDispatcher clears the call's
 * stored stream, reports the removal, then signals that remote video is hidden.
 */
package app.quality.events;

import app.rtc.model.EndpointId;
import app.rtc.model.MediaId;

public class RemoteVideoStreamRemovedEvent extends QualityEvent{
    public final EndpointId participant;
    public final MediaId mediaStream;

    public RemoteVideoStreamRemovedEvent(EndpointId participant, MediaId mediaStream) {
        this.participant = participant;
        this.mediaStream = mediaStream;
    }
}
