/*
 * Returns the "OAuth" entry of the map in params index 0, which must be present.
 */
package signaling.message;

import java.util.Map;

public class RefreshOauthTokenSuccessfulMessage extends ClientMessage {
    public final Map<String, Object> getOAuth() {
        return (Map) ((Map) this.params.get(0)).get("OAuth");
    }
}
