/*
 * Adds nothing to ClientMessage; MessageTypes registers it under client label __createPC.
 */
package signaling.message;

public class CreatePcMessage extends ClientMessage {
}
