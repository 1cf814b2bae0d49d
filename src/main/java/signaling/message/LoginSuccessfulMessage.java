/*
 * Pulls the "OAuth" entry out of the map held in the second param.
 */
package signaling.message;

import java.util.Map;

public class LoginSuccessfulMessage extends ClientMessage {
    public final Map<String, Object> getOAuth() {
        // Example: params ["a"] gives null; a null second param throws NullPointerException, which
        // is caught and also gives null.
        if (this.params.size() > 1) {
            try {
                return (Map) ((Map) this.params.get(1)).get("OAuth");
            } catch (NullPointerException e) {
                return null;
            }
        } else {
            return null;
        }
    }
}
