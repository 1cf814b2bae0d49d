/*
 * Adds nothing to EventMessage; its params start null, registered under editUser.
 */
package signaling.message;

public class EditUserEvent extends EventMessage {
}
