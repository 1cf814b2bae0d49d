/*
 * Adds nothing to CallMessage; MessageTypes registers it under handleConnectionFailed.
 */
package signaling.message;

public class HandleConnectionFailedMessage extends CallMessage {
}
