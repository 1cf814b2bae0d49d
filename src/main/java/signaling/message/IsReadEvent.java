/*
 * Adds nothing to EventMessage; its params start null, registered under isRead.
 */
package signaling.message;

public class IsReadEvent extends EventMessage {
}
