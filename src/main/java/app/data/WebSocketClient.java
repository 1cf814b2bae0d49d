/*
 * Keeps one OkHttp WebSocket tied to the stored auth token. Connect attempts run one at a time on
 * a private HandlerThread: scheduleConnect queues connectTask, which opens a socket only when the
 * token differs from the one already in use. WebSocketEventListener writes the socket's lifecycle
 * back into the shared webSocket and sessionId fields. reconnect and disconnect tear the socket
 * down, and reconnect then queues a delayed attempt if the user is still logged in. These fields
 * are also written from OkHttp callback threads and short-lived background threads.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import app.common.AppConstants;
import app.doctor.data.AppState;
import app.format.LocaleDates;

public class WebSocketClient {

    /**
     * isConnected and the restart receiver treat null as "no client". A non-null instance with a
     * null webSocket means a client exists but is not connected.
     */
    public static WebSocketClient instance ;


    public final OkHttpClient client;

    public final Context context;

    public WebSocket webSocket;
    /**
     * Holds the token the current or pending socket was opened for. connectTask compares against
     * it to avoid a second socket for the same token, and disconnect clears it.
     */
    public String sessionId;

    public Handler handler;


    public WebSocketClient(CookieJar cj , Context ctx ) {

        // A ping every 30 s keeps the long-lived connection active and lets OkHttp detect a dead
        // peer. A value of 0 disables the connect, read and write timeouts.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .pingInterval(30, TimeUnit.SECONDS)
                .readTimeout(0,  TimeUnit.MINUTES)
                .writeTimeout(0, TimeUnit.MINUTES)
                .connectTimeout(0, TimeUnit.MINUTES);

        // Connect work runs on this dedicated looper so queued attempts never overlap. start()
        // must come before getLooper(), which waits until the thread is running.
        HandlerThread thread = new HandlerThread("wss_handler_thread");
        thread.start();
        Looper looper = thread.getLooper();
        handler = new Handler(looper);
        client = builder
                .cookieJar(cj)
                .build();
        context = ctx;
    }

    public static boolean isConnected(){
        return instance != null && instance.webSocket != null ;
    }



    /**
     * Posts wss_connecting message to handler if it allowed
     * @param delayed is request delayed for 1 second
     */
    public final void scheduleConnect(boolean delayed) {
        // hasMessages matches msg.obj by reference, and the same interned string literal is used
        // below. As a result at most one connect attempt is queued, and further calls are dropped
        // until it runs.
        if(!handler.hasMessages(10, "wss_connecting")) {
            // Obtaining the message with a Runnable makes the handler run connectTask on delivery;
            // what and obj are set only so the check above can find it.
            Message msg = Message.obtain(handler, connectTask);
            msg.what = 10;
            msg.obj = "wss_connecting";

            if (delayed) {
                handler.sendMessageDelayed(msg, 1000);
            } else {
                handler.sendMessage(msg);
            }
        }
    }

    public final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            SharedPreferences sharedPreferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
            String sessionId = sharedPreferences.getString("auth_token", null);

            // With no token there is nothing to connect. A token equal to sessionId means a socket
            // for it already exists or is opening.
            if (sessionId != null && !sessionId.equals(WebSocketClient.this.sessionId)) {
                // A new token while a socket is open triggers reconnect, which drops the old
                // socket and queues a delayed attempt; that attempt then takes the branch below.
                if (webSocket == null) {
                    // Recorded before the socket opens, so a second queued run with the same token
                    // is skipped.
                    WebSocketClient.this.sessionId = sessionId;

                    Request.Builder requestBuilder = new Request.Builder()
                            .url(ApiClient.BASE_URL.replaceFirst("^http", "ws") + "/ws/");

                    // Only this brand sends the Basic authorization header on the upgrade request.
                    if (LocaleDates.Brand.hasTag(LocaleDates.Brand.UDOCTOR)) {
                        requestBuilder.addHeader(
                                "Authorization",
                                AppConstants.ClientInfo.authHeader
                        );
                    }

                    // newWebSocket returns at once and connects asynchronously. The listener
                    // receives the token so it can identify itself once the socket is open.
                    webSocket = client.newWebSocket(
                            requestBuilder.build(),
                            new WebSocketEventListener(WebSocketClient.this, sessionId)
                    );
                } else {
                    reconnect();
                }
            }
        }
    };

    /**
     * disconnect clears sessionId first, so the queued attempt is not skipped as a duplicate of
     * the old token.
     */
    public final void reconnect() {
        disconnect();
        if (context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getString("auth_token", null) != null
                && AppState.getInstance().logged) {
            // Queued with the one-second delay, which spaces out the retries that failures
            // trigger.
            scheduleConnect(true);
        }
    }

    /**
     * Each call starts a new thread, so the close in disconnect does not block the caller's
     * thread.
     */
    public void reconnectInBackground() {
        new Thread(new Runnable() {
            public void run(){
                reconnect();
            }
        }).start();
    }


    public void disconnectInBackground() {
        new Thread(new Runnable() {
            public void run(){
                disconnect();
            }
        }).start();
    }

    /**
     * Clears sessionId even when no socket exists. Code 1001 is the standard going-away close
     * status. Any IllegalStateException from close is printed and ignored, and finally drops the
     * reference either way.
     */
    public final void disconnect() {
        sessionId = null;
        if (webSocket != null) {
            try {
                webSocket.close(1001, "disconnect");
            } catch(IllegalStateException e){
                e.printStackTrace();
            } finally {
                webSocket = null;

            }
        }
    }

    /**
     * Uses Gson to serialize a "command" Request carrying the session id and a params map whose
     * single entry names the online-status path. The listener sends it as the first frame after
     * the socket opens.
     */
    public final String buildConnectionRequest(String sessionId) {
        Map<String, String> params = new HashMap<>();
        params.put("name", "/mobile/user/online_status/");

        ru.valvator.doctor.utils.pojo.wss.request.Request request = new ru.valvator.doctor.utils.pojo.wss.request.Request("command", sessionId, params);
        String json = new Gson().toJson(request);
        return json;
    }

}
