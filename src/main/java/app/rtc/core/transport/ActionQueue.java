/*
 * open starts an OkHttp WebSocket and keeps it in socket, with this object as its listener, so
 * OkHttp calls the overridden callbacks on its own thread. Each callback first checks that the
 * socket is still the current one. It then decodes where needed and posts the Listener call to the
 * client's single-thread executor, so it runs in order with other client work. send encodes with
 * Gson and writes through the current socket. onClosed and onFailure clear the socket, after which
 * send returns false.
 */
package app.rtc.core.transport;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.rtc.Logger;
import app.rtc.core.CallExecutor;
import signaling.message.BaseMessage;
import signaling.message.CallMessage;
import signaling.message.ClientMessage;
import signaling.message.EventMessage;
import signaling.message.MessageTypes;
import signaling.message.RawMessage;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Signaling transport of the client: one WebSocket to the signaling server. Every message is one
 * JSON text frame, {"name": label, "params": [...]} for client and call messages and
 * {"event": label, ...} for messaging events (labels in MessageTypes). Received frames are decoded
 * to their message classes and handed to the listener on the client's executor, in order.
 */
public class ActionQueue extends WebSocketListener {

    public interface Listener {

        void onSignalingOpen();

        void onSignalingMessage(BaseMessage message);

        void onSignalingFailed(String reason);

        void onSignalingClosed(String reason);
    }

    public final CallExecutor callExecutor;

    public final Listener listener;

    /**
     * There is one factory per message family from MessageTypes, and encode and decode rely on
     * them for the three base types.
     */
    public final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(MessageTypes.clientMessageTypes)
            .registerTypeAdapterFactory(MessageTypes.callMessageTypes)
            .registerTypeAdapterFactory(MessageTypes.eventMessageTypes)
            .create();

    public final OkHttpClient httpClient = new OkHttpClient();

    /**
     * It is volatile because it is written on the caller's thread and in OkHttp callbacks, and
     * read on both.
     */
    public volatile WebSocket socket;

    public ActionQueue(CallExecutor callExecutor, Listener listener) {
        this.callExecutor = callExecutor;
        this.listener = listener;
    }

    public void open(String url) {
        Logger.info("ActionQueue: open " + url);
        Request request = new Request.Builder().url(url).build();
        // Calling open again replaces the current socket. Callbacks from the previous socket then
        // fail the identity checks and are ignored.
        socket = httpClient.newWebSocket(request, this);
    }

    public boolean send(BaseMessage message) {
        WebSocket webSocket = socket;
        if (webSocket == null) {
            Logger.error("ActionQueue: send: not connected, dropped " + message.getClass().getSimpleName());
            return false;
        }
        String text = encode(message);
        Logger.debug("ActionQueue: send: " + text);
        // OkHttp's send returns false when the message cannot be queued, for example while the
        // socket is closing.
        return webSocket.send(text);
    }

    public void close() {
        WebSocket webSocket = socket;
        if (webSocket != null) {
            // 1000 is the normal close code. socket stays set until onClosed clears it.
            webSocket.close(1000, "closed by client");
        }
    }

    public final String encode(BaseMessage message) {
        // Passing the base class as the type makes Gson pick the adapter for that base, which the
        // factories above provide. Any other message is serialized by its runtime class.
        if (message instanceof ClientMessage) {
            return gson.toJson(message, ClientMessage.class);
        }
        if (message instanceof CallMessage) {
            return gson.toJson(message, CallMessage.class);
        }
        if (message instanceof EventMessage) {
            return gson.toJson(message, EventMessage.class);
        }
        return gson.toJson(message);
    }

    public final BaseMessage decode(String text) {
        JsonElement element = new JsonParser().parse(text);
        // A frame that is not a JSON object throws here, and onMessage catches it.
        JsonObject object = element.getAsJsonObject();
        // The event key wins, so a frame with both event and name decodes as an EventMessage. A
        // name known to both tables decodes as a CallMessage because call labels are checked
        // first. An unknown name falls back to RawMessage.
        if (object.has("event")) {
            return gson.fromJson(object, EventMessage.class);
        }
        String name = object.has("name") ? object.get("name").getAsString() : null;
        if (MessageTypes.callMessageTypes.hasLabel(name)) {
            return gson.fromJson(object, CallMessage.class);
        }
        if (MessageTypes.clientMessageTypes.hasLabel(name)) {
            return gson.fromJson(object, ClientMessage.class);
        }
        return gson.fromJson(object, RawMessage.class);
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        if (webSocket != socket) {
            return;
        }
        callExecutor.executor.execute(() -> listener.onSignalingOpen());
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        if (webSocket != socket) {
            return;
        }
        Logger.debug("ActionQueue: received: " + text);
        final BaseMessage message;
        try {
            // Decoding runs on OkHttp's thread. A malformed frame is logged and dropped without
            // closing the socket.
            message = decode(text);
        } catch (RuntimeException e) {
            Logger.error("ActionQueue: cannot decode " + text + ": " + e);
            return;
        }
        // Posting to the single thread keeps messages in arrival order, both among themselves and
        // relative to other client work.
        callExecutor.executor.execute(() -> listener.onSignalingMessage(message));
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Answers the server's close with a normal close to finish the handshake. This runs for
        // any socket, current or stale, and onClosed follows.
        webSocket.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, final String reason) {
        if (webSocket != socket) {
            return;
        }
        // socket is cleared before the listener is posted, so a send made from the listener finds
        // no socket and returns false.
        socket = null;
        callExecutor.executor.execute(() -> listener.onSignalingClosed(reason));
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        if (webSocket != socket) {
            return;
        }
        socket = null;
        // Some throwables carry no message, and toString supplies at least the class name.
        final String reason = t.getMessage() != null ? t.getMessage() : t.toString();
        callExecutor.executor.execute(() -> listener.onSignalingFailed(reason));
    }
}
