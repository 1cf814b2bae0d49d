/*
 * Mutable send-side counters for one local audio track, stored by TrackId in
 * CallStats.localAudioStats; toString prints them comma-separated with the level last.
 */
package app.rtc.model;

public class AudioSendStats {

    public long bytesSent;
    public long packetsSent;
    public double audioLevel;
    public String codec;

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        out.append("bytesSent:").append(bytesSent);
        out.append(",packetsSent:").append(packetsSent);
        out.append(",codec:").append(codec);
        out.append(",level:").append(audioLevel);
        return out.toString();
    }
}
