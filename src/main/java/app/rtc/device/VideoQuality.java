/*
 * Three video quality levels declared low to high, so ordinals rise with quality.
 */
package app.rtc.device;

public enum VideoQuality {
    VIDEO_QUALITY_LOW,
    VIDEO_QUALITY_MEDIUM,
    VIDEO_QUALITY_HIGH,
}
