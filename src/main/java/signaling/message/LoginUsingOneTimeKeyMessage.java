/*
 * Sends three params in argument order: two strings, then a string-to-string map.
 */
package signaling.message;

import java.util.Map;

public class LoginUsingOneTimeKeyMessage extends ClientMessage {
    public LoginUsingOneTimeKeyMessage(String str, String str2, Map<String, String> map) {
        this.params.add(str);
        this.params.add(str2);
        this.params.add(map);
    }
}
