/*
 * Reasons a login can fail; the constants carry no extra data.
 */
package app.rtc.config;

public enum LoginError {
    INVALID_PASSWORD,
    INVALID_USERNAME,
    ACCOUNT_FROZEN,
    INTERNAL_ERROR,
    INVALID_STATE,
    NETWORK_ISSUES,
    TOKEN_EXPIRED,
    TIMEOUT,
}
