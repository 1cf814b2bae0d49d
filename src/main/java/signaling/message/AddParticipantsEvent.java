/*
 * Adds nothing to EventMessage; MessageTypes registers it under event label addParticipants.
 */
package signaling.message;

public class AddParticipantsEvent extends EventMessage {
}
