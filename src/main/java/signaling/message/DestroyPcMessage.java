/*
 * Adds nothing to ClientMessage; MessageTypes registers it under client label __destroyPC.
 */
package signaling.message;

public class DestroyPcMessage extends ClientMessage {
}
