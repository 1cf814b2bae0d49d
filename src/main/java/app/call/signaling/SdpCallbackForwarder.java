/*
 * Bridges WebRTC's SdpObserver to an SdpCreateObserver. Creation failures pass straight through,
 * and a created description is run through the transformer before the observer receives it.
 */
package app.call.signaling;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Forwards SDP creation results to a {@code SdpCreateObserver}, transforming created descriptions first.
 */
public class SdpCallbackForwarder implements SdpObserver {
    public final SdpTransformer sdpTransformer;
    public final SdpCreateObserver observer;

    public SdpCallbackForwarder(SdpTransformer sdpTransformer, SdpCreateObserver observer) {
        this.sdpTransformer = sdpTransformer;
        this.observer = observer;
    }

    @Override
    public void onCreateFailure(String error) {
        observer.onCreateFailure(error);
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        observer.onCreateSuccess(sdpTransformer.transform(sessionDescription));
    }

    /**
     * Set results are not relayed; only creation outcomes reach the observer.
     */
    @Override
    public void onSetFailure(String error) {
    }

    @Override
    public void onSetSuccess() {
    }
}
