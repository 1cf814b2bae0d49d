/*
 * Adds nothing to EventMessage; its params start null, registered under editParticipants.
 */
package signaling.message;

public class EditParticipantsEvent extends EventMessage {
}
