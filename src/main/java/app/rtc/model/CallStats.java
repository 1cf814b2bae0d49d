/*
 * Mutable snapshot of whole-call statistics: audio and video byte and packet totals in each
 * direction, loss figures, and maps of per-endpoint and per-local-track detail. toString writes
 * the totals and then the three maps, whose entries supply their own nested text through the stats
 * classes' toString.
 */
package app.rtc.model;

import java.util.Map;

public class CallStats {

    public double timestamp;
    public String network;
    public double rtt;
    /**
     * Per-remote-endpoint detail; each EndpointStats in turn holds maps of that endpoint's active
     * audio and video receive stats.
     */
    public Map<EndpointId, EndpointStats> endpointStats;
    public double bitrate;
    public int packetsReceived;
    public long audioBytesSent;
    public long audioPacketsSent;
    public long audioBytesReceived;
    public long audioPacketsReceived;
    public long videoBytesSent;
    public long videoPacketsSent;
    public long videoBytesReceived;
    public long videoPacketsReceived;
    public long totalPacketsSent;
    public long totalPacketsReceived;
    public int packetsLost;
    public double lossRate;
    public int retransmissions;
    public Map<TrackId, AudioSendStats> localAudioStats;
    public Map<MediaId, VideoSendStats> localVideoStats;

    public CallStats() {

    }

    @Override
    public String toString() {
        // Sections are separated by "." and fields within a section by ","; rtt, packetsReceived,
        // the two total packet counts and retransmissions are not printed.
        StringBuilder out = new StringBuilder();
        out.append("Timestamp:").append(timestamp);
        out.append(".Network:").append(network);
        out.append(",bitrate:").append(bitrate);
        out.append(".Total audioBytesSent:").append(audioBytesSent).append(",packets:").append(audioPacketsSent);
        out.append(".Total audioBytesReceived:").append(audioBytesReceived).append(",packets:").append(audioPacketsReceived);
        out.append(".Total videoBytesSent:").append(videoBytesSent).append(",packets:").append(videoPacketsSent);
        out.append(".Total videoBytesReceived:").append(videoBytesReceived).append(",packets:").append(videoPacketsReceived);
        out.append(".Total packets lost:").append(packetsLost).append(",total loss:").append(lossRate);

        // append(Object) writes "null" for an unset map, so these lines tolerate null maps; a
        // non-null map prints as {key=value, ...}.
        out.append(".Active local audio:").append(localAudioStats);
        out.append(".Active local video:").append(localVideoStats);
        out.append(".Endpoints:").append(endpointStats);

        return out.toString();
    }
}
