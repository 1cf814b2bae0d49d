/*
 * Adds nothing to EventMessage; its params start null, registered under removeConversation.
 */
package signaling.message;

public class RemoveConversationEvent extends EventMessage {
}
