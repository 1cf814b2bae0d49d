// Stand-in for org.webrtc.VideoSource (WebRTC Android; no artifact is served here). It plays the
// camera: its format is what the attached tracks deliver to their sinks.
package org.webrtc;

public class VideoSource {

    private final boolean isScreencast;
    volatile int width = 640;
    volatile int height = 480;
    volatile int fps = 30;

    VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
    }

    public boolean isScreencast() {
        return isScreencast;
    }

    public void adaptOutputFormat(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    /**
     * Empty here, while the real source frees its native object.
     */
    public void dispose() {
    }
}
