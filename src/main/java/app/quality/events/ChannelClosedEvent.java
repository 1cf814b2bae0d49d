/*
 * Immutable event that carries one ConfigCallback endpoint, stored as given, null included.
 */
package app.quality.events;

import app.rtc.model.ConfigCallback;

public class ChannelClosedEvent extends QualityEvent{
    public final ConfigCallback endpoint;

    public ChannelClosedEvent(ConfigCallback endpoint) {
        this.endpoint = endpoint;
    }
}
