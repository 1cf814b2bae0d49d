/*
 * Turns params index 2, the slot AcceptReInviteMessage fills with SDP text, into an ANSWER
 * description.
 */
package signaling.message;

import org.webrtc.SessionDescription;

public class HandleAcceptReinviteMessage extends CallMessage {
    public SessionDescription getAnswerDescription() {
        return new SessionDescription(SessionDescription.Type.ANSWER, (String) this.params.get(2));
    }
}
