/*
 * Empty interface; RtcClient.getClient returns a DefaultRtcClient typed as this.
 */
package app.rtc.config;

public interface ConnectionObserver {
}
