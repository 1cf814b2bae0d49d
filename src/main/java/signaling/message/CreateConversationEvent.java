/*
 * Adds nothing to EventMessage; its params start null, registered under createConversation.
 */
package signaling.message;

public class CreateConversationEvent extends EventMessage {
}
