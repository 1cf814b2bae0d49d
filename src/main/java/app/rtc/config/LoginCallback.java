package app.rtc.config;

/**
 * Marker interface with no methods.
 */
public interface LoginCallback {
}
