/*
 * Checked exception carrying a message; the ErrorCode argument is accepted but not stored.
 */
package app.rtc.model;

public class RtcException extends Exception {

    public RtcException(ErrorCode error, String message) {
        super(message);
    }
}
