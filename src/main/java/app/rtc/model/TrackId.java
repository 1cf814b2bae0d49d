/*
 * Empty interface used as the key type of the audio stats maps.
 */
package app.rtc.model;

public interface TrackId {
}
