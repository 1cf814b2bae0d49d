/*
 * Mutable holder of one received audio track's counters, stored by TrackId in
 * EndpointStats.activeAudioStats; toString prints a comma-separated subset of them.
 */
package app.rtc.model;

public class AudioReceiveStats {

    public long bytesReceived;
    public long packetsReceived;
    public double jitter;
    public int packetsLost;
    /** Totals from before the last counter restart, which later counters are added to. */
    public long bytesBase;
    public long packetsBase;
    public int lostBase;
    public double lossRate;
    public int channels;
    public String codec;
    public long timestamp;

    @Override
    public String toString() {
        // Only bytes, packets, lost packets, loss rate and codec are printed; jitter, base totals,
        // channels and timestamp are left out, and a null codec prints as "null".
        StringBuilder out = new StringBuilder();
        out.append("bytesReceived:").append(bytesReceived);
        out.append(",packetsReceived:").append(packetsReceived);
        out.append(",packetsLost:").append(packetsLost);
        out.append(",loss:").append(lossRate);
        out.append(",codec:").append(codec);

        return out.toString();
    }
}
