/*
 * Adds nothing to ClientMessage; MessageTypes registers it under client label
 * __connectionSuccessful.
 */
package signaling.message;

public class ConnectionSuccessfulMessage extends ClientMessage {
}
