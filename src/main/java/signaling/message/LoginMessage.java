/*
 * Adds nothing to ClientMessage; MessageTypes registers it under client label login.
 */
package signaling.message;

public class LoginMessage extends ClientMessage {
}
