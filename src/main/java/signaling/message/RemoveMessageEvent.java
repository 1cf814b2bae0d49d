/*
 * Adds nothing to EventMessage; its params start null, registered under removeMessage.
 */
package signaling.message;

public class RemoveMessageEvent extends EventMessage {
}
