/*
 * Runs a call on an RTC client wrapped by VoxClient. Building a VoxClient registers it for the
 * client's incoming-call, login and session events. Once connected, it requests a one-time key,
 * and onKeyGenerated posts that key to the backend through ApiClient. An incoming call is taken at
 * once by startCall, which stores callSession, sends video and audio according to granted
 * permissions, and subscribes this object to call and endpoint events. A failed connection retries
 * connect after one second. The remote side toggles its video with JSON "changeVideo" messages,
 * and gson, created in applyCallInfo, must exist before startCall or onMessageReceived run.
 */
package app.call;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.data.ApiClient;
import app.rtc.model.ConfigCallback;
import app.rtc.model.CallListener;
import app.rtc.model.EndpointId;
import app.rtc.model.ReportKey;
import app.rtc.model.MediaId;
import app.rtc.config.LoginError;
import app.rtc.device.VideoQuality;
import app.rtc.impl.ClientState;
import app.rtc.impl.DefaultRtcClient;
import app.rtc.Logger;
import app.call.signaling.CallHandler;
import app.call.signaling.Participant;
import app.quality.events.SessionEventDispatcher;
import app.rtc.device.DeviceManager;
import app.rtc.RtcClient;
import app.rtc.config.AuthSession;
import app.rtc.config.ConnectConfig;
import app.rtc.config.ConnectionObserver;
import app.rtc.config.EnumBase;
import app.rtc.config.LoginCallback;
import app.rtc.config.SessionListener;
import app.rtc.core.CallExecutor;
import app.rtc.device.AudioDeviceManager;
import app.rtc.device.AudioRoute;
import app.rtc.device.CameraEventsListener;
import app.rtc.device.DeviceObserver;
import app.rtc.model.CallStats;
import app.rtc.model.ClientConfig;
import app.rtc.model.RtcException;
import app.quality.events.IncomingCallDispatcher;
import app.quality.events.LoginEventDispatcher;
import androidx.core.content.ContextCompat;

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
        implements CallListener, ReportKey, CameraEventsListener, DeviceObserver, CallEventSink {

    /**
     * Local stream reported by onLocalVideoStreamAdded; set back to null when it is removed.
     */
    public MediaId localVideoStream;

    /**
     * Remote stream slot.
     */
    public MediaId remoteVideoStream;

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
    public AudioDeviceManager audioRouter;

    /**
     * Name taken from CallInfo and sent as auth_url together with the one-time key.
     */
    public String voxName;

    /**
     * Wrapper around the RTC client; disconnect sets it to null.
     */
    public VoxClient client;

    /**
     * Camera manager used by switchCamera.
     */
    public DeviceManager videoManager;

    /**
     * Current call session
     */
    public ConfigCallback callSession;

    /**
     * UI callbacks; it is called without a null check.
     */
    public VoxCallListener listener;

    /**
     * Parser for call messages, created by applyCallInfo.
     */
    public Gson gson;

    public VoxImplantCall(String name, String url) {
        // Type 3 marks this provider in the base controller.
        super(name, 3, url);
    }

    @Override
    public void launchActivity(Context context) {
        // A new task is needed because the given context may not be an Activity.
        Intent  intent = new Intent(context, VoxImplantActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void applyAudioEnabled(boolean enabled) {
        // Has no effect before startCall or after onCallDisconnected, because callSession is null
        // then.
        if (callSession != null) {
            ((CallHandler) callSession).sendAudio(enabled);
            listener.onAudioEnabledChanged(enabled);
        }
    }

    @Override
    public void applyVideoEnabled(boolean enabled) {
        if (callSession != null) {
            ((CallHandler) callSession).sendVideo(enabled, null);
            // The listener gets the inverted flag, so hidden is true when video is disabled.
            listener.onLocalVideoHidden(!enabled);
        }
    }

    /**
     * Queues a login with the stored user, the stored hash and the device token on the client's
     * executor; the method returns before the login runs.
     */
    @Override
    public void hangUp() {
        VoxClient voxClient = this.client;
        ConnectionObserver rtcClient = voxClient.client;
        String user = voxClient.user;
        String hash = voxClient.hash;
        DefaultRtcClient clientImpl = (DefaultRtcClient) rtcClient;
        // The hash is masked in the log and only the user name is written.
        Logger.info(clientImpl.logPrefix() + "loginWithOneTimeKey(user = " + user + ", hash = *** )");
        Map map = new HashMap<>();
        map.put("deviceToken", clientImpl.deviceToken);
        CallExecutor taskQueue = clientImpl.callExecutor;
        Runnable runnable = () -> clientImpl.loginWithOneTimeKey(user, hash, map);
        // Runs on the client's own executor thread, not the caller's.
        taskQueue.executor.execute(runnable);
    }

    @Override
    public void switchCamera() {
        // Toggles between 0 and 1; startCall sets 1, so the first switch selects 0.
        cameraFacing = cameraFacing == 0 ? 1 : 0;
        VideoQuality quality = VideoQuality.VIDEO_QUALITY_MEDIUM;

        videoManager.setCamera(cameraFacing, quality);
    }

    public void scheduleConnect() {
        // Posts on the main looper after 1000 ms, so the retry runs on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VoxClient voxClient = client;
                // If disconnect has cleared client during the delay, the retry is skipped.
                if (voxClient != null) {
                    VoxClient.connect(voxClient);
                }
            }
        }, 1000);
    }

    @Override
    public void disconnect() {
        // Clearing client also stops any pending scheduleConnect retry.
        client.disconnect();
        client = null;
    }

    @Override
    public void onAudioDeviceListChanged(List<AudioRoute> list) {
    }

    @Override
    public void onAudioDeviceChanged(AudioRoute audioRoute) {
        // Whenever the route becomes the earpiece, it is switched to the speaker.
        if (audioRouter.getAudioDevice().equals(AudioRoute.EARPIECE)) {
            audioRouter.selectAudioDevice(AudioRoute.SPEAKER);
        }
    }

    @Override
    public void onCameraDisconnected() {
    }

    @Override
    public void onCameraError(String localizedMessage) {
    }

    @Override
    public void onCameraSwitchDone(boolean isFrontCamera) {
    }

    @Override
    public void onCameraSwitchError(String localizedMessage) {
    }

    @Override
    public void onCallAudioStarted(ConfigCallback callHandler) {
    }

    /**
     * Sends the one-time key from VoxClient, along with voxName, to the token endpoint.
     */
    public void onKeyGenerated(String key) {
        // send the generated key to the backend
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        bundle.putString("auth_url", voxName);

        // The application context keeps the request from holding a reference to an Activity.
        ApiClient apiClient = new ApiClient(context.getApplicationContext());
        // The uri is added to a copy, so the original bundle holds only key and auth_url.
        Bundle bundle2 = new Bundle(bundle);
        bundle2.putString("uri", "/mobile/conversation/calculate_voximplant_token/");
        apiClient.sendRequest(bundle2);
    }

    public void startCall(ConfigCallback callHandler) {
        // callSession is stored first, so applyAudioEnabled and applyVideoEnabled start working
        // from here on.
        callSession = callHandler;
        try {
            // Each track is applied only when its permission is granted.
            if (ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                ((CallHandler) callHandler).sendVideo(videoEnabled, null);
            }
            // Each track is sent only when its permission is granted; otherwise it is skipped
            // without error.
            if (ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                ((CallHandler) callHandler).sendAudio(audioEnabled);
            }
            ExtraMessage extraMessage = new ExtraMessage(videoEnabled);
            String extraMessageText = "extraMessage = " + gson.toJson(extraMessage);
            // Passes a default ClientConfig.
            callHandler.onConfigReady(new ClientConfig());
            // Marks index 1 as the current camera, so switchCamera's toggle starts from there.
            cameraFacing = 1;
        } catch (RtcException e) {
            // An RtcException is only printed; the listener registration below still runs.
            e.printStackTrace();
        }
        CallHandler callImpl = (CallHandler) callHandler;
        Logger.info(callImpl.logPrefix() + "addCallListener:" + this);
        // This object receives the call events below, such as messages, streams and disconnection.
        callImpl.events.addListener(this);
        List<EndpointId> endpoints = ((CallHandler) callHandler).endpoints;
        // The endpoint list is cast through a raw List, so every element must be a Participant or
        // the loop throws ClassCastException.
        for (Participant endpoint : (List<Participant>) (List) endpoints) {
            Logger.info(endpoint.logPrefix() + "setEndpointListener: " + this);
            endpoint.events.setListener(this);
        }
    }

    @Override
    public void onCallStatsReceived(ConfigCallback callHandler, CallStats stats) {
    }

    @Override
    public void onCallRinging(ConfigCallback callHandler, Map<String, String> headers) {
    }

    @Override
    public void onICETimeout(ConfigCallback callHandler) {
    }

    @Override
    public void onICECompleted(ConfigCallback callHandler) {
    }

    @Override
    public void onCallConnected(ConfigCallback callHandler, Map<String, String> headers) {
    }

    @Override
    public void onCallFailed(ConfigCallback callHandler, int code, String reason, Map<String, String> headers) {
    }

    @Override
    public void onSIPInfoReceived(ConfigCallback callHandler, String event, String description, Map<String, String> headers) {
    }

    @Override
    public void onMessageReceived(ConfigCallback callHandler, String command) {
        try {
            // Malformed JSON throws JsonSyntaxException, which is caught and ignored below.
            CommandMessage commandMessage = gson.fromJson(command, CommandMessage.class);
            // Only the "changeVideo" type is handled; other types are ignored.
            if (commandMessage.messageType.equals("changeVideo")) {
                // For example, {"type":"changeVideo","value":false} calls
                // onRemoteVideoHidden(true) and sets videoVisible to false.
                listener.onRemoteVideoHidden(!commandMessage.messageValue);
                setVideoVisible(commandMessage.messageValue);
            }
        } catch (JsonSyntaxException exc) {

        }
    }

    @Override
    public void onLocalVideoStreamAdded(ConfigCallback callHandler, MediaId stream) {
        // Stored before notifying, so the listener can read localVideoStream.
        localVideoStream = stream;
        listener.onLocalStreamAdded(stream);
    }

    @Override
    public void onEndpointAdded(ConfigCallback callHandler, EndpointId endpoint) {
    }

    @Override
    public void onLocalVideoStreamRemoved(ConfigCallback callHandler, MediaId stream) {
        localVideoStream = null;
        listener.onLocalStreamRemoved(stream);
    }

    @Override
    public void onCallDisconnected(ConfigCallback callHandler, Map<String, String> headers, boolean answeredElsewhere) {
        // With callSession null, the apply methods become no-ops until the next startCall.
        callSession = null;
    }

    @Override
    public void applyCallInfo(CallInfo callInfo) {
        voxName = callInfo.voxImplantName;
        // Creating gson here makes applyCallInfo a precondition for startCall and
        // onMessageReceived.
        gson = new GsonBuilder().create();
    }

    public interface VoxCallListener {
        void onLocalStreamAdded(MediaId stream);

        void onRemoteStreamRemoved(MediaId stream);

        void onRemoteStreamAdded(MediaId stream);

        void onCallEnded();

        void onAudioEnabledChanged(boolean enabled);

        void onRemoteVideoHidden(boolean hidden);

        void onLocalVideoHidden(boolean hidden);

        void onLocalStreamRemoved(MediaId stream);
    }

    /**
     * Bridges RTC client events back to the owning call; callbacks cast listener to
     * VoxImplantCall, so it must be one.
     */
    public static class VoxClient implements LoginCallback, AuthSession, SessionListener {

        public final CallEventSink listener;

        public final String user;

        public ConnectionObserver client;

        /**
         * Key used by hangUp's one-time-key login; it is set by the caller.
         */
        public String hash;

        public VoxClient(Context context, String user, CallEventSink listener) {
            this.listener = listener;
            this.user = user;
            ConnectConfig connConf = new ConnectConfig();
            // Each VoxClient gets its own single-thread executor and RTC client.
            client = RtcClient.getClient(Executors.newSingleThreadExecutor(), context.getApplicationContext(), connConf);
            DefaultRtcClient incomingClient = (DefaultRtcClient) client;
            Logger.info(incomingClient.logPrefix() + "setClientIncomingCallListener: " + this);
            IncomingCallDispatcher incomingCallDispatcher = incomingClient.incomingCalls;
            // Incoming calls queued before registration are drained into onIncomingCall right
            // away.
            incomingCallDispatcher.listener = this;
            if (incomingCallDispatcher.listener != null) {
                incomingCallDispatcher.drainIncomingCalls();
            }
            DefaultRtcClient loginClient = (DefaultRtcClient) client;
            Logger.info(loginClient.logPrefix() + "setClientLoginListener: " + this);
            LoginEventDispatcher loginDispatcher = loginClient.loginEvents;
            // Registers for login events and schedules delivery of pending ones.
            loginDispatcher.listener = this;
            if (loginDispatcher.listener != null) {
                loginDispatcher.scheduleEvents();
            }
            DefaultRtcClient sessionClient = (DefaultRtcClient) client;
            Logger.info(sessionClient.logPrefix() + "setClientSessionListener: " + this);
            SessionEventDispatcher sessionDispatcher = sessionClient.sessionEvents;
            // Registers for session events and schedules delivery of pending ones.
            sessionDispatcher.listener = this;
            if (sessionDispatcher.listener != null) {
                sessionDispatcher.scheduleEvents();
            }
        }

        public static void connect(VoxClient voxClient) {
            DefaultRtcClient clientImpl = (DefaultRtcClient) voxClient.client;
            Logger.info(clientImpl.logPrefix() + "connect");
            Logger.info(clientImpl.logPrefix() + "connect: connectivity check: false");
            // Connecting is allowed only when the client is DISCONNECTED with no connect already
            // requested; any other state throws IllegalStateException.
            if (clientImpl.state == ClientState.DISCONNECTED && clientImpl.connectRequested || clientImpl.state != ClientState.DISCONNECTED) {
                Logger.error(clientImpl.logPrefix() + "connect: failed due to invalid state");
                throw new IllegalStateException("Failed to connect due to invalid state");
            }
            // The flag is set before queueing, so a second connect call made before the first runs
            // is rejected.
            clientImpl.connectRequested = true;
            CallExecutor taskQueue = clientImpl.callExecutor;
            Runnable runnable = () -> clientImpl.connect(false, null);
            taskQueue.executor.execute(runnable);
        }

        @Override
        public void onClientError(LoginError error) {
        }

        @Override
        public void onConnectionEstablished() {
            ConnectionObserver rtcClient = client;
            String userName = user;
            DefaultRtcClient clientImpl = (DefaultRtcClient) rtcClient;
            Logger.info(clientImpl.logPrefix() + "requestOneTimeKey(user = " + userName + " )");
            CallExecutor taskQueue = clientImpl.callExecutor;
            // Once connected, the one-time key is requested on the client's executor, and the
            // result arrives in onOneTimeKeyReady.
            Runnable runnable = () -> clientImpl.requestOneTimeKey(userName);
            taskQueue.executor.execute(runnable);
        }

        @Override
        public void onOneTimeKeyReady(String key) {
            ((VoxImplantCall) listener).onKeyGenerated(key);
        }

        @Override
        public void onConnectionClosed() {
        }

        @Override
        public void onLoginSuccess(String message, EnumBase authSession) {
        }

        @Override
        public void onLoginFailed(LoginError error) {
        }

        @Override
        public void onSessionChanged(EnumBase authSession) {
        }

        @Override
        public void onConnectionFailed(String reason) {
            ((VoxImplantCall) listener).scheduleConnect();
        }

        public void disconnect() {
            ConnectionObserver rtcClient = client;
            if (rtcClient != null) {
                DefaultRtcClient clientImpl = (DefaultRtcClient) rtcClient;
                Logger.info(clientImpl.logPrefix() + "disconnect");
                // Clearing the flag lets a later connect pass the state check once the client is
                // disconnected again.
                clientImpl.connectRequested = false;
                CallExecutor taskQueue = clientImpl.callExecutor;
                Runnable runnable = () -> clientImpl.disconnect();
                taskQueue.executor.execute(runnable);
            }
        }

        /**
         * An incoming call is started at once.
         */
        @Override
        public void onIncomingCall(ConfigCallback callHandler, boolean video, Map<String, String> params) {
            ((VoxImplantCall) listener).startCall(callHandler);
        }
    }

    /**
     * Maps JSON keys "type" and "value" to these fields.
     */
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
