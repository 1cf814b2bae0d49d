/*
 * Sends one ICE candidate as three params: the string, its SDP line, then its m-line index boxed
 * as Integer.
 */
package signaling.message;

import org.webrtc.IceCandidate;

import app.util.text.ViewUtils;

public class AddCandidateMessage extends CallMessage {
    public AddCandidateMessage(String str, IceCandidate iceCandidate) {
        this.params.add(str);
        // The line is built from the "a=" prefix plus the candidate's sdp, the same form
        // SendSipInfoMessage writes.
        StringBuilder sdpLine = ViewUtils.newBuilder("a=");
        sdpLine.append(iceCandidate.sdp);
        this.params.add(sdpLine.toString());
        this.params.add(Integer.valueOf(iceCandidate.sdpMLineIndex));
    }
}
