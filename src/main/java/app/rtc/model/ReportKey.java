/*
 * Empty interface; implementing it requires no methods at all.
 */
package app.rtc.model;

public interface ReportKey {
}
