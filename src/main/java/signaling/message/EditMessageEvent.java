/*
 * Adds nothing to EventMessage; its params start null, registered under editMessage.
 */
package signaling.message;

public class EditMessageEvent extends EventMessage {
}
