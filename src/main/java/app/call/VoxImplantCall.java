package app.call;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.data.ApiClient;
import app.rtc.model.g_2;
import app.rtc.model.i_2;
import app.rtc.model.j_2;
import app.rtc.model.k_2;
import app.rtc.model.l;
import app.rtc.config.h_2;
import app.rtc.device.f_2;
import d.f.a.e.p;
import d.f.a.e.r;
import d.f.a.e.t;
import app.call.signaling.g0;
import app.call.signaling.p0;
import app.quality.events.s0;
import d.f.a.e.x.m;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import ru.valvator.doctor.ui.call.VoxImplantActivity;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.CallInfo;

/**
 * Call controller with VoxImplant provider
 */
public class VoxImplantCall extends CallController
        implements i_2, k_2, d.f.a.d.c_2, d.f.a.d.b_2, CallEventSink {

    public l callState;

    public l pendingState;

    /**
     * Application context
     */
    public Context context;

    /**
     * Camera index passed to the camera manager, toggled between 0 and 1.
     */
    public int cameraFacing;

    /**
     * Device audio router
     */
    public d.f.a.e.x.i_2 audioRouter;

    public String voxName;

    public VoxClient client;

    public d.f.a.d.d_2 videoManager;

    /**
     * Current call session
     */
    public g_2 callSession;

    public VoxCallListener listener;

    public Gson gson;

    public VoxImplantCall(String name, String url) {
        // Type 3 identifies this provider for the controller.
        super(name, 3, url);
    }

    @Override
    public void launchActivity(Context context) {
        Intent  intent = new Intent(context, VoxImplantActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void applyAudioEnabled(boolean enabled) {
        if (callSession != null) {
            ((g0) callSession).b(enabled);
            listener.onCameraFacingChanged(enabled);
        }
    }

    @Override
    public void applyVideoEnabled(boolean enabled) {
        if (callSession != null) {
            ((g0) callSession).b(enabled, null);
            listener.onVideoStateChanged(!enabled);
        }
    }

    @Override
    public void hangUp() {
        VoxClient voxClient = this.client;
        d.f.a.c.c_2 rtcClient = voxClient.client;
        String user = voxClient.user;
        String hash = voxClient.hash;
        r clientImpl = (r) rtcClient;
        t.c(clientImpl.a() + "loginWithOneTimeKey(user = " + user + ", hash = *** )");
        Map map = new HashMap<>();
        map.put("deviceToken", clientImpl.h);
        d.f.a.e.a0.c_2 taskQueue = clientImpl.d_4;
        Runnable runnable = () -> clientImpl.a(user, hash, map);
        taskQueue.a.execute(runnable);
    }

    @Override
    public void switchCamera() {
        // Toggles the camera index between 0 and 1 on each call.
        cameraFacing = cameraFacing == 0 ? 1 : 0;
        f_2 quality = f_2.VIDEO_QUALITY_MEDIUM;

        ((m) videoManager).a(cameraFacing, quality);
    }

    /**
     * Reconnects one second later on the main looper; if the client was cleared by then, nothing
     * happens.
     */
    public void scheduleConnect() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VoxClient voxClient = client;
                if (voxClient != null) {
                    // Throws IllegalStateException if the client is not disconnected or a connect
                    // is already flagged.
                    VoxClient.connect(voxClient);
                }
            }
        }, 1000);
    }

    @Override
    public void disconnect() {
        // Throws if called when client is already null, e.g. twice in a row.
        client.disconnect();
        client = null;
    }

    public void a(List<d.f.a.d.a_2> list) {
        Thread.currentThread().getStackTrace()[2].getMethodName();
    }

    public void a(d.f.a.d.a_2 audioRoute) {
        Thread.currentThread().getStackTrace()[2].getMethodName();
        Thread.currentThread().getStackTrace()[2].getMethodName();
        // Moves audio from the earpiece to the speaker; other routes are left alone.
        if (audioRouter.a().equals(d.f.a.d.a_2.EARPIECE)) {
            audioRouter.a(d.f.a.d.a_2.SPEAKER);
        }
    }

    @Override
    public void onCameraDisconnected() {
        Thread.currentThread().getStackTrace()[2].getMethodName();
    }

    @Override
    public void onCameraError(String localizedMessage) {
        Thread.currentThread().getStackTrace()[2].getMethodName();
    }

    @Override
    public void onCameraSwitchDone(boolean isFrontCamera) {
        Thread.currentThread().getStackTrace()[2].getMethodName();
    }

    @Override
    public void onCameraSwitchError(String localizedMessage) {
        Thread.currentThread().getStackTrace()[2].getMethodName();
    }

    public void d(g_2 callHandler) {
        Thread.currentThread().getStackTrace()[2].getMethodName();
    }

    /**
     * Sends the generated key together with voxName to the backend endpoint that calculates the
     * call token.
     */
    public void onKeyGenerated(String key) {
        String message = "keyGenerated " + key;
        // send the generated key to the backend
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        bundle.putString("auth_url", voxName);

        ApiClient apiClient = new ApiClient(context.getApplicationContext());
        Bundle bundle2 = new Bundle(bundle);
        bundle2.putString("uri", "/mobile/conversation/calculate_voximplant_token/");
        apiClient.sendRequest(bundle2);
    }

    public void startCall(g_2 callHandler) {
        Thread.currentThread().getStackTrace()[2].getMethodName();
        callSession = callHandler;
        try {
            // Each track is applied only when its permission is granted (0 means granted).
            if (b.h.f.a_2.a(context, "android.permission.CAMERA") == 0) {
                ((g0) callHandler).b(videoEnabled, null);
            }
            if (b.h.f.a_2.a(context, "android.permission.RECORD_AUDIO") == 0) {
                ((g0) callHandler).b(audioEnabled);
            }
            ExtraMessage extraMessage = new ExtraMessage(videoEnabled);
            String videoMessage = "video enabled = " + videoEnabled;
            String extraMessageText = "extraMessage = " + gson.toJson(extraMessage);
            callHandler.a(new d.f.a.b.c_2());
            // After startup the camera index is 1, so the next switchCamera selects 0.
            cameraFacing = 1;
        } catch (d.f.a.b.b_2 e) {
            e.printStackTrace();
        }
        g0 callImpl = (g0) callHandler;
        t.c(callImpl.a() + "addCallListener:" + this);
        // Listeners are attached even when setup above threw, so events still reach this
        // controller.
        callImpl.e.a(this);
        List<j_2> endpoints = ((g0) callHandler).i.b();
        String sizeMessage = "enpoints size is " + endpoints.size();
        // Registers this object on every endpoint present at start; endpoints added later are not
        // covered here.
        for (p0 endpoint : (List<p0>) (List) endpoints) {
            t.c(endpoint.a() + "setEndpointListener: " + this);
            endpoint.e.a(this);
        }
    }

    public void a(g_2 callHandler, d.f.a.b.d_2 errorMessage) {
        Thread.currentThread().getStackTrace()[2].getMethodName();
    }

    public void b(g_2 callHandler, Map<String, String> headers) {
        Thread.currentThread().getStackTrace()[2].getMethodName();
    }

    public void b(g_2 callHandler) {
        Thread.currentThread().getStackTrace()[2].getMethodName();
    }

    public void c(g_2 callHandler) {
        Thread.currentThread().getStackTrace()[2].getMethodName();
    }

    public void a(g_2 callHandler, Map<String, String> headers) {
        Thread.currentThread().getStackTrace()[2].getMethodName();
    }

    public void a(g_2 callHandler, int code, String reason, Map<String, String> headers) {
        Thread.currentThread().getStackTrace()[2].getMethodName();
    }

    public void a(g_2 callHandler, String event, String description, Map<String, String> headers) {
        Thread.currentThread().getStackTrace()[2].getMethodName();
    }

    public void a(g_2 callHandler, String command) {
        String message = Thread.currentThread().getStackTrace()[2].getMethodName() + " " + command;
        try {
            CommandMessage commandMessage = gson.fromJson(command, CommandMessage.class);
            // A "changeVideo" command carries the remote video state in value; malformed JSON is
            // ignored.
            if (commandMessage.messageType.equals("changeVideo")) {
                listener.onAudioStateChanged(!commandMessage.messageValue);
                setVideoVisible(commandMessage.messageValue);
            }
        } catch (JsonSyntaxException exc) {

        }
    }

    public void a(g_2 callHandler, l message) {
        Thread.currentThread().getStackTrace()[2].getMethodName();
        callState = message;
        listener.onStreamAdded(message);
    }

    public void a(g_2 callHandler, j_2 endpoint) {
        Thread.currentThread().getStackTrace()[2].getMethodName();
    }

    @Override
    public void applyCallInfo(CallInfo callInfo) {
        // The Gson instance is created here, so startCall and command parsing need applyCallInfo
        // first.
        voxName = callInfo.voxImplantName;
        gson = new GsonBuilder().create();
    }

    public interface VoxCallListener {
        void onStreamAdded(l mediaId);

        void onStreamRemoved(l mediaId);

        void onStateUpdated(l state);

        void onCallEnded();

        void onCameraFacingChanged(boolean state);

        void onAudioStateChanged(boolean state);

        void onVideoStateChanged(boolean state);

        void onEndpointRemoved(l endpoint);
    }

    public static class VoxClient implements d.f.a.c.d_2, d.f.a.c.e_2, d.f.a.c.f_2 {

        public final CallEventSink listener;

        public final String user;

        public d.f.a.c.c_2 client;

        public String hash;

        /**
         * Each dispatcher has this set as its listener and is then triggered, so queued events are
         * delivered right away.
         */
        public VoxClient(Context context, String user, CallEventSink listener) {
            this.listener = listener;
            this.user = user;
            d.f.a.c.b_2 connConf = new d.f.a.c.b_2();
            // All client work runs on one dedicated single-thread executor.
            client = d.f.a.a_2.a(Executors.newSingleThreadExecutor(), context.getApplicationContext(), connConf);
            r incomingClient = (r) client;
            t.c(incomingClient.a() + "setClientIncomingCallListener: " + this);
            d.f.a.e.w.i_2 incomingCallDispatcher = incomingClient.l.d_4;
            incomingCallDispatcher.a = this;
            if (incomingCallDispatcher.a != null) {
                incomingCallDispatcher.b();
            }
            r loginClient = (r) client;
            t.c(loginClient.a() + "setClientLoginListener: " + this);
            d.f.a.e.w.j_2 loginDispatcher = loginClient.b;
            loginDispatcher.a = this;
            if (loginDispatcher.a != null) {
                loginDispatcher.b();
            }
            r sessionClient = (r) client;
            t.c(sessionClient.a() + "setClientSessionListener: " + this);
            s0 sessionDispatcher = sessionClient.a;
            sessionDispatcher.a = this;
            if (sessionDispatcher.a != null) {
                sessionDispatcher.b();
            }
        }

        public static void connect(VoxClient voxClient) {
            r clientImpl = (r) voxClient.client;
            t.c(clientImpl.a() + "connect");
            t.c(clientImpl.a() + "connect: connectivity check: false");
            // Connecting is allowed only from the disconnected state with no connect already
            // flagged.
            if (clientImpl.f.b_4 == p.DISCONNECTED && clientImpl.m || clientImpl.f.b_4 != p.DISCONNECTED) {
                t.b(clientImpl.a() + "connect: failed due to invalid state");
                throw new IllegalStateException("Failed to connect due to invalid state");
            }
            // Flag set before queueing so a second connect call throws instead of queueing twice.
            clientImpl.m = true;
            d.f.a.e.a0.c_2 taskQueue = clientImpl.d_4;
            Runnable runnable = () -> clientImpl.a(false, null);
            taskQueue.a.execute(runnable);
        }

        public void b(h_2 error) {
            String message = "clientwrapper " + Thread.currentThread().getStackTrace()[2].getMethodName();
        }

        public void c() {
            String message = "clientwrapper " + Thread.currentThread().getStackTrace()[2].getMethodName();
            d.f.a.c.c_2 rtcClient = client;
            String userName = user;
            r clientImpl = (r) rtcClient;
            t.c(clientImpl.a() + "requestOneTimeKey(user = " + userName + " )");
            d.f.a.e.a0.c_2 taskQueue = clientImpl.d_4;
            Runnable runnable = () -> clientImpl.a(userName);
            taskQueue.a.execute(runnable);
        }

        public void b(String key) {
            String message = "clientwrapper " + Thread.currentThread().getStackTrace()[2].getMethodName();
            ((VoxImplantCall) listener).onKeyGenerated(key);
        }

        public void b() {
            String message = "clientwrapper " + Thread.currentThread().getStackTrace()[2].getMethodName();
        }

        public void a(String message, d.f.a.c.a_2 authSession) {
            String mes = "login successful, s = " + message;
            String methodMessage = "clientwrapper " + Thread.currentThread().getStackTrace()[2].getMethodName();
        }

        public void a(h_2 error) {
            String message = "clientwrapper " + Thread.currentThread().getStackTrace()[2].getMethodName() + " reason:" + error.toString();
        }

        public void a(d.f.a.c.a_2 authSession) {
            String message = "clientwrapper " + Thread.currentThread().getStackTrace()[2].getMethodName();
        }

        /**
         * Any connection loss schedules a reconnect; listener must be a VoxImplantCall or the cast
         * throws.
         */
        public void a(String reason) {
            String message = "clientwrapper " + Thread.currentThread().getStackTrace()[2].getMethodName() + " reason:" + reason;
            ((VoxImplantCall) listener).scheduleConnect();
        }

        public void disconnect() {
            d.f.a.c.c_2 rtcClient = client;
            if (rtcClient != null) {
                r clientImpl = (r) rtcClient;
                t.c(clientImpl.a() + "disconnect");
                // Clearing the flag lets a later connect pass the state check.
                clientImpl.m = false;
                d.f.a.e.a0.c_2 taskQueue = clientImpl.d_4;
                Runnable runnable = () -> clientImpl.b();
                taskQueue.a.execute(runnable);
            }
        }

        /**
         * An incoming call is started at once; params are only iterated over.
         */
        public void a(g_2 callHandler, boolean b, Map<String, String> params) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                String message = "key=" + item.getKey() + ";value=" + item.getValue();
            }
            ((VoxImplantCall) listener).startCall(callHandler);
        }
    }

    public class CommandMessage {

        @SerializedName("type")
        @Expose
        public String messageType;

        @SerializedName("value")
        @Expose
        public boolean messageValue;
    }

    public class ExtraMessage {

        public ExtraMessage(boolean videoEnabled) {
        }
    }
}
