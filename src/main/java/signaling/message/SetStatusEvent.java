/*
 * Adds nothing to EventMessage; its params start null, registered under setStatus.
 */
package signaling.message;

public class SetStatusEvent extends EventMessage {
}
