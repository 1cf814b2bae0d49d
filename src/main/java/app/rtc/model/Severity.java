/*
 * Severity levels declared from NONE to CRITICAL, so ordinals increase with severity.
 */
package app.rtc.model;

public enum Severity {
    NONE,
    MINOR,
    MAJOR,
    CRITICAL,
}
