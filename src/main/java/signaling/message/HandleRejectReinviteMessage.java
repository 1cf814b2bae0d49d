/*
 * Adds nothing to CallMessage; MessageTypes registers it under call label handleRejectReinvite.
 */
package signaling.message;

public class HandleRejectReinviteMessage extends CallMessage {
}
