package app.quality.events;

/**
 * The client's signaling connection is up.
 */
public class ConnectionEstablishedEvent extends QualityEvent {
}
