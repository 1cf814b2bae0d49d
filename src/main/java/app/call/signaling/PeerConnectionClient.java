/*
 * Sits between CallHandler and the WebRTC PeerConnection. CallHandler calls it to set descriptions
 * and add candidates, and it turns the connection's observer callbacks into tasks on the call's
 * executor. The remoteOfferPending flag ties the calls together: setRemoteDescription with an
 * offer raises it, createLocalDescription reads it to choose answer or offer, and
 * setLocalDescription with an answer clears it. Callers must therefore set a remote offer before
 * creating its answer.
 */
package app.call.signaling;

import app.rtc.Logger;

import java.util.ArrayList;

import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import signaling.message.AddCandidateMessage;

/**
 * The peer connection of a call with its one local stream. Local descriptions are an answer while
 * a remote offer waits for one, an offer otherwise; created descriptions pass the call's
 * SdpTransformer. Local ICE candidates are sent to the server as they come, remote streams and ICE
 * states go to the call, on the call's executor.
 */
public class PeerConnectionClient implements PeerConnection.Observer {

    public final CallHandler handler;

    public final PeerConnection peerConnection;

    public final MediaStream localStream;

    public final SdpTransformer sdpTransformer;

    /**
     * Every offer or answer asks to receive both audio and video, even when nothing local is sent.
     */
    public final MediaConstraints sdpConstraints = new MediaConstraints();

    /**
     * Volatile because it is set and read both from call tasks and from WebRTC callback threads.
     */
    public volatile boolean remoteOfferPending;

    public PeerConnectionClient(CallHandler handler, PeerConnectionFactory factory, SdpTransformer sdpTransformer) {
        this.handler = handler;
        this.sdpTransformer = sdpTransformer;
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        // Created with an empty ICE server list; gathered candidates leave through onIceCandidate.
        peerConnection = factory.createPeerConnection(new ArrayList<PeerConnection.IceServer>(), this);
        localStream = factory.createLocalMediaStream("stream_" + handler.callId);
        // One local stream per call; CallHandler adds and removes tracks on it later.
        peerConnection.addStream(localStream);
    }

    public void createLocalDescription(SdpCreateObserver observer) {
        SdpCallbackForwarder forwarder = new SdpCallbackForwarder(sdpTransformer, observer);
        if (remoteOfferPending) {
            peerConnection.createAnswer(forwarder, sdpConstraints);
        } else {
            peerConnection.createOffer(forwarder, sdpConstraints);
        }
    }

    public void setLocalDescription(SessionDescription sessionDescription, SdpSetObserver observer) {
        // Only an answer ends the pending offer; setting a local offer leaves the flag as it is.
        if (sessionDescription.type == SessionDescription.Type.ANSWER) {
            remoteOfferPending = false;
        }
        peerConnection.setLocalDescription(new SetObserver(observer), sessionDescription);
    }

    public void setRemoteDescription(SessionDescription sessionDescription, SdpSetObserver observer) {
        if (sessionDescription.type == SessionDescription.Type.OFFER) {
            remoteOfferPending = true;
        }
        peerConnection.setRemoteDescription(new SetObserver(observer), sessionDescription);
    }

    /**
     * The candidate as the server sends it: an "a=candidate:..." line and its m-line index.
     */
    public void addIceCandidate(String sdpLine, int sdpMLineIndex) {
        // The leading "a=" is stripped because IceCandidate takes the attribute without it. For
        // example, index 0 gives sdpMid "0" and a line beginning "candidate:".
        String sdp = sdpLine.startsWith("a=") ? sdpLine.substring(2) : sdpLine;
        peerConnection.addIceCandidate(new IceCandidate(String.valueOf(sdpMLineIndex), sdpMLineIndex, sdp));
    }

    public void close() {
        peerConnection.close();
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        // Each candidate is sent as soon as it is gathered. The send is posted to callExecutor, so
        // it joins the queue alongside the call's other messages.
        handler.callExecutor.executor.execute(() -> handler.signalingQueue.send(new AddCandidateMessage(handler.callId, candidate)));
    }

    @Override
    public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
        Logger.info(handler.logPrefix() + "ICE connection state: " + newState);
        handler.callExecutor.executor.execute(() -> handler.onIceConnectionChange(newState));
    }

    @Override
    public void onAddStream(final MediaStream stream) {
        handler.callExecutor.executor.execute(() -> handler.onRemoteStreamAdded(stream));
    }

    @Override
    public void onRemoveStream(final MediaStream stream) {
        handler.callExecutor.executor.execute(() -> handler.onRemoteStreamRemoved(stream));
    }

    /**
     * Passes the result of a set description call to an SdpSetObserver.
     */
    public static class SetObserver implements SdpObserver {
        public final SdpSetObserver observer;

        public SetObserver(SdpSetObserver observer) {
            this.observer = observer;
        }

        /**
         * Create results never arrive for a set operation, so they are ignored.
         */
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
        }

        @Override
        public void onSetSuccess() {
            observer.onSetSuccess();
        }

        @Override
        public void onCreateFailure(String error) {
        }

        @Override
        public void onSetFailure(String error) {
            observer.onSetFailure(error);
        }
    }
}
