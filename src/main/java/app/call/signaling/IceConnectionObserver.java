/*
 * Callback contract for receiving a WebRTC peer connection's ICE connection state changes.
 */
package app.call.signaling;

import org.webrtc.PeerConnection;

//! Ice connection observer.
public interface IceConnectionObserver {
    void onIceConnectionChange(PeerConnection.IceConnectionState state);
}
