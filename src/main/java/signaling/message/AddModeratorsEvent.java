/*
 * Adds nothing to EventMessage; MessageTypes registers it under event label addModerators.
 */
package signaling.message;

public class AddModeratorsEvent extends EventMessage {
}
