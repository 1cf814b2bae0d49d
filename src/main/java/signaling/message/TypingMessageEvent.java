/*
 * Adds nothing to EventMessage; its params start null, registered under typingMessage.
 */
package signaling.message;

public class TypingMessageEvent extends EventMessage {
}
