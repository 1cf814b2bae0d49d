/*
 * Single-method callback that receives a failure as an RtcException.
 */
package app.rtc.model;

public interface ErrorCallback {

    void onError(RtcException error);
}
