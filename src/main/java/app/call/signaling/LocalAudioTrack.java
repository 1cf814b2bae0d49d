/*
 * Wraps a WebRTC audio track, local or remote, and passes the id and enabled state straight
 * through. CallHandler matches remote tracks by the audioTrack field.
 */
package app.call.signaling;

import app.rtc.model.TrackId;

import org.webrtc.AudioTrack;

/**
 * An audio track of a call, sent or received.
 */
public class LocalAudioTrack implements TrackId {

    public final AudioTrack audioTrack;

    public LocalAudioTrack(AudioTrack audioTrack) {
        this.audioTrack = audioTrack;
    }

    public String getId() {
        return audioTrack.id();
    }

    public boolean isEnabled() {
        return audioTrack.enabled();
    }

    public void setEnabled(boolean enabled) {
        audioTrack.setEnabled(enabled);
    }

    @Override
    public String toString() {
        return "AudioStream [" + getId() + "]";
    }
}
