// Stand-in for org.webrtc.AudioTrack (WebRTC Android; no artifact is served here).
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {

    private volatile double volume = 1;

    AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public double getVolume() {
        return volume;
    }
}
