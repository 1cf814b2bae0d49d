/*
 * BaseMessage with no added members, and in none of the MessageTypes registries.
 */
package signaling.message;

public class RawMessage extends BaseMessage {
}
