/*
 * Adds nothing to ClientMessage; MessageTypes registers it under client label __createConnection.
 */
package signaling.message;

public class CreateConnectionMessage extends ClientMessage {
}
