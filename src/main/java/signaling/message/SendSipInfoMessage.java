/*
 * Sends a batch of candidates in one message: the string, two fixed strings, a JSON text listing
 * the candidates, then an empty map.
 */
package signaling.message;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.webrtc.IceCandidate;

public class SendSipInfoMessage extends CallMessage {
    public SendSipInfoMessage(String str, List<IceCandidate> list) {
        this.params.add(str);
        this.params.add("voximplant");
        this.params.add("sdpfrag");
        JSONArray candidates = new JSONArray();
        // Each entry is [sdpMLineIndex, "a=" + sdp]; for example, index 0 with sdp "candidate:1"
        // gives [[0,"a=candidate:1"]], and an empty list gives "[]".
        for (IceCandidate iceCandidate : list) {
            JSONArray candidateEntry = new JSONArray();
            candidateEntry.put(iceCandidate.sdpMLineIndex);
            candidateEntry.put("a=" + iceCandidate.sdp);
            candidates.put(candidateEntry);
        }
        this.params.add(candidates.toString());
        this.params.add(new LinkedHashMap());
    }
}
