/*
 * Adds nothing to ClientMessage; MessageTypes registers it under client label __connectionFailed.
 */
package signaling.message;

public class ConnectionFailedMessage extends ClientMessage {
}
