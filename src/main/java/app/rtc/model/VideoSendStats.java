/*
 * Mutable send-side figures for one local video stream, stored by MediaId in
 * CallStats.localVideoStats, including camera and sent resolution and both bitrates.
 */
package app.rtc.model;

public class VideoSendStats {

    public long bytesSent;
    public long packetsSent;
    public double targetBitrate;
    public double encoderBitrate;
    public int frameRate;
    public int sendWidth;
    public int sendHeight;
    public int cameraWidth;
    public int cameraHeight;
    public String codec;

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        out.append("bytesSent:").append(bytesSent);
        out.append(",packetsSent:").append(packetsSent);
        // Prints the camera size, then the sent size and frame rate, so a 1280x720 camera sending
        // 640x360 at 30 gives ", camera/send resolution:1280x720/640x360@30".
        out.append(", camera/send resolution:").append(cameraWidth).append("x").append(cameraHeight)
                .append("/").append(sendWidth).append("x").append(sendHeight).append("@").append(frameRate);
        out.append(",codec:").append(codec);
        out.append(", target/encoder bitrate:").append(targetBitrate).append("/").append(encoderBitrate);
        return out.toString();
    }
}
