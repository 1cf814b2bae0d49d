/*
 * Adds nothing to EventMessage; its params start null, registered under getConversations.
 */
package signaling.message;

public class GetConversationsEvent extends EventMessage {
}
