/*
 * Adds nothing to ClientMessage; MessageTypes registers it under client label refreshOauthToken.
 */
package signaling.message;

public class RefreshOauthTokenMessage extends ClientMessage {
}
