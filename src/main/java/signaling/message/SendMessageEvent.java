/*
 * Adds nothing to EventMessage; its params start null, registered under sendMessage.
 */
package signaling.message;

public class SendMessageEvent extends EventMessage {
}
