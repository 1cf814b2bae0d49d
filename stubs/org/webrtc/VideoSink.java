// Stand-in for org.webrtc.VideoSink (WebRTC Android; no artifact is served here).
package org.webrtc;

public interface VideoSink {

    void onFrame(VideoFrame frame);
}
