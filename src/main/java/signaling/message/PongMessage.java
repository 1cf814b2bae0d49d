/*
 * Adds nothing to ClientMessage; MessageTypes registers it under client label __pong.
 */
package signaling.message;

public class PongMessage extends ClientMessage {
}
