/*
 * Marker event with no fields; only its type is significant.
 */
package app.quality.events;

public class SilenceEvent extends QualityEvent{
}
