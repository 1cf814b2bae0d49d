package app.quality.events;

/**
 * The client's signaling connection was closed.
 */
public class ConnectionClosedEvent extends QualityEvent {
}
