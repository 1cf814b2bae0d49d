/*
 * Adds nothing to EventMessage; its params start null, registered under leaveConversation.
 */
package signaling.message;

public class LeaveConversationEvent extends EventMessage {
}
