package app.call.signaling;

//! Sdp set observer.
public interface SdpSetObserver {
    /**
     * Reports the result of applying a session description, success or failure.
     */
    void onSetSuccess();
    void onSetFailure(String s);
}
