/*
 * Empty interface declaring no methods for implementers to provide.
 */
package app.rtc.device;

public interface Device {
}
