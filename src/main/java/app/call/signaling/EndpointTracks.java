/*
 * Groups the track identifiers of one endpoint into audio, video and sharing lists, tagged with an
 * integer place.
 */
package app.call.signaling;

import java.util.ArrayList;
import java.util.List;

//! Endpoint tracks.
public class EndpointTracks {
    public int place;
    public List<String> audioTracks;
    public List<String> videoTracks;
    public List<String> sharingTracks;

    /**
     * All three lists start empty and mutable, so callers can add track IDs straight away without
     * null checks.
     */
    public EndpointTracks(int place) {
        audioTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();
        sharingTracks = new ArrayList<>();

        this.place = place;
    }

    @Override
    public String toString() {
        return "EndpointTracks: place: " + place +
               ", audio tracks: " + audioTracks +
               ", video tracks: " + videoTracks +
               ", sharing: " + sharingTracks;
    }
}
