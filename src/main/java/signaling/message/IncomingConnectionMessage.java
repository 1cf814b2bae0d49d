/*
 * Call message whose only added member, the public incoming flag, defaults to false.
 */
package signaling.message;

public class IncomingConnectionMessage extends CallMessage {
    public boolean incoming;
}
