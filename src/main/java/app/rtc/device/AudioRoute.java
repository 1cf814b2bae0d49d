/*
 * Audio routes that DeviceObserver callbacks report, with NONE as one choice.
 */
package app.rtc.device;

public enum AudioRoute {
    BLUETOOTH,
    EARPIECE,
    NONE,
    SPEAKER,
    WIRED_HEADSET,
}
