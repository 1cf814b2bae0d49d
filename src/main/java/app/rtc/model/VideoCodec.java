/*
 * Video codec choices; ConnectConfig defaults to VP8, ClientConfig to AUTO.
 */
package app.rtc.model;

public enum VideoCodec {
    VP8,
    H264,
    AUTO
}
