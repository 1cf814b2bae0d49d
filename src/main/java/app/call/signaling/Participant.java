/*
 * Holds the remote side of a call. CallHandler fills and clears audioTracks and videoTracks from
 * the peer connection's remote streams and posts the events. The copy-on-write lists let other
 * threads iterate the tracks while the call changes them.
 */
package app.call.signaling;

import app.quality.events.EventDispatcher;
import app.rtc.model.EndpointId;
import app.rtc.model.MediaId;
import app.rtc.model.TrackId;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The remote endpoint of a call: who it is, its received tracks, and the dispatcher of its events
 * (remote video streams added and removed, endpoint removed).
 */
public class Participant implements EndpointId {

    public final SipUser user;

    public final EventDispatcher events = new EventDispatcher();

    public final List<TrackId> audioTracks = new CopyOnWriteArrayList<>();

    public final List<MediaId> videoTracks = new CopyOnWriteArrayList<>();

    public Participant(SipUser user) {
        this.user = user;
    }

    public List<TrackId> getAudioTracks() {
        return audioTracks;
    }

    public List<MediaId> getVideoTracks() {
        return videoTracks;
    }

    public String logPrefix() {
        return "Endpoint " + user + " ";
    }
}
