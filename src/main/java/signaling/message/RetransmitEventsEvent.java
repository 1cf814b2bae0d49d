/*
 * Adds nothing to EventMessage; its params start null, registered under retransmitEvents.
 */
package signaling.message;

public class RetransmitEventsEvent extends EventMessage {
}
