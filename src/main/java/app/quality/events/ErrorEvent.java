/*
 * Immutable event that carries a single error message string.
 */
package app.quality.events;

public class ErrorEvent extends QualityEvent{

    public final String message;

    public ErrorEvent(String message) {
        this.message = message;
    }
}
