/*
 * Adds nothing to EventMessage; its params start null, registered under unsubscribe.
 */
package signaling.message;

public class UnsubscribeEvent extends EventMessage {
}
