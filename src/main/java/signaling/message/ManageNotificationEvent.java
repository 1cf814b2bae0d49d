/*
 * Adds nothing to EventMessage; its params start null, registered under manageNotification.
 */
package signaling.message;

public class ManageNotificationEvent extends EventMessage {
}
