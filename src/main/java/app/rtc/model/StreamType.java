/*
 * Two stream kinds, VIDEO and SCREEN_SHARING, with no fields or methods.
 */
package app.rtc.model;

public enum StreamType {
    VIDEO,
    SCREEN_SHARING,
}
