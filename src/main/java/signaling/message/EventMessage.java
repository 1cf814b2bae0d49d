/*
 * Event messages start with params null, so a list must be assigned before any use.
 */
package signaling.message;

public class EventMessage extends BaseMessage {
    public EventMessage() {
        this.params = null;
    }
}
