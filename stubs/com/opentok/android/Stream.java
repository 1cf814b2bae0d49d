package com.opentok.android;

/**
 * Stand-in for the OpenTok Android SDK's Stream: a media stream of one party of the session
 * (created by the stand-in Session; no video service here).
 */
public class Stream {

    /**
     * Empty here, whereas the SDK's enum names camera and screen video types.
     */
    public enum StreamVideoType {
    }

    private final String streamId;
    boolean hasVideo;

    Stream(String streamId, boolean hasVideo) {
        this.streamId = streamId;
        this.hasVideo = hasVideo;
    }

    public String getStreamId() {
        return streamId;
    }

    public boolean hasVideo() {
        return hasVideo;
    }
}
