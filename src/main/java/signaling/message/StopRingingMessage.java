/*
 * Adds nothing to CallMessage; MessageTypes registers it under call label stopRinging.
 */
package signaling.message;

public class StopRingingMessage extends CallMessage {
}
