/*
 * Carries only the endpoint, which CallEventDispatcher passes to onCallAudioStarted.
 */
package app.quality.events;

import app.rtc.model.ConfigCallback;

/**
 * Media of the call started flowing.
 */
public class AudioStartedEvent extends QualityEvent {
    public final ConfigCallback endpoint;

    public AudioStartedEvent(ConfigCallback endpoint) {
        this.endpoint = endpoint;
    }
}
