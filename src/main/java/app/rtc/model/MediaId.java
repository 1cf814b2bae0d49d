/*
 * Empty interface used as the key type of the video stats maps.
 */
package app.rtc.model;

public interface MediaId {
}
