/*
 * Adds nothing to EventMessage; its params start null, registered under removeModerators.
 */
package signaling.message;

public class RemoveModeratorsEvent extends EventMessage {
}
