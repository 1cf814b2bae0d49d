/*
 * Adds nothing to CallMessage; MessageTypes registers it under call label createCall.
 */
package signaling.message;

public class CreateCallMessage extends CallMessage {
}
