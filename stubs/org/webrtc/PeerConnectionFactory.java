// Stand-in for org.webrtc.PeerConnectionFactory (WebRTC Android; no artifact is served here). The
// factory owns the "signaling thread" on which its peer connections deliver their callbacks.
package org.webrtc;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnectionFactory {

    public static class Builder {
        private Builder() {
        }

        /**
         * Unlike the real builder, this one does not check that initialize was called first; the
         * real one throws IllegalStateException in that case.
         */
        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory();
        }
    }

    final ExecutorService signalingThread = Executors.newSingleThreadExecutor();

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The iceServers argument is ignored, and a connection is always returned, where the real
     * factory can return null.
     */
    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, PeerConnection.Observer observer) {
        return new PeerConnection(this, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource(constraints);
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource(isScreencast);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, source);
    }

    public void dispose() {
        signalingThread.shutdown();
    }
}
