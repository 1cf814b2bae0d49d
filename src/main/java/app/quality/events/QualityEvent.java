package app.quality.events;

/**
 * Base class of the events queued by the dispatchers
 */
public class QualityEvent {
}
