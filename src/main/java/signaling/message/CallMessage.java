/*
 * Base type for the call registry in MessageTypes, keyed by its name field.
 */
package signaling.message;

public class CallMessage extends BaseMessage {
}
