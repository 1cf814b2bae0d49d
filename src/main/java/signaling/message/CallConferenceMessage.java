/*
 * Adds nothing to CallMessage; MessageTypes registers it under call label callConference.
 */
package signaling.message;

public class CallConferenceMessage extends CallMessage {
}
