/*
 * Mutable connection options with defaults: audio and video auto-subscribe and auto-publish on,
 * unmuted join, DTLS and NACK on, debug off, VP8 video, timeout 5000.
 */
package app.rtc.config;

import app.rtc.model.VideoCodec;

public class ConnectConfig {

    public boolean autoSubscribeAudio = true;
    public boolean autoSubscribeVideo = true;
    public boolean autoPublish = true;
    public boolean muteOnJoin = false;
    public RequestPolicy requestPolicy = RequestPolicy.REQUEST_ON_CALL_START;
    public boolean debugEnabled = false;
    public boolean enableDtls = true;
    public VideoCodec videoCodec = VideoCodec.VP8;
    public boolean enableNack = true;
    public int timeoutMs = 5000;
}
