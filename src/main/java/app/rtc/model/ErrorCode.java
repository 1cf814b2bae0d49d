/*
 * Failure categories passed to RtcException's constructor alongside a message.
 */
package app.rtc.model;

public enum ErrorCode {
    ALREADY_IN_THIS_STATE,
    FUNCTIONALITY_IS_DISABLED,
    INCORRECT_OPERATION,
    INTERNAL_ERROR,
    MEDIA_IS_ON_HOLD,
    MISSING_PERMISSION,
    REJECTED,
    TIMEOUT,
}
