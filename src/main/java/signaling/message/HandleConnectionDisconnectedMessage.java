/*
 * Adds nothing to CallMessage; MessageTypes registers it under handleConnectionDisconnected.
 */
package signaling.message;

public class HandleConnectionDisconnectedMessage extends CallMessage {
}
