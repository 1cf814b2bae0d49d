/*
 * Adds nothing to CallMessage; MessageTypes registers it under call label rejectCall.
 */
package signaling.message;

public class RejectCallMessage extends CallMessage {
}
