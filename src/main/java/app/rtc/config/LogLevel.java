/*
 * Log verbosity levels declared from VERBOSE to ERROR, so ordinals follow that order.
 */
package app.rtc.config;

public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR,
}
