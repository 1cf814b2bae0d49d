// Stand-in for org.webrtc.PeerConnection (WebRTC Android; no artifact is served here), in the
// "Plan B" stream API. It is a small local engine: it writes SDP offers and answers for its local
// streams, reads the m-lines of the remote description (remote senders become a remote MediaStream
// given to the observer), gathers one host ICE candidate per m-line on 127.0.0.1 once the local
// description is set, and reports ICE CONNECTED once both descriptions are set and the remote side
// has given a candidate. No media moves; getStats reports counters that grow with connected time.
// All callbacks come on the factory's signaling thread.
package org.webrtc;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PeerConnection {

    public enum IceConnectionState {
        NEW,
        CHECKING,
        CONNECTED,
        COMPLETED,
        FAILED,
        DISCONNECTED,
        CLOSED
    }

    public static class IceServer {
        public final String uri;

        public IceServer(String uri) {
            this.uri = uri;
        }
    }

    /**
     * Four callbacks only; WebRTC's Observer also has onSignalingChange, onIceGatheringChange,
     * onDataChannel, onRenegotiationNeeded and others, which nothing here raises.
     */
    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState newState);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);
    }

    private static final Random random = new Random();

    private final PeerConnectionFactory factory;
    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final long sessionId = Math.abs(random.nextLong() % 1000000000000L);
    private final String iceUfrag = randomString(4);
    private final String icePwd = randomString(22);
    private int sessionVersion = 1;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private MediaStream remoteStream;
    private IceConnectionState iceState = IceConnectionState.NEW;
    private long connectedAtUs;

    PeerConnection(PeerConnectionFactory factory, Observer observer) {
        this.factory = factory;
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        synchronized (this) {
            if (localStreams.contains(stream)) {
                return false;
            }
            return localStreams.add(stream);
        }
    }

    public void removeStream(MediaStream stream) {
        synchronized (this) {
            localStreams.remove(stream);
        }
    }

    public synchronized SessionDescription getLocalDescription() {
        return localDescription;
    }

    public synchronized SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public synchronized IceConnectionState iceConnectionState() {
        return iceState;
    }

    public void createOffer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            List<String> kinds = new ArrayList<>();
            kinds.add(MediaStreamTrack.AUDIO_TRACK_KIND);
            // An audio m-line is always offered, and only a mandatory OfferToReceiveVideo pair set
            // to "true" is read; unlike WebRTC, optional constraints are never consulted.
            if (hasLocal(MediaStreamTrack.VIDEO_TRACK_KIND) || wants(constraints, "OfferToReceiveVideo")
                    || remoteKinds().contains(MediaStreamTrack.VIDEO_TRACK_KIND)) {
                kinds.add(MediaStreamTrack.VIDEO_TRACK_KIND);
            }
            List<String> directions = new ArrayList<>();
            for (String kind : kinds) {
                directions.add(hasLocal(kind) ? "sendrecv" : "recvonly");
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER,
                    writeSdp(kinds, directions, "actpass")));
        });
    }

    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            SessionDescription offer = getRemoteDescription();
            if (offer == null || offer.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer failed because remote_description is not an offer");
                return;
            }
            List<String[]> lines = readMLines(offer.description);
            List<String> kinds = new ArrayList<>();
            List<String> directions = new ArrayList<>();
            for (String[] line : lines) {
                String kind = line[0];
                String remote = line[1];
                boolean send = hasLocal(kind) && (remote.equals("sendrecv") || remote.equals("recvonly"));
                boolean receive = remote.equals("sendrecv") || remote.equals("sendonly");
                kinds.add(kind);
                directions.add(send && receive ? "sendrecv" : send ? "sendonly" : receive ? "recvonly" : "inactive");
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                    writeSdp(kinds, directions, "active")));
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> {
            // Only the v=0 prefix is checked; WebRTC parses the whole SDP and fails on a malformed
            // one.
            if (sdp == null || sdp.description == null || !sdp.description.startsWith("v=0")) {
                sdpObserver.onSetFailure("SetLocalDescription failed: invalid SDP");
                return;
            }
            synchronized (this) {
                localDescription = sdp;
            }
            sdpObserver.onSetSuccess();
            List<String[]> lines = readMLines(sdp.description);
            int port = 50000 + random.nextInt(10000);
            for (int i = 0; i < lines.size(); i++) {
                observer.onIceCandidate(new IceCandidate(String.valueOf(i), i,
                        "candidate:" + (1000000 + i) + " 1 udp 2122260223 127.0.0.1 " + (port + i) + " typ host generation 0"));
            }
            checkConnected();
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> {
            if (sdp == null || sdp.description == null || !sdp.description.startsWith("v=0")) {
                sdpObserver.onSetFailure("SetRemoteDescription failed: invalid SDP");
                return;
            }
            synchronized (this) {
                remoteDescription = sdp;
                for (String line : sdp.description.split("\r?\n")) {
                    if (line.startsWith("a=candidate:")) {
                        // Every candidate found inside the SDP is filed under sdpMid "0" and index
                        // 0, whatever m-line it follows; WebRTC ties each candidate to its own
                        // m-line.
                        remoteCandidates.add(new IceCandidate("0", 0, line.substring(2)));
                    }
                }
            }
            sdpObserver.onSetSuccess();
            updateRemoteStream(sdp.description);
            checkConnected();
        });
    }

    /**
     * Always returns true, even before any remote description is set; WebRTC refuses a candidate
     * that arrives before the remote description.
     */
    public boolean addIceCandidate(final IceCandidate candidate) {
        synchronized (this) {
            remoteCandidates.add(candidate);
        }
        post(this::checkConnected);
        return true;
    }

    public void getStats(final RTCStatsCollectorCallback callback) {
        post(() -> callback.onStatsDelivered(buildStats()));
    }

    /**
     * Posted to the signaling thread, so this returns at once; WebRTC's close blocks until the
     * connection is closed.
     */
    public void close() {
        post(() -> {
            MediaStream stream;
            synchronized (this) {
                if (iceState == IceConnectionState.CLOSED) {
                    return;
                }
                iceState = IceConnectionState.CLOSED;
                stream = remoteStream;
                remoteStream = null;
            }
            ExternalLogSink.log(Logging.Severity.LS_INFO, "PeerConnection: closed");
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
            if (stream != null) {
                observer.onRemoveStream(stream);
            }
        });
    }

    public void dispose() {
        // Only closes here; WebRTC's dispose also disposes each local stream and frees the native
        // connection.
        close();
    }

    private void post(Runnable runnable) {
        if (!factory.signalingThread.isShutdown()) {
            factory.signalingThread.execute(runnable);
        }
    }

    private synchronized boolean hasLocal(String kind) {
        for (MediaStream stream : localStreams) {
            if (kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND) ? !stream.audioTracks.isEmpty() : !stream.videoTracks.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static boolean wants(MediaConstraints constraints, String key) {
        if (constraints != null) {
            for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
                if (pair.getKey().equals(key) && pair.getValue().equals("true")) {
                    return true;
                }
            }
        }
        return false;
    }

    private synchronized List<String> remoteKinds() {
        List<String> kinds = new ArrayList<>();
        if (remoteDescription != null) {
            for (String[] line : readMLines(remoteDescription.description)) {
                kinds.add(line[0]);
            }
        }
        return kinds;
    }

    /**
     * Each m-line as {kind, direction, msid stream id or null, msid track id or null}.
     */
    static List<String[]> readMLines(String sdp) {
        List<String[]> lines = new ArrayList<>();
        String[] current = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                current = new String[]{line.substring(2, line.indexOf(' ')), "sendrecv", null, null};
                lines.add(current);
            } else if (current != null) {
                if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive")) {
                    current[1] = line.substring(2);
                } else if (line.startsWith("a=ssrc:") && line.contains(" msid:")) {
                    String[] msid = line.substring(line.indexOf(" msid:") + 6).split(" ");
                    current[2] = msid[0];
                    current[3] = msid.length > 1 ? msid[1] : null;
                }
            }
        }
        return lines;
    }

    private String writeSdp(List<String> kinds, List<String> directions, String setup) {
        StringBuilder sdp = new StringBuilder();
        MediaStream stream;
        synchronized (this) {
            // Only the first local stream, and only the first track of each kind in it, is
            // written, with an ssrc taken from the track id's hash; WebRTC writes every added
            // stream and track.
            stream = localStreams.isEmpty() ? null : localStreams.get(0);
            sdp.append("v=0\r\n");
            sdp.append("o=- ").append(sessionId).append(' ').append(sessionVersion++).append(" IN IP4 127.0.0.1\r\n");
        }
        sdp.append("s=-\r\nt=0 0\r\n");
        sdp.append("a=group:BUNDLE");
        for (int i = 0; i < kinds.size(); i++) {
            sdp.append(' ').append(i);
        }
        sdp.append("\r\n");
        sdp.append("a=msid-semantic: WMS").append(stream != null ? " " + stream.getId() : "").append("\r\n");
        for (int i = 0; i < kinds.size(); i++) {
            String kind = kinds.get(i);
            boolean audio = kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND);
            sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(audio ? "111 0" : "96 98").append("\r\n");
            sdp.append("c=IN IP4 0.0.0.0\r\n");
            sdp.append("a=rtcp:9 IN IP4 0.0.0.0\r\n");
            sdp.append("a=ice-ufrag:").append(iceUfrag).append("\r\n");
            sdp.append("a=ice-pwd:").append(icePwd).append("\r\n");
            sdp.append("a=fingerprint:sha-256 ").append(fingerprint()).append("\r\n");
            sdp.append("a=setup:").append(setup).append("\r\n");
            sdp.append("a=mid:").append(i).append("\r\n");
            sdp.append("a=").append(directions.get(i)).append("\r\n");
            sdp.append("a=rtcp-mux\r\n");
            if (audio) {
                sdp.append("a=rtpmap:111 opus/48000/2\r\n");
                sdp.append("a=rtpmap:0 PCMU/8000\r\n");
            } else {
                sdp.append("a=rtpmap:96 VP8/90000\r\n");
                sdp.append("a=rtpmap:98 H264/90000\r\n");
            }
            String direction = directions.get(i);
            if (stream != null && (direction.equals("sendrecv") || direction.equals("sendonly"))) {
                MediaStreamTrack track = audio ? stream.audioTracks.peekFirst() : stream.videoTracks.peekFirst();
                if (track != null) {
                    sdp.append("a=ssrc:").append(Math.abs(track.id().hashCode())).append(" msid:")
                            .append(stream.getId()).append(' ').append(track.id()).append("\r\n");
                }
            }
        }
        return sdp.toString();
    }

    private String fingerprint() {
        StringBuilder out = new StringBuilder();
        // The bytes come from a generator seeded with the session id, not from a DTLS certificate,
        // so one connection always writes the same fingerprint.
        Random seeded = new Random(sessionId);
        for (int i = 0; i < 32; i++) {
            if (i > 0) {
                out.append(':');
            }
            out.append(String.format("%02X", seeded.nextInt(256)));
        }
        return out.toString();
    }

    private void updateRemoteStream(String sdp) {
        List<String[]> lines = readMLines(sdp);
        String streamId = null;
        List<String[]> senders = new ArrayList<>();
        for (String[] line : lines) {
            if (line[1].equals("sendrecv") || line[1].equals("sendonly")) {
                senders.add(line);
                if (streamId == null && line[2] != null) {
                    streamId = line[2];
                }
            }
        }
        MediaStream old;
        MediaStream added = null;
        synchronized (this) {
            old = remoteStream;
            // All remote senders go into one stream named by the first msid found, and a changed
            // msid with unchanged audio and video counts keeps the old stream; Plan B WebRTC keeps
            // one stream per msid.
            if (old != null && sameKinds(old, senders)) {
                return;
            }
            if (!senders.isEmpty()) {
                added = new MediaStream(streamId != null ? streamId : "remote_" + sessionId);
                VideoSource source = new VideoSource(false);
                for (String[] line : senders) {
                    String trackId = line[3] != null ? line[3] : line[0] + "_" + random.nextInt(100000);
                    if (line[0].equals(MediaStreamTrack.AUDIO_TRACK_KIND)) {
                        added.addTrack(new AudioTrack(trackId));
                    } else {
                        added.addTrack(new VideoTrack(trackId, source));
                    }
                }
            }
            remoteStream = added;
        }
        if (old != null) {
            observer.onRemoveStream(old);
        }
        if (added != null) {
            observer.onAddStream(added);
        }
    }

    private static boolean sameKinds(MediaStream stream, List<String[]> senders) {
        int audio = 0;
        int video = 0;
        for (String[] line : senders) {
            if (line[0].equals(MediaStreamTrack.AUDIO_TRACK_KIND)) {
                audio++;
            } else {
                video++;
            }
        }
        return stream.audioTracks.size() == audio && stream.videoTracks.size() == video;
    }

    /**
     * No connectivity check runs: both descriptions plus one remote candidate give CHECKING then
     * CONNECTED at once, and afterwards only CLOSED is ever reported; WebRTC reports what its
     * checks find.
     */
    private void checkConnected() {
        synchronized (this) {
            if (iceState != IceConnectionState.NEW || localDescription == null || remoteDescription == null
                    || remoteCandidates.isEmpty()) {
                return;
            }
            iceState = IceConnectionState.CONNECTED;
            connectedAtUs = System.currentTimeMillis() * 1000;
        }
        ExternalLogSink.log(Logging.Severity.LS_INFO, "PeerConnection: ICE connection state: CONNECTED");
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
    }

    private RTCStatsReport buildStats() {
        long now = System.currentTimeMillis() * 1000;
        long seconds;
        List<MediaStream> locals;
        MediaStream remote;
        synchronized (this) {
            seconds = connectedAtUs == 0 ? 0 : (now - connectedAtUs) / 1000000;
            locals = new ArrayList<>(localStreams);
            remote = remoteStream;
        }
        Map<String, RTCStats> stats = new LinkedHashMap<>();
        stats.put("RTCCodec_audio", new RTCStats(now, "codec", "RTCCodec_audio", members("mimeType", "audio/opus")));
        stats.put("RTCCodec_video", new RTCStats(now, "codec", "RTCCodec_video", members("mimeType", "video/VP8")));
        stats.put("RTCIceCandidate_local", new RTCStats(now, "local-candidate", "RTCIceCandidate_local",
                members("networkType", "wifi")));
        stats.put("RTCIceCandidatePair", new RTCStats(now, "candidate-pair", "RTCIceCandidatePair",
                members("availableOutgoingBitrate", 1000000.0, "currentRoundTripTime", 0.001, "localCandidateId", "RTCIceCandidate_local")));
        stats.put("RTCTransport", new RTCStats(now, "transport", "RTCTransport",
                members("selectedCandidatePairId", "RTCIceCandidatePair")));
        int n = 0;
        for (MediaStream stream : locals) {
            for (MediaStreamTrack track : tracks(stream)) {
                boolean audio = track.kind().equals(MediaStreamTrack.AUDIO_TRACK_KIND);
                String trackStatsId = "RTCMediaStreamTrack_sender_" + n;
                HashMap<String, Object> trackMembers = members("kind", track.kind(), "remoteSource", false,
                        "trackIdentifier", track.id());
                if (audio) {
                    trackMembers.put("audioLevel", track.enabled() ? 0.5 : 0.0);
                } else {
                    trackMembers.put("frameWidth", 640L);
                    trackMembers.put("frameHeight", 480L);
                    trackMembers.put("framesPerSecond", 30.0);
                }
                stats.put(trackStatsId, new RTCStats(now, "track", trackStatsId, trackMembers));
                // Rates are fixed, not measured: 50 audio or 30 video packets a second, of 160 or
                // 1000 bytes. For example, an enabled audio sender 10 s after connecting shows 500
                // packets and 80000 bytes, and a disabled one shows 0.
                long packets = track.enabled() ? seconds * (audio ? 50 : 30) : 0;
                String rtpId = "RTCOutboundRTPStream_" + n++;
                stats.put(rtpId, new RTCStats(now, "outbound-rtp", rtpId, members("mediaType", track.kind(),
                        "trackId", trackStatsId, "transportId", "RTCTransport", "codecId", audio ? "RTCCodec_audio" : "RTCCodec_video",
                        "bytesSent", BigInteger.valueOf(packets * (audio ? 160 : 1000)), "packetsSent", packets,
                        "targetBitrate", audio ? 32000.0 : 300000.0, "nominalBitrate", audio ? 32000.0 : 300000.0)));
            }
        }
        if (remote != null) {
            for (MediaStreamTrack track : tracks(remote)) {
                boolean audio = track.kind().equals(MediaStreamTrack.AUDIO_TRACK_KIND);
                String trackStatsId = "RTCMediaStreamTrack_receiver_" + n;
                HashMap<String, Object> trackMembers = members("kind", track.kind(), "remoteSource", true,
                        "trackIdentifier", track.id(), "jitterBufferMs", 20);
                if (!audio) {
                    trackMembers.put("frameWidth", 640L);
                    trackMembers.put("frameHeight", 480L);
                }
                stats.put(trackStatsId, new RTCStats(now, "track", trackStatsId, trackMembers));
                long packets = seconds * (audio ? 50 : 30);
                String rtpId = "RTCInboundRTPStream_" + n++;
                stats.put(rtpId, new RTCStats(now, "inbound-rtp", rtpId, members("mediaType", track.kind(),
                        "trackId", trackStatsId, "codecId", audio ? "RTCCodec_audio" : "RTCCodec_video",
                        "bytesReceived", BigInteger.valueOf(packets * (audio ? 160 : 1000)), "packetsReceived", packets,
                        "packetsLost", 0)));
            }
        }
        return new RTCStatsReport(now, stats);
    }

    private static List<MediaStreamTrack> tracks(MediaStream stream) {
        List<MediaStreamTrack> tracks = new ArrayList<>();
        tracks.addAll(stream.audioTracks);
        tracks.addAll(stream.videoTracks);
        return tracks;
    }

    private static HashMap<String, Object> members(Object... keyValues) {
        HashMap<String, Object> members = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            members.put((String) keyValues[i], keyValues[i + 1]);
        }
        return members;
    }

    private static String randomString(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) {
            out.append(chars.charAt(random.nextInt(chars.length())));
        }
        return out.toString();
    }
}
