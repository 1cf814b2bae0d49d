/*
 * Two scaling modes, fill and fit, with no extra data.
 */
package app.rtc.model;

public enum ScaleMode {
    SCALE_FILL,
    SCALE_FIT,
}
