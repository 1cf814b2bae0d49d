/*
 * Adds nothing to CallMessage; MessageTypes registers it under call label handleRingOut.
 */
package signaling.message;

public class HandleRingOutMessage extends CallMessage {
}
