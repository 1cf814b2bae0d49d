/*
 * Only the first video media section's format list is rewritten. Payload types whose rtpmap names
 * the chosen codec move ahead of the others, and the others keep their order. The result is a new
 * description of the same type. Without a video section or a matching codec, the input object
 * itself comes back.
 */
package app.call.signaling;

import app.rtc.model.VideoCodec;

import org.webrtc.SessionDescription;

/**
 * Moves the preferred video codec to the front of the video m-line of the descriptions the call
 * creates; AUTO leaves them as they are.
 */
public class SdpTransformer {

    public final VideoCodec videoCodec;

    public SdpTransformer(VideoCodec videoCodec) {
        this.videoCodec = videoCodec;
    }

    public SessionDescription transform(SessionDescription sessionDescription) {
        if (videoCodec == null || videoCodec == VideoCodec.AUTO) {
            return sessionDescription;
        }
        String[] lines = sessionDescription.description.split("\r\n");
        int mLine = -1;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("m=video ")) {
                mLine = i;
                break;
            }
        }
        StringBuilder preferred = new StringBuilder();
        for (int i = mLine + 1; mLine >= 0 && i < lines.length && !lines[i].startsWith("m="); i++) {
            // The match ignores case and looks for the codec name between a space and a slash. For
            // VP8, "a=rtpmap:96 vp8/90000" adds 96. Every matching payload type is collected, in
            // line order.
            if (lines[i].startsWith("a=rtpmap:") && lines[i].toUpperCase().contains(" " + videoCodec.name() + "/")) {
                preferred.append(lines[i], "a=rtpmap:".length(), lines[i].indexOf(' ')).append(' ');
            }
        }
        if (mLine < 0 || preferred.length() == 0) {
            return sessionDescription;
        }
        String[] parts = lines[mLine].split(" ");
        // The media, port and protocol fields are kept as they are. For "m=video 9
        // UDP/TLS/RTP/SAVPF 96 97 98" with preferred 98, the line becomes "m=video 9
        // UDP/TLS/RTP/SAVPF 98 96 97".
        StringBuilder rewritten = new StringBuilder(parts[0] + " " + parts[1] + " " + parts[2]);
        String first = preferred.toString().trim();
        rewritten.append(' ').append(first);
        for (int i = 3; i < parts.length; i++) {
            // Padding both sides with spaces matches whole payload numbers only, so 9 is not
            // mistaken for part of 96.
            if (!(" " + first + " ").contains(" " + parts[i] + " ")) {
                rewritten.append(' ').append(parts[i]);
            }
        }
        lines[mLine] = rewritten.toString();
        // Lines are joined with CRLF, one after every line including the last.
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(line).append("\r\n");
        }
        return new SessionDescription(sessionDescription.type, out.toString());
    }
}
