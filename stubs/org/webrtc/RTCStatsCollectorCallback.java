// Stand-in for org.webrtc.RTCStatsCollectorCallback (WebRTC Android; no artifact is served here).
package org.webrtc;

public interface RTCStatsCollectorCallback {

    void onStatsDelivered(RTCStatsReport report);
}
