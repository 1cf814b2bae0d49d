/*
 * Adds nothing to EventMessage; its params start null, registered under getConversation.
 */
package signaling.message;

public class GetConversationEvent extends EventMessage {
}
