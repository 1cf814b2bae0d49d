/*
 * Adds nothing to CallMessage; MessageTypes registers it under handleConnectionConnected.
 */
package signaling.message;

public class HandleConnectionConnectedMessage extends CallMessage {
}
