/*
 * Adds nothing to EventMessage; its params start null, registered under removeParticipants.
 */
package signaling.message;

public class RemoveParticipantsEvent extends EventMessage {
}
