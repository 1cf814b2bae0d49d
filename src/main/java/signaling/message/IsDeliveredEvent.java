/*
 * Adds nothing to EventMessage; its params start null, registered under isDelivered.
 */
package signaling.message;

public class IsDeliveredEvent extends EventMessage {
}
