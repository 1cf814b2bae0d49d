// Stand-in for org.webrtc.AudioSource (WebRTC Android; no artifact is served here).
package org.webrtc;

public class AudioSource {

    final MediaConstraints constraints;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }

    /**
     * Empty here; WebRTC's dispose frees the native source.
     */
    public void dispose() {
    }
}
