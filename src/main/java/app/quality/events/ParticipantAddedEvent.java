/*
 * Immutable event linking a ConfigCallback endpoint to a MediaId stream; both references are
 * stored as given, without null checks.
 */
package app.quality.events;

import app.rtc.model.ConfigCallback;
import app.rtc.model.MediaId;

public class ParticipantAddedEvent extends QualityEvent{
    public final ConfigCallback endpoint;
    public final MediaId mediaStream;

    public ParticipantAddedEvent(ConfigCallback endpoint, MediaId mediaStream) {
        this.endpoint = endpoint;
        this.mediaStream = mediaStream;
    }
}
