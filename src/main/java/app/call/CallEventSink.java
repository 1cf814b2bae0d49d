package app.call;

/**
 * Phone call (send / receive) event sink
 */
public interface CallEventSink {
}
