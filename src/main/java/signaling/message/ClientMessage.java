/*
 * Base type for the client registry in MessageTypes, keyed by its name field.
 */
package signaling.message;

public class ClientMessage extends BaseMessage {
}
