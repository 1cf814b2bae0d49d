/*
 * Packs four AcceptReInvite params into the same slots ReInviteMessage uses, with the SDP text at
 * index 2, where HandleAcceptReinviteMessage reads it.
 */
package signaling.message;

import java.util.LinkedHashMap;
import java.util.Map;

import org.webrtc.SessionDescription;

public class AcceptReInviteMessage extends CallMessage {
    public AcceptReInviteMessage(String str, Map<String, String> map, SessionDescription sessionDescription, Map<String, Map<String, String>> map2) {
        this.params.add(str);
        // Null becomes an empty LinkedHashMap, so slot 1 is never null.
        this.params.add(map == null ? new LinkedHashMap<>() : map);
        this.params.add(sessionDescription.description);
        this.params.add(map2);
    }
}
