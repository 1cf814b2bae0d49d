/*
 * Adds nothing to CallMessage; MessageTypes registers it under unregisterPushToken.
 */
package signaling.message;

public class UnregisterPushTokenMessage extends CallMessage {
}
