/*
 * Adds nothing to CallMessage; MessageTypes registers it under call label startEarlyMedia.
 */
package signaling.message;

public class StartEarlyMediaMessage extends CallMessage {
}
