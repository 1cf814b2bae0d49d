/*
 * Adds nothing to CallMessage; MessageTypes registers it under call label handleSipEvent.
 */
package signaling.message;

public class HandleSipEventMessage extends CallMessage {
}
