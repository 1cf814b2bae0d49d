/*
 * Marker event with no fields; its type alone carries the meaning.
 */
package app.quality.events;

public class ReconnectEvent extends QualityEvent{
}
