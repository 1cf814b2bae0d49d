/*
 * Shows a video call driven by a VoxImplantCall held in AppState's consult state. connectCall
 * registers this activity as the listener and replays any local and remote streams and the current
 * video visibility. Only when neither client nor call session exists does it create and connect
 * the client and register the call with the video and audio device managers. Stream callbacks
 * attach or detach the two WebRTC renderers, while visibility and overlay work is posted to a
 * main-looper handler so those view changes run on the main thread whichever thread calls in.
 * onCallEnded checks recording permissions and either requests the missing ones or hangs up.
 */
package ru.valvator.doctor.ui.call;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.call.CallController;
import app.call.VoxImplantCall;
import app.chat.call.CallActivity;
import app.rtc.model.ScaleMode;
import app.rtc.model.MediaId;
import app.rtc.RtcClient;
import app.call.signaling.LocalVideoTrack;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.SurfaceViewRenderer;

import ru.valvator.doctor.ui.rtc.RtcManageFragment;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;
import ru.valvator.doctor.utils.view.ObservableTextView;
import ru.valvator.meltetra.R;

public class VoxImplantActivity extends CallActivity implements AppState.StateListener, VoxImplantCall.VoxCallListener {

    public Handler handler;
    public SurfaceViewRenderer localRenderer, remoteRenderer;
    public RelativeLayout localVideoLayout;
    public FrameLayout localVideoViewHolder;
    public ObservableTextView timerView;
    public Toolbar toolbar2;
    public ImageView localAvatar, remoteAvatar, localOverlay;

    public ApiRequests doctorPresenter;

    /**
     * Runs before onCreate, so the request helper and main-looper handler exist before any
     * listener callback can arrive.
     */
    public VoxImplantActivity() {
        doctorPresenter = new ApiRequests(this);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vox_implant);

        timerView = (ObservableTextView) findViewById(R.id.toolbar_timer_view);
        localRenderer = (SurfaceViewRenderer) findViewById(R.id.local_video_view);
        remoteRenderer = (SurfaceViewRenderer) findViewById(R.id.remote_video_view);
        localVideoLayout = (RelativeLayout) findViewById(R.id.local_video_layout);
        localVideoViewHolder = (FrameLayout) findViewById(R.id.local_video_view_holder);
        toolbar2 = (Toolbar) findViewById(R.id.toolbar);
        localAvatar = (ImageView) findViewById(R.id.local_video_view_avatar);
        remoteAvatar = (ImageView) findViewById(R.id.remote_video_view_avatar);

        addTitleObserver(timerView);

        // The local renderer is drawn as a media overlay so the small preview stays above the
        // full-screen remote surface.
        localRenderer.setZOrderMediaOverlay(true);
        connectCall();

        setupToolbar();

    }

    @Override
    public void setupToolbar() {
        toolbar2 = (Toolbar) findViewById(R.id.toolbar);
        final String doctorId = AppState.getInstance().consultState.doctorId;

        // Uses the cached doctor when present; otherwise a load is started and a generic title is
        // shown meanwhile.
        FullDoctor d = AppState.getInstance().getFullDoctor(doctorId);
        if (d != null) {
            toolbar2.setTitle(d.getName());
        } else {

            doctorPresenter.loadDoctorInfo(doctorId);
            toolbar2.setTitle(R.string.chat_toolbar_title);
        }


    }

    public void connectCall() {

        CallController call = AppState.getInstance().consultState.session;

        // callType 3 marks a VoxImplant call; other non-null types are ignored, and only a null
        // call finishes the activity.
        if (call != null && call.callType == 3) {
            VoxImplantCall voxCall = (VoxImplantCall) call;
            Context applicationContext = this.getApplicationContext();
            voxCall.context = applicationContext.getApplicationContext();
            voxCall.listener = this;

            // Streams already on the call are replayed so the renderers of this activity instance
            // are attached to them.
            MediaId localVideoStream = voxCall.localVideoStream;
            if (localVideoStream != null) {
                onLocalStreamAdded(localVideoStream);
            }
            MediaId remoteVideoStream = voxCall.remoteVideoStream;
            if (remoteVideoStream != null) {
                onRemoteStreamAdded(remoteVideoStream);
            }

            // Corresponds to opposite state
            onLocalVideoHidden(!voxCall.videoEnabled);
            // The remote avatar shows while the remote video is hidden.
            onRemoteVideoHidden(!voxCall.videoVisible);

            // The connection is set up only once per call
            if (voxCall.client == null && voxCall.callSession == null) {
                voxCall.client = new VoxImplantCall.VoxClient(applicationContext.getApplicationContext(),
                        voxCall.voxName, voxCall);
                VoxImplantCall.VoxClient.connect(voxCall.client);
                // The call object is added as a listener to the video device manager and the audio
                // device manager, so camera and audio-route events reach it directly.
                voxCall.videoManager = RtcClient.getDeviceManager(applicationContext);
                voxCall.videoManager.listeners.add(voxCall);
                voxCall.audioRouter = RtcClient.getAudioDeviceManager();
                RtcClient.getAudioDeviceManager().addAudioDeviceEventsListener(voxCall);
            }
        }

        if (call == null) {
            finish();
        }
    }

    @Override
    public void onLocalVideoHidden(final boolean hidden) {
        // Posted to the main looper because it changes views.
        handler.post(new Runnable() {
            public void run() {
                if (hidden) {
                    RelativeLayout.LayoutParams layoutParams = createCornerPreviewParams();
                    // Hiding video also removes the camera-switch overlay, but only when it was
                    // created and is still attached.
                    if (localOverlay != null && localOverlay.getParent() != null)
                        localVideoLayout.removeView(localOverlay);
                    localAvatar.setLayoutParams(layoutParams);
                    localAvatar.setImageBitmap(AppState.getInstance().getAvatar());
                    localAvatar.setVisibility(View.VISIBLE);
                } else {
                    localAvatar.setVisibility(View.GONE);
                }

                // The video icon shows the opposite of hidden: a hidden track shows the video-off
                // icon.
                RtcManageFragment fragment = (RtcManageFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_rtc_manage);
                if (fragment != null) {
                    fragment.setVideoIcon(!hidden);
                }
            }
        });
    }

    @Override
    public void onRemoteVideoHidden(final boolean hidden) {
        handler.post(new Runnable() {
            public void run() {
                if (remoteAvatar != null) {
                    if (hidden) {
                        remoteAvatar.setVisibility(View.VISIBLE);
                        // Fills the avatar with the doctor's cached image or the default picture.
                        updateRemoteAvatar();
                    } else {
                        remoteAvatar.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onLocalStreamAdded(MediaId stream) {
        ((LocalVideoTrack) stream).addVideoRenderer(localRenderer, ScaleMode.SCALE_FILL);

        handler.post(new Runnable() {
            @Override
            public void run() {
                final CallController call = AppState.getInstance().consultState.session;
                if (call != null && call.videoEnabled) {
                    addLocalOverlayButton();
                }
            }
        });
    }

    @Override
    public void onRemoteStreamRemoved(MediaId stream) {
        ((LocalVideoTrack) stream).removeVideoRenderer(remoteRenderer);
    }

    @Override
    public void onLocalStreamRemoved(MediaId stream) {
        ((LocalVideoTrack) stream).removeVideoRenderer(localRenderer);
    }

    @Override
    public void onRemoteStreamAdded(MediaId stream) {
        ((LocalVideoTrack) stream).addVideoRenderer(remoteRenderer, ScaleMode.SCALE_FILL);
    }

    @Override
    public void onAudioEnabledChanged(boolean enabled) {
        RtcManageFragment fragment = (RtcManageFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_rtc_manage);
        if (fragment != null) {
            fragment.setAudioIcon(enabled);
        }
    }

    /**
     * Uses the doctor's cached image when AppState has one and falls back to the default
     * rectangular avatar, so it can be called again once the image loads.
     */
    public final void updateRemoteAvatar() {
        final String doctorId = AppState.getInstance().consultState.doctorId;

        if (AppState.getInstance().getImage(doctorId) != null) {
            remoteAvatar.setImageBitmap(AppState.getInstance().getImage(doctorId));
        } else
            remoteAvatar.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.default_avatar_rect));
    }

    public void addLocalOverlayButton() {

        RelativeLayout.LayoutParams layoutParams = createCornerPreviewParams();
        // The preview holder is moved to the corner preview position before the overlay is laid
        // out over it.
        localVideoViewHolder.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams lp = createTopRightPreviewParams();

        localOverlay = new ImageView(this);
        localOverlay.setScaleType(ImageView.ScaleType.FIT_CENTER);
        localOverlay.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_black));
        localOverlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.noun_390579_cc));
        // Passing the current child count as the index appends the overlay last, so it draws above
        // the preview.
        localVideoLayout.addView(localOverlay, localVideoLayout.getChildCount(), lp);

        localOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallController call = AppState.getInstance().consultState.session;
                if (call != null) {
                    // Switching camera only while video is enabled; with no call left in AppState
                    // the click closes the screen.
                    if (call.videoEnabled) call.switchCamera();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onStateChanged(final AppState.StateEvent event, final Bundle data) {
        super.onStateChanged(event, data);
        if (event == AppState.StateEvent.DOCTOR_AVATAR) {
            if (AppState.getInstance().consultState.session == null || AppState.getInstance().consultState.doctorId == null) {
                finish();
                return;
            }

            String eventId;
            if ((eventId = data.getString("extra_id")) != null) {

                final String doctorId = AppState.getInstance().consultState.doctorId;
                // Only an image event for the current doctor refreshes the remote avatar.
                if (eventId.equals(doctorId))
                    updateRemoteAvatar();
            }
        }
    }

    /**
     * Hangs up only when every needed permission is granted. On API 23 and above, missing
     * permissions are requested instead, with request code 9 to identify them in the result. For
     * example, a video call with camera granted but audio denied requests just RECORD_AUDIO and
     * does not hang up here.
     */
    @Override
    public void onCallEnded() {
        final CallController call = AppState.getInstance().consultState.session;
        if (call.videoEnabled) {

            // A video call needs both the microphone and the camera.
            String[] appPerms = new String[]{
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> permissionsToRequest = new ArrayList<>();
                for (String permission : appPerms) {
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // check if app has permission
                        permissionsToRequest.add(permission);
                    }
                }
                // Any missing permission means a request instead of a hang-up.
                if (!permissionsToRequest.isEmpty()) { //  if atleast one permission is not granted

                    String[] permissionsNeeded = new String[permissionsToRequest.size()]; // prepare it for requestPermissions call
                    permissionsNeeded = permissionsToRequest.toArray(permissionsNeeded);
                    ActivityCompat.requestPermissions(this, permissionsNeeded, 9);
                } else {
                    call.hangUp();
                }
            } else {
                // Below API 23 permissions are granted at install time, so the call is hung up at
                // once.
                call.hangUp();
            }
        } else {
            // An audio-only call checks just the microphone permission, with the same
            // request-or-hang-up flow.
            String[] appPerms = new String[]{
                    Manifest.permission.RECORD_AUDIO
            };

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> permissionsToRequest = new ArrayList<>();
                for (String permission : appPerms) {
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // check if app has permission
                        permissionsToRequest.add(permission);
                    }
                }
                if (!permissionsToRequest.isEmpty()) { //  if atleast one permission is not granted

                    String[] permissionsNeeded = new String[permissionsToRequest.size()]; // prepare it for requestPermissions call
                    permissionsNeeded = permissionsToRequest.toArray(permissionsNeeded);
                    ActivityCompat.requestPermissions(this, permissionsNeeded, 9);
                } else {
                    call.hangUp();
                }
            } else {
                call.hangUp();
            }
        }
    }
}
