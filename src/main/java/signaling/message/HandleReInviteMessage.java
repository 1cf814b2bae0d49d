/*
 * Adds nothing to CallMessage; MessageTypes registers it under call label handleReInvite.
 */
package signaling.message;

public class HandleReInviteMessage extends CallMessage {
}
