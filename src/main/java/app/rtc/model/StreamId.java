/*
 * Empty interface with no methods; implementers provide nothing.
 */
package app.rtc.model;

public interface StreamId {
}
