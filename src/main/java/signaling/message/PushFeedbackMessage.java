/*
 * Adds nothing to CallMessage; MessageTypes registers it under call label pushFeedback.
 */
package signaling.message;

public class PushFeedbackMessage extends CallMessage {
}
