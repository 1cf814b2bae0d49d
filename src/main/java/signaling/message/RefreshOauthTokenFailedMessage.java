/*
 * Adds nothing to ClientMessage; MessageTypes registers it under refreshOauthTokenFailed.
 */
package signaling.message;

public class RefreshOauthTokenFailedMessage extends ClientMessage {
}
