/*
 * Adds nothing to EventMessage; its params start null, registered under joinConversation.
 */
package signaling.message;

public class JoinConversationEvent extends EventMessage {
}
