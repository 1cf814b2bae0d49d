/*
 * Builds a ReInvite with the four-slot layout AcceptReInviteMessage shares: the string, a header
 * map, the SDP text, then the nested map.
 */
package signaling.message;

import java.util.LinkedHashMap;
import java.util.Map;

import org.webrtc.SessionDescription;

public class ReInviteMessage extends CallMessage {
    public ReInviteMessage(String str, Map<String, String> map, SessionDescription sessionDescription, Map<String, Map<String, String>> map2) {
        this.params.add(str);
        // A null map is replaced, so slot 1 always holds a map.
        this.params.add(map == null ? new LinkedHashMap<>() : map);
        this.params.add(sessionDescription.description);
        this.params.add(map2);
    }
}
