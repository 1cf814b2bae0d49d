/*
 * Adds nothing to ClientMessage; MessageTypes registers it under client label __ping.
 */
package signaling.message;

public class PingMessage extends ClientMessage {
}
