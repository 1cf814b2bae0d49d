package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * STAND-IN for the VoxImplant cloud: the signaling peer the app's RTC client (app.rtc.impl.
 * DefaultRtcClient) talks to over a WebSocket on 127.0.0.1, in the protocol that class describes:
 * {"name": ..., "params": [...]} frames. It answers the one-time-key login (the key, then the hash
 * md5(key + "|" + md5(user + ":rtc.meltetra:" + password)) that the backend computes for the
 * user), calls the logged-in user when the backend has a taken VoxImplant conversation for them
 * (the doctor's side, with a WebRTC peer of the org.webrtc stand-in: offer, answer, ICE), answers
 * re-invites, and ends the call when the conversation is dropped or the client hangs up.
 */
public final class VoxCloud {

    static final Gson GSON = new Gson();

    final MockWebServer server = new MockWebServer();
    final PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
    final SecureRandom random = new SecureRandom();
    /** this cloud's application secret: the accounts' passwords derive from it */
    final String secret = new BigInteger(64, random).toString(16);

    /** logged-in user name -> its socket */
    final Map<String, WebSocket> online = new HashMap<>();
    /** user name -> the call waiting for the user to log in */
    final Map<String, Ring> waiting = new HashMap<>();
    /** call id (the conversation id) -> the doctor's side of the call */
    final Map<String, Leg> calls = new HashMap<>();

    /** A call the doctor places: to whom, from whom, with video or not. */
    static final class Ring {
        String callId, user, caller, displayName;
        boolean video;
    }

    /** The doctor's side of a live call. */
    final class Leg {
        Ring ring;
        WebSocket ws;
        PeerConnection pc;
        boolean connected;
    }

    VoxCloud() {
    }

    void start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new Peer());
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** ws://127.0.0.1:PORT/platform */
    public String url() {
        return "ws://127.0.0.1:" + server.getPort() + "/platform";
    }

    void shutdown() {
        try {
            server.shutdown();
        } catch (IOException e) {
            // already down
        }
    }

    /** The VoxImplant user name of the app's user. */
    static String userName(String userId) {
        return "patient" + userId + "@rtc.meltetra";
    }

    String password(String user) {
        return md5(secret + ":" + user).substring(0, 16);
    }

    /** The one-time-key login hash for the user and the key (what the backend's token endpoint computes). */
    String loginHash(String user, String key) {
        return md5(key + "|" + md5(user + ":rtc.meltetra:" + password(user)));
    }

    /** The doctor calls the user: now when the user is logged in, else as soon as the user logs in. */
    synchronized void call(String callId, String user, String caller, String displayName, boolean video) {
        Ring r = new Ring();
        r.callId = callId;
        r.user = user;
        r.caller = caller;
        r.displayName = displayName;
        r.video = video;
        WebSocket ws = online.get(user);
        if (ws != null) ring(ws, r);
        else waiting.put(user, r);
    }

    /** The doctor's side hangs up (the conversation was dropped on the server). */
    synchronized void hangUp(String callId) {
        for (Ring r : new ArrayList<>(waiting.values())) if (r.callId.equals(callId)) waiting.remove(r.user);
        Leg leg = calls.remove(callId);
        if (leg == null) return;
        send(leg.ws, "disconnectCall", callId, new HashMap<String, String>());
        leg.pc.close();
    }

    /** Whether the call's media is connected (the client accepted and both sides exchanged ICE). */
    public synchronized boolean isConnected(String callId) {
        Leg leg = calls.get(callId);
        return leg != null && leg.connected && leg.pc.iceConnectionState() == PeerConnection.IceConnectionState.CONNECTED;
    }

    private void ring(final WebSocket ws, final Ring r) {
        final Leg leg = new Leg();
        leg.ring = r;
        leg.ws = ws;
        leg.pc = factory.createPeerConnection(new ArrayList<PeerConnection.IceServer>(), new PeerConnection.Observer() {
            @Override
            public void onIceCandidate(IceCandidate c) {
                send(ws, "__addCandidate", r.callId, "a=" + c.sdp, c.sdpMLineIndex);
            }

            @Override
            public void onIceConnectionChange(PeerConnection.IceConnectionState s) {
            }

            @Override
            public void onAddStream(MediaStream s) {
            }

            @Override
            public void onRemoveStream(MediaStream s) {
            }
        });
        MediaStream stream = factory.createLocalMediaStream("doctor_" + r.callId);
        stream.addTrack(factory.createAudioTrack("doctor_audio", factory.createAudioSource(new MediaConstraints())));
        if (r.video) stream.addTrack(factory.createVideoTrack("doctor_video", factory.createVideoSource(false)));
        leg.pc.addStream(stream);
        calls.put(r.callId, leg);
        leg.pc.createOffer(new Sdp() {
            @Override
            public void onCreateSuccess(SessionDescription offer) {
                leg.pc.setLocalDescription(new Sdp(), offer);
                send(ws, "handleIncomingConnection", r.callId, r.caller, r.displayName, new HashMap<String, String>(), offer.description);
            }
        }, new MediaConstraints());
    }

    private synchronized void onMessage(final WebSocket ws, String name, JsonArray p) {
        switch (name) {
            case "__ping":
                send(ws, "__pong");
                break;
            case "loginGenerateOneTimeKey": {
                String key = new BigInteger(80, random).toString(16);
                keys.put(ws, key);
                send(ws, "loginFailed", DefaultCodes.ONE_TIME_KEY, key);
                break;
            }
            case "loginUsingOneTimeKey": {
                String user = p.get(0).getAsString();
                String key = keys.remove(ws);
                if (key == null || !loginHash(user, key).equals(p.get(1).getAsString())) {
                    send(ws, "loginFailed", 401);
                    break;
                }
                online.put(user, ws);
                Map<String, Object> oauth = new HashMap<>();
                oauth.put("accessToken", md5("a" + key));
                oauth.put("accessExpire", 3600);
                oauth.put("refreshToken", md5("r" + key));
                oauth.put("refreshExpire", 86400);
                Map<String, Object> info = new HashMap<>();
                info.put("OAuth", oauth);
                send(ws, "loginSuccessful", user, info);
                Ring r = waiting.remove(user);
                if (r != null) ring(ws, r);
                break;
            }
            case "acceptCall": {
                final Leg leg = calls.get(p.get(0).getAsString());
                if (leg == null || leg.ws != ws) break;
                leg.pc.setRemoteDescription(new Sdp() {
                    @Override
                    public void onSetSuccess() {
                        synchronized (VoxCloud.this) {
                            leg.connected = true;
                        }
                        send(ws, "handleConnectionConnected", leg.ring.callId, new HashMap<String, String>());
                    }
                }, new SessionDescription(SessionDescription.Type.ANSWER, p.get(2).getAsString()));
                break;
            }
            case "__addCandidate": {
                Leg leg = calls.get(p.get(0).getAsString());
                String line = p.get(1).getAsString();
                if (leg != null) leg.pc.addIceCandidate(new IceCandidate(String.valueOf(p.get(2).getAsInt()), p.get(2).getAsInt(),
                        line.startsWith("a=") ? line.substring(2) : line));
                break;
            }
            case "ReInvite": {
                final Leg leg = calls.get(p.get(0).getAsString());
                if (leg == null) break;
                leg.pc.setRemoteDescription(new Sdp() {
                    @Override
                    public void onSetSuccess() {
                        leg.pc.createAnswer(new Sdp() {
                            @Override
                            public void onCreateSuccess(SessionDescription answer) {
                                leg.pc.setLocalDescription(new Sdp(), answer);
                                send(ws, "handleAcceptReinvite", leg.ring.callId, new HashMap<String, String>(), answer.description);
                            }
                        }, new MediaConstraints());
                    }
                }, new SessionDescription(SessionDescription.Type.OFFER, p.get(2).getAsString()));
                break;
            }
            case "disconnectCall": {
                Leg leg = calls.remove(p.get(0).getAsString());
                if (leg != null) leg.pc.close();
                break;
            }
            default:
                // __muteLocal, SIP info and the rest need no answer
                break;
        }
    }

    private final Map<WebSocket, String> keys = new HashMap<>();

    private synchronized void closed(WebSocket ws) {
        keys.remove(ws);
        online.values().remove(ws);
        for (Leg leg : new ArrayList<>(calls.values())) {
            if (leg.ws == ws) {
                calls.remove(leg.ring.callId);
                leg.pc.close();
            }
        }
    }

    /** Codes of the protocol. */
    static final class DefaultCodes {
        /** "loginFailed" with this code carries the one-time key */
        static final int ONE_TIME_KEY = 302;
    }

    final class Peer extends WebSocketListener {
        @Override
        public void onOpen(WebSocket ws, Response response) {
            send(ws, "__connectionSuccessful");
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            JsonObject m;
            try {
                m = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            if (!m.has("name")) return;
            JsonArray params = m.has("params") && m.get("params").isJsonArray() ? m.getAsJsonArray("params") : new JsonArray();
            VoxCloud.this.onMessage(ws, m.get("name").getAsString(), params);
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            closed(ws);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            closed(ws);
        }
    }

    static class Sdp implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            System.out.println("[voxcloud] SDP failure: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            System.out.println("[voxcloud] SDP failure: " + error);
        }
    }

    static void send(WebSocket ws, String name, Object... params) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.add("params", GSON.toJsonTree(Arrays.asList(params)));
        ws.send(o.toString());
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
