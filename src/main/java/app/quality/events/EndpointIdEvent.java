/*
 * Immutable event binding a ConfigCallback endpoint to an endpointId string; the constructor
 * stores both without validation.
 */
package app.quality.events;

import app.rtc.model.ConfigCallback;

public class EndpointIdEvent extends QualityEvent {
    public final ConfigCallback endpoint;
    public final String endpointId;

    public EndpointIdEvent(ConfigCallback endpoint, String endpointId) {
        this.endpoint = endpoint;
        this.endpointId = endpointId;
    }
}
