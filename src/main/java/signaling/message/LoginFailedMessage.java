/*
 * Adds nothing to ClientMessage; MessageTypes registers it under client label loginFailed.
 */
package signaling.message;

public class LoginFailedMessage extends ClientMessage {
}
