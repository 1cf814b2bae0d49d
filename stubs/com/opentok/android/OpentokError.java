package com.opentok.android;

/**
 * Stand-in for the OpenTok Android SDK's OpentokError: an error a session reports to its listener.
 */
public class OpentokError {

    public enum ErrorCode {
        ConnectionDropped,
        ConnectionFailed
    }

    private final ErrorCode errorCode;
    private final String message;

    OpentokError(ErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
