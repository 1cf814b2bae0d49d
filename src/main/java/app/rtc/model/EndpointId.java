/*
 * Empty interface serving as the key type of CallStats.endpointStats.
 */
package app.rtc.model;

public interface EndpointId {
}
