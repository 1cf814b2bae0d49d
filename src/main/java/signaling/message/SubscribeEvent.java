/*
 * Adds nothing to EventMessage; its params start null, registered under subscribe.
 */
package signaling.message;

public class SubscribeEvent extends EventMessage {
}
