// Stand-in for org.webrtc.VideoFrame (WebRTC Android; no artifact is served here). Carries only
// the frame geometry and time; the stand-in engine moves no pixels.
package org.webrtc;

public class VideoFrame {

    private final int width;
    private final int height;
    private final int rotation;
    private final long timestampNs;

    /**
     * Takes bare sizes where the real frame wraps a Buffer; there is no retain or release.
     */
    public VideoFrame(int width, int height, int rotation, long timestampNs) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public int getRotatedWidth() {
        return rotation % 180 == 0 ? width : height;
    }

    public int getRotatedHeight() {
        return rotation % 180 == 0 ? height : width;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }
}
