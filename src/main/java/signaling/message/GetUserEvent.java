/*
 * Adds nothing to EventMessage; its params start null, registered under getUser.
 */
package signaling.message;

public class GetUserEvent extends EventMessage {
}
