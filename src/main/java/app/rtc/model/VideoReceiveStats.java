/*
 * Mutable receive counters for one remote video stream, stored by MediaId in
 * EndpointStats.activeVideoStats; toString prints a comma-separated summary.
 */
package app.rtc.model;

public class VideoReceiveStats {

    public long bytesReceived;
    public long packetsReceived;
    public double jitter;
    public int packetsLost;
    /** Totals from before the last counter restart, which later counters are added to. */
    public long bytesBase;
    public long packetsBase;
    public int lostBase;
    public double lossRate;
    public int width;
    public int height;
    public String codec;
    public int frameRate;
    public long timestamp;

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        out.append("bytesReceived:").append(bytesReceived);
        out.append(",packetsReceived:").append(packetsReceived);
        out.append(",packetsLost:").append(packetsLost);
        out.append(",loss:").append(lossRate);
        // Resolution prints as width x height, so 1280 and 720 give "resolution:1280x720"; jitter,
        // base totals, frameRate and timestamp are not printed.
        out.append(",resolution:").append(width).append("x").append(height);
        out.append(",codec:").append(codec);
        return out.toString();
    }
}
