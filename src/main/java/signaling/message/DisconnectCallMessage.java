/*
 * Adds nothing to CallMessage; MessageTypes registers it under call label disconnectCall.
 */
package signaling.message;

public class DisconnectCallMessage extends CallMessage {
}
