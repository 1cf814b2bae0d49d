/*
 * Adds nothing to CallMessage; MessageTypes registers it under call label registerPushToken.
 */
package signaling.message;

public class RegisterPushTokenMessage extends CallMessage {
}
