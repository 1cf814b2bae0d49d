/*
 * Sends the string, then a fixed Integer 0, as its two params.
 */
package signaling.message;

public class LoginGenerateOneTimeKeyMessage extends ClientMessage {
    public LoginGenerateOneTimeKeyMessage(String str) {
        this.params.add(str);
        this.params.add(0);
    }
}
