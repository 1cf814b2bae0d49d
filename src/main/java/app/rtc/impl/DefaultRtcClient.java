/*
 * Drives the client side of a signaling session. connect opens an ActionQueue whose callbacks come
 * back here, and onSignalingMessage moves the ClientState through CONNECTING, CONNECTED,
 * LOGGING_IN and LOGGED_IN while turning server messages into session, login and incoming-call
 * events. Every path that loses the connection goes through connectionEnded, which resets the
 * state, ends the calls and posts one final session event. Calls stay in the calls map, keyed by
 * call id, from their creation in onIncomingConnection until endCalls, and per-call messages are
 * routed by their first parameter. Login and incoming-call events stay in their dispatcher's
 * pendingEvents while no listener is set.
 */
package app.rtc.impl;

import android.content.Context;
import android.content.SharedPreferences;

import app.call.signaling.CallHandler;
import app.call.signaling.WebRtcLogBridge;
import app.quality.ExecutorProvider;
import app.quality.events.ConnectionClosedEvent;
import app.quality.events.ConnectionEstablishedEvent;
import app.quality.events.ErrorEvent;
import app.quality.events.IncomingCallDispatcher;
import app.quality.events.IncomingCallEvent;
import app.quality.events.LoginEventDispatcher;
import app.quality.events.LoginFailedEvent;
import app.quality.events.LoginSuccessEvent;
import app.quality.events.OneTimeKeyEvent;
import app.quality.events.QualityEvent;
import app.quality.events.RefreshTokenFailedEvent;
import app.quality.events.RefreshTokenSuccessEvent;
import app.quality.events.SessionEventDispatcher;
import app.rtc.Logger;
import app.rtc.RtcClient;
import app.rtc.config.ConnectConfig;
import app.rtc.config.ConnectionObserver;
import app.rtc.config.EnumBase;
import app.rtc.core.CallExecutor;
import app.rtc.core.transport.ActionQueue;
import signaling.message.BaseMessage;
import signaling.message.CallMessage;
import signaling.message.ConnectionFailedMessage;
import signaling.message.ConnectionSuccessfulMessage;
import signaling.message.IncomingConnectionMessage;
import signaling.message.LoginFailedMessage;
import signaling.message.LoginGenerateOneTimeKeyMessage;
import signaling.message.LoginSuccessfulMessage;
import signaling.message.LoginUsingOneTimeKeyMessage;
import signaling.message.MessageTypes;
import signaling.message.PingMessage;
import signaling.message.PongMessage;
import signaling.message.RefreshOauthTokenFailedMessage;
import signaling.message.RefreshOauthTokenSuccessfulMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;

/**
 * The client behind RtcClient: the signaling connection (ActionQueue), the one-time-key login, and
 * the calls offered by the server. All its work runs on callExecutor; its listeners are called on
 * the executor given to RtcClient.getClient.
 * <p>
 * What the signaling server sends and answers (frames as in ActionQueue):
 * <ul>
 * <li>after the WebSocket opens: {@code __connectionSuccessful} (or {@code __connectionFailed [reason]});
 * {@code __ping} is answered with {@code __pong};</li>
 * <li>{@code loginGenerateOneTimeKey [user, 0]} is answered with {@code loginFailed [302, key]};</li>
 * <li>{@code loginUsingOneTimeKey [user, hash, {deviceToken}]} with {@code loginSuccessful [displayName,
 * {OAuth: {accessToken, accessExpire, refreshToken, refreshExpire}}]} or {@code loginFailed [code]};</li>
 * <li>a call to the logged-in user: {@code handleIncomingConnection [callId, caller, displayName, headers,
 * offer SDP]}; the client answers {@code acceptCall [callId, headers, answer SDP, {tracks}]} and sends
 * {@code __addCandidate [callId, "a=candidate:...", mLineIndex]} (the server sends its own the same way);</li>
 * <li>then, for the call: {@code handleConnectionConnected [callId, headers]},
 * {@code handleSIPInfo [callId, type, subtype, body, headers]} ("application"/"meltetra-im" is a text
 * message), {@code handleReInvite [callId, headers, offer SDP]} (answered by {@code AcceptReInvite}),
 * {@code handleAcceptReinvite [callId, headers, answer SDP]} / {@code handleRejectReinvite [callId]} for
 * the client's {@code ReInvite}, {@code disconnectCall [callId, headers]} or
 * {@code handleConnectionFailed [callId, code, reason, headers]}; {@code __muteLocal [callId, muted]}
 * comes from the client.</li>
 * </ul>
 */
public class DefaultRtcClient implements ConnectionObserver, ActionQueue.Listener {

    /**
     * Answer code of "loginFailed" that carries the generated one-time key instead of an error.
     */
    public static final int ONE_TIME_KEY_CODE = 302;

    public final Context context;

    public final ConnectConfig config;

    public final Executor callbackExecutor;

    public final CallExecutor callExecutor = new CallExecutor();

    public final SessionEventDispatcher sessionEvents = new SessionEventDispatcher();

    public final LoginEventDispatcher loginEvents = new LoginEventDispatcher();

    public final IncomingCallDispatcher incomingCalls = new IncomingCallDispatcher();

    /**
     * Open calls by call id: onIncomingConnection fills it, every CallMessage looks a call up in
     * it, and endCalls empties it.
     */
    public final Map<String, CallHandler> calls = new ConcurrentHashMap<>();

    /**
     * Volatile, so a read from any thread sees the latest transition.
     */
    public volatile ClientState state = ClientState.DISCONNECTED;

    /**
     * Set by connect() before the connection task is queued, cleared by disconnect() and when the
     * connection ends.
     */
    public volatile boolean connectRequested;

    /**
     * Identifies this installation to the server at login.
     */
    public final String deviceToken;

    /**
     * Replaced by a new queue on each connect and null before the first one; disconnect only
     * reaches it once the state shows a connect has happened.
     */
    public ActionQueue signaling;

    public PeerConnectionFactory factory;

    /**
     * Null arguments fall back to a new ConnectConfig and ExecutorProvider.DEFAULT, and all three
     * dispatchers are pointed at the callback executor. The device token is a random UUID stored
     * under device_token in the private rtc_client preferences, so it stays the same across
     * launches.
     */
    public DefaultRtcClient(Executor executor, Context context, ConnectConfig config) {
        this.context = context;
        this.config = config != null ? config : new ConnectConfig();
        this.callbackExecutor = executor != null ? executor : ExecutorProvider.DEFAULT;
        sessionEvents.executor = callbackExecutor;
        loginEvents.executor = callbackExecutor;
        incomingCalls.executor = callbackExecutor;
        SharedPreferences preferences = context.getSharedPreferences("rtc_client", Context.MODE_PRIVATE);
        String token = preferences.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("device_token", token).apply();
        }
        deviceToken = token;
        RtcClient.getAudioDeviceManager().context = context;
        // With debugEnabled, WebRTC logs at verbose level; otherwise only warnings and worse pass
        // through the bridge.
        WebRtcLogBridge.init(this.config.debugEnabled ? Logging.Severity.LS_VERBOSE : Logging.Severity.LS_WARNING);
    }

    public String logPrefix() {
        return "Client [" + state + "] ";
    }

    /**
     * Built on first use and kept for the life of the client; synchronized, so callers racing on
     * the first use share one factory.
     */
    public synchronized PeerConnectionFactory getFactory() {
        if (factory == null) {
            factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        }
        return factory;
    }

    /**
     * Opens the signaling connection to the first of the servers, or to the settings' server when
     * none is given.
     */
    public void connect(boolean connectivityCheck, List<String> servers) {
        // Only a fully disconnected client may connect; a connect while CONNECTING or later is
        // logged and ignored, and no event is posted.
        if (state != ClientState.DISCONNECTED) {
            Logger.error(logPrefix() + "connect: invalid state");
            return;
        }
        // Only the first server is used, e.g. servers [a, b] opens a; a null or empty list falls
        // back to the settings' serverUrl.
        String url = servers != null && !servers.isEmpty() ? servers.get(0) : RtcClient.getSettings().serverUrl;
        // CONNECTING is set before open so that onSignalingClosed can tell a connection that never
        // came up from the close of an established one.
        state = ClientState.CONNECTING;
        signaling = new ActionQueue(callExecutor, this);
        signaling.open(url);
    }

    public void requestOneTimeKey(String user) {
        // Refused unless the state is exactly CONNECTED, so also while LOGGING_IN or LOGGED_IN;
        // the refusal reaches the caller as a LoginFailedEvent with code 491, not as an exception.
        if (state != ClientState.CONNECTED) {
            Logger.error(logPrefix() + "requestOneTimeKey: invalid state");
            postLoginEvent(new LoginFailedEvent(491));
            return;
        }
        // The key comes back as a loginFailed with ONE_TIME_KEY_CODE, handled in
        // onSignalingMessage; the state stays CONNECTED meanwhile.
        signaling.send(new LoginGenerateOneTimeKeyMessage(user));
    }

    public void loginWithOneTimeKey(String user, String hash, Map<String, String> params) {
        if (state != ClientState.CONNECTED) {
            Logger.error(logPrefix() + "loginWithOneTimeKey: invalid state");
            postLoginEvent(new LoginFailedEvent(491));
            return;
        }
        // LOGGING_IN marks a login in flight; loginFailed returns the state to CONNECTED and
        // loginSuccessful moves it to LOGGED_IN.
        state = ClientState.LOGGING_IN;
        signaling.send(new LoginUsingOneTimeKeyMessage(user, hash, params));
    }

    public void disconnect() {
        if (state == ClientState.DISCONNECTED || state == ClientState.DISCONNECTING) {
            return;
        }
        // DISCONNECTING is set first so that the close or failure callback reports a
        // ConnectionClosedEvent rather than an error; calls end before the socket closes.
        state = ClientState.DISCONNECTING;
        endCalls();
        signaling.close();
    }

    @Override
    public void onSignalingOpen() {
        Logger.info(logPrefix() + "signaling connection is open");
    }

    @Override
    public void onSignalingMessage(BaseMessage message) {
        if (message instanceof ConnectionSuccessfulMessage) {
            // Ignored unless CONNECTING, so a repeated success message posts no second
            // ConnectionEstablishedEvent.
            if (state == ClientState.CONNECTING) {
                state = ClientState.CONNECTED;
                postSessionEvent(new ConnectionEstablishedEvent());
            }
        } else if (message instanceof ConnectionFailedMessage) {
            signaling.close();
            // The reason is the first parameter, e.g. ["busy"] gives ErrorEvent("busy"), or
            // "connection failed" when there are none. If a close callback follows,
            // connectionEnded's DISCONNECTED check makes it post nothing more.
            connectionEnded(new ErrorEvent(String.valueOf(message.params.isEmpty() ? "connection failed" : message.params.get(0))));
        } else if (message instanceof PingMessage) {
            signaling.send(new PongMessage());
        } else if (message instanceof LoginSuccessfulMessage) {
            // Taken from any state. The first parameter is the display name, and the OAuth map
            // becomes the token bundle, or null when it is absent.
            state = ClientState.LOGGED_IN;
            LoginSuccessfulMessage login = (LoginSuccessfulMessage) message;
            postLoginEvent(new LoginSuccessEvent(login.getFirstParam(), authParams(login.getOAuth())));
        } else if (message instanceof LoginFailedMessage) {
            // Only a pending login falls back to CONNECTED; a key answer that arrives while
            // CONNECTED leaves the state as it is.
            if (state == ClientState.LOGGING_IN) {
                state = ClientState.CONNECTED;
            }
            int code = intParam(message, 0);
            // Code 302 with a second parameter carries the key, e.g. [302, "k1"] posts
            // OneTimeKeyEvent("k1"). [302] alone or any other code posts LoginFailedEvent with
            // that code, and a missing or unparseable code becomes 0.
            if (code == ONE_TIME_KEY_CODE && message.params.size() > 1) {
                postLoginEvent(new OneTimeKeyEvent(String.valueOf(message.params.get(1))));
            } else {
                postLoginEvent(new LoginFailedEvent(code));
            }
        } else if (message instanceof RefreshOauthTokenSuccessfulMessage) {
            postLoginEvent(new RefreshTokenSuccessEvent(authParams(((RefreshOauthTokenSuccessfulMessage) message).getOAuth())));
        } else if (message instanceof RefreshOauthTokenFailedMessage) {
            postLoginEvent(new RefreshTokenFailedEvent(intParam(message, 0)));
        } else if (message instanceof IncomingConnectionMessage) {
            onIncomingConnection((IncomingConnectionMessage) message);
        } else if (message instanceof CallMessage) {
            // Call ids are compared as strings on both sides, so a numeric id still matches the
            // key stored by onIncomingConnection; messages for calls no longer in the map are
            // dropped with a warning.
            CallHandler call = calls.get(String.valueOf(message.getFirstParam()));
            if (call != null) {
                call.onMessage((CallMessage) message);
            } else {
                Logger.warning(logPrefix() + "message for an unknown call: " + message.getClass().getSimpleName());
            }
        }
    }

    @Override
    public void onSignalingFailed(String reason) {
        Logger.error(logPrefix() + "signaling failed: " + reason);
        // A failure during a requested disconnect is reported as a normal close; any other
        // failure, including one while still connecting, is reported as an ErrorEvent.
        connectionEnded(state == ClientState.DISCONNECTING ? new ConnectionClosedEvent() : new ErrorEvent(reason));
    }

    @Override
    public void onSignalingClosed(String reason) {
        Logger.info(logPrefix() + "signaling closed: " + reason);
        // Any close after the state left CONNECTING counts as a normal close; a close while still
        // CONNECTING means the connection never came up and is reported as an error.
        boolean established = state != ClientState.CONNECTING;
        connectionEnded(established ? new ConnectionClosedEvent() : new ErrorEvent(reason));
    }

    /**
     * handleIncomingConnection params: call id, caller user name, caller display name, headers,
     * SDP offer.
     */
    public final void onIncomingConnection(IncomingConnectionMessage message) {
        // Index 0 is read unconditionally. Missing trailing parameters become null, and headers
        // that are absent or not a map become an empty map.
        List params = message.params;
        String callId = String.valueOf(params.get(0));
        String caller = params.size() > 1 ? (String) params.get(1) : null;
        String displayName = params.size() > 2 ? (String) params.get(2) : null;
        Map<String, String> headers = params.size() > 3 && params.get(3) instanceof Map
                ? MessageTypes.filterHeaders((Map<String, String>) params.get(3)) : new HashMap<>();
        String offer = params.size() > 4 ? (String) params.get(4) : null;
        // Video is inferred from an m=video line in the offer; a call with no offer counts as
        // audio only.
        boolean video = offer != null && offer.contains("m=video");
        CallHandler call = new CallHandler(this, callId, caller, displayName, offer, headers);
        // The call is registered before its event goes out, so messages that arrive while the user
        // decides are routed to it.
        calls.put(callId, call);
        Logger.info(logPrefix() + "incoming call " + callId + " from " + caller + ", video: " + video);
        // The event is queued even when no listener is set, and drained at once only when one is.
        incomingCalls.pendingEvents.add(new IncomingCallEvent(call, video, headers));
        if (incomingCalls.listener != null) {
            incomingCalls.drainIncomingCalls();
        }
    }

    /**
     * The DISCONNECTED guard makes this run once per connection, however many of the close,
     * failure and connectionFailed paths report the end. It then clears connectRequested, ends the
     * calls and posts the event, in that order.
     */
    public final void connectionEnded(QualityEvent event) {
        if (state == ClientState.DISCONNECTED) {
            return;
        }
        state = ClientState.DISCONNECTED;
        connectRequested = false;
        endCalls();
        postSessionEvent(event);
    }

    public final void endCalls() {
        // Iterates over a copy, so changes to the map while calls end cannot disturb the loop.
        for (CallHandler call : new ArrayList<>(calls.values())) {
            call.end(null, false);
        }
        // Cleared afterwards, so no ended call stays reachable by its id.
        calls.clear();
    }

    public final void postSessionEvent(QualityEvent event) {
        sessionEvents.postEvent(event);
    }

    public final void postLoginEvent(QualityEvent event) {
        loginEvents.pendingEvents.add(event);
        if (loginEvents.listener != null) {
            loginEvents.scheduleEvents();
        }
    }

    /**
     * Null in, null out. The constructor takes expiry, token, expiry, token in that order, and
     * each expiry goes through number, so a missing expiry becomes 0.
     */
    public static EnumBase authParams(Map<String, Object> oauth) {
        if (oauth == null) {
            return null;
        }
        return new EnumBase(number(oauth.get("accessExpire")), (String) oauth.get("accessToken"),
                number(oauth.get("refreshExpire")), (String) oauth.get("refreshToken"));
    }

    /**
     * Returns 0 for a null params list or an index past its end, e.g. index 0 of [] gives 0.
     */
    public static int intParam(BaseMessage message, int index) {
        return message.params != null && message.params.size() > index ? number(message.params.get(index)) : 0;
    }

    /**
     * A Number is truncated by intValue, e.g. 3.9 gives 3; a numeric string is parsed, e.g. "302"
     * gives 302; null, unparseable text and any other type give 0.
     */
    public static int number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
