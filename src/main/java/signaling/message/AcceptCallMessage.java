/*
 * Packs four acceptCall params in order: the string, the map, the session description's SDP text,
 * then the nested map.
 */
package signaling.message;

import java.util.Map;

import org.webrtc.SessionDescription;

public class AcceptCallMessage extends CallMessage {
    public AcceptCallMessage(String str, Map map, SessionDescription sessionDescription, Map<String, Map<String, String>> map2) {
        this.params.add(str);
        // A null map is added as null here, while the re-invite messages put an empty map in its
        // place.
        this.params.add(map);
        this.params.add(sessionDescription.description);
        this.params.add(map2);
    }
}
