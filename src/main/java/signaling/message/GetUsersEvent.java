/*
 * Adds nothing to EventMessage; its params start null, registered under getUsers.
 */
package signaling.message;

public class GetUsersEvent extends EventMessage {
}
