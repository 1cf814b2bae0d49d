/*
 * Adds nothing to EventMessage; its params start null, registered under editConversation.
 */
package signaling.message;

public class EditConversationEvent extends EventMessage {
}
