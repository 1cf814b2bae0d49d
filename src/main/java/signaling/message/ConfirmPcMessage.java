/*
 * Sends __confirmPC with its two string arguments as params, in argument order.
 */
package signaling.message;

public class ConfirmPcMessage extends ClientMessage {
    public ConfirmPcMessage(String str, String str2) {
        this.params.add(str);
        this.params.add(str2);
    }
}
