/*
 * Kinds of call quality problem; the enum adds no fields or behavior.
 */
package app.rtc.model;

public enum CallIssue {
    CODEC_MISMATCH,
    LOCAL_VIDEO_DEGRADATION,
    PACKET_LOSS,
    ICE_DISCONNECTED,
    NO_AUDIO_SIGNAL,
    HIGH_MEDIA_LATENCY,
    LOW_BANDWIDTH
}
