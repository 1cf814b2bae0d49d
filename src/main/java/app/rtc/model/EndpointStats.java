/*
 * Mutable receive-side totals for one remote endpoint, plus maps of its active video and audio
 * streams keyed by MediaId and TrackId.
 */
package app.rtc.model;

import java.util.Map;

public class EndpointStats {

    public long audioBytesReceived;
    public long audioPacketsReceived;
    public long videoBytesReceived;
    public long videoPacketsReceived;
    public int videoWidth;
    public int videoHeight;
    public Map<MediaId, VideoReceiveStats> activeVideoStats;
    public Map<TrackId, AudioReceiveStats> activeAudioStats;

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        out.append("Total:audioBytesReceived:").append(audioBytesReceived);
        out.append(",audioPacketsReceived:").append(audioPacketsReceived);
        out.append(",videoBytesReceived:").append(videoBytesReceived);
        out.append(",videoPacketsReceived:").append(videoPacketsReceived);
        // Unlike CallStats, this calls toString directly, so activeAudioStats and activeVideoStats
        // must both be non-null or a NullPointerException is thrown; videoWidth and videoHeight
        // are never printed.
        out.append(".Active audio:").append(activeAudioStats.toString());
        out.append(".Active video:").append(activeVideoStats.toString());
        return out.toString();
    }
}
