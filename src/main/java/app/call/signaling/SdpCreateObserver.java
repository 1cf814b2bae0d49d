/*
 * Callback pair that receives either the created session description or a failure message.
 */
package app.call.signaling;

import org.webrtc.SessionDescription;

//! Sdp create observer.
public interface SdpCreateObserver {
    void onCreateSuccess(SessionDescription sessionDescription);
    void onCreateFailure(String s);
}
