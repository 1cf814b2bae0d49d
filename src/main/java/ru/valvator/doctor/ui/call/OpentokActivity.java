/*
 * Shows a video call whose media comes from an OpenTok call object held in AppState's consult
 * state. connectSession binds this activity as the call's listener and takes audio focus. It
 * replays an existing publisher and creates and connects the session only when none exists yet; it
 * runs on create, on a new intent and when a call ends. The call object then drives the listener
 * callbacks, which attach or remove the subscriber and publisher views, toggle avatars and show a
 * lost-connection layout. The attached flags keep a view from being added twice, and pausing
 * detaches the subscriber while resuming reattaches it after a delay.
 */
package ru.valvator.doctor.ui.call;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Subscriber;

import app.doctor.data.AppState;
import app.call.CallController;
import app.call.OpenTokCall;
import app.chat.call.CallActivity;

import ru.valvator.doctor.ui.rtc.RtcManageFragment;
import ru.valvator.doctor.utils.view.ObservableTextView;
import ru.valvator.meltetra.R;

public class OpentokActivity extends CallActivity implements OpenTokCall.OpenTokCallListener, AppState.StateListener {

    public ImageView userAvatar;
    public ImageView doctorAvatar;

    public ObservableTextView timerView;

    public RelativeLayout publisherView, subscriberView;
    public ViewGroup lostConnectionHolder;

    public boolean doctorAvatarVisible;

    /**
     * Set only once the remote view is really inserted, and cleared by onSubscriberRemoved, which
     * onPause also calls, so that onSubscriberReady can attach again after resume.
     */
    public boolean subscriberAttached = false;
    public boolean publisherAttached = false;
    public ImageView publisherOverlay;

    public final Handler handler = new Handler();

    /**
     * Posted with a 500 ms delay from onResume and removed in onPause, so a pause inside that
     * window cancels the attach instead of adding the subscriber to a paused screen.
     */
    public final Runnable attachSubscriberRunnable = new Runnable() {
        @Override
        public void run() {
            attachSubscriber();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        // Lets the call screen show over the lock screen, wake the display and keep it on for the
        // whole call.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.activity_opentok);

        timerView = (ObservableTextView) findViewById(R.id.toolbar_timer_view);
        publisherView = (RelativeLayout) findViewById(R.id.publisherview);
        subscriberView = (RelativeLayout) findViewById(R.id.subscriberview);
        lostConnectionHolder = (ViewGroup) findViewById(R.id.opentok_lost_connection_view_holder);
        doctorAvatar = (ImageView) findViewById(R.id.opentok_doctor_avatar);
        userAvatar = (ImageView) findViewById(R.id.opentok_user_avatar);

        addTitleObserver(timerView);

        setupToolbar();

        // Must come after the views are looked up, because it may call onPublisherReady and
        // onVideoPaused at once, and these touch publisherView and userAvatar.
        connectSession();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        removeTitleObserver(timerView);
        // Detaches the renderer views owned by the call object from this layout; the ready
        // callbacks also strip a view from any earlier parent before adding it.
        subscriberView.removeAllViews();
        publisherView.removeAllViews();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Rebinds the listener for the new intent; the null session check inside connectSession
        // keeps it from connecting a second time.
        connectSession();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(attachSubscriberRunnable);
        // Only an OpenTok call carries a subscriber; removing its view also clears
        // subscriberAttached so the delayed attach on resume can succeed.
        if (AppState.getInstance().consultState.session instanceof OpenTokCall)
            onSubscriberRemoved(((OpenTokCall) AppState.getInstance().consultState.session).subscriber);
    }

    @Override
    public void onResume() {
        super.onResume();

        handler.postDelayed(attachSubscriberRunnable, 500);

    }


    @Override
    public void onCallConnected() {
        lostConnectionHolder.removeAllViews();
        loadRequest();
        publisherView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onConnectionDropped() {

        publisherView.setVisibility(View.GONE);
        userAvatar.setVisibility(View.GONE);

        if (lostConnectionHolder != null) {
            // The lost-connection layout is added at most once; repeated drops return here without
            // inflating another copy.
            if (lostConnectionHolder.findViewById(R.id.lost_connection_view_layout) != null) {
                return;
            }
            lostConnectionHolder.addView(LayoutInflater
                    .from(this)
                    .inflate(R.layout.lost_connection_view, lostConnectionHolder, false), 0);
        }

    }


    @Override
    public void onSubscriberReady(Subscriber subscriber) {
        if (subscriberAttached)
            return;

        // The remote video is sized to the whole display in pixels, so a 1080 by 1920 screen gives
        // 1080 by 1920 layout params.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels, getResources()
                .getDisplayMetrics().heightPixels);

        if (subscriberView != null) {
            subscriberView.removeAllViews();
            // A view can have only one parent, so the renderer is pulled out of any earlier
            // layout, such as that of a destroyed activity, before being added here.
            if (subscriber.getView().getParent() != null) {
                ((ViewGroup) subscriber.getView().getParent()).removeView(subscriber.getView());
            }
            ((GLSurfaceView) subscriber.getView()).setZOrderMediaOverlay(false);
            // With media-overlay Z order turned off just above, the remote surface draws beneath
            // the local preview, and the fill style stretches the video to cover the full-screen
            // params.
            subscriberView.addView(subscriber.getView(), layoutParams);
            subscriber.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
            subscriberAttached = true;
        }

    }

    @Override
    public void onPublisherReady(Publisher publisher) {
        if (publisherAttached)
            return;

        // The local preview and its overlay are added only when the camera permission is granted;
        // otherwise publisherAttached stays false and the next call tries again.
        if (hasCameraPermission()) {

            RelativeLayout.LayoutParams layoutParamsPreview = createCornerPreviewParams();
            if (publisherView != null) {

                if (publisher.getView().getParent() != null)
                    ((ViewGroup) publisher.getView().getParent()).removeView(publisher.getView());

                publisherView.removeAllViews();
                publisherView.addView(publisher.getView(), layoutParamsPreview);
                publisher.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                        BaseVideoRenderer.STYLE_VIDEO_FILL);
                publisherAttached = true;
            }

            // The camera-switch overlay sits at the top-right preview position; a click switches
            // camera only while video is enabled, and closes the screen when AppState holds no
            // call.
            RelativeLayout.LayoutParams lp = createTopRightPreviewParams();

            publisherOverlay = new ImageView(this);
            publisherOverlay.setScaleType(ImageView.ScaleType.FIT_CENTER);
            publisherOverlay.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_black));
            publisherOverlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.noun_390579_cc));

            if (publisherView != null) publisherView.addView(publisherOverlay, lp);

            publisherOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallController call = AppState.getInstance().consultState.session;
                    if (call != null) {
                        if (call.videoEnabled)  call.switchCamera();
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void onPublisherRemoved(Publisher publisher) {
        // Clearing the flag lets the next onPublisherReady add the preview and build a fresh
        // overlay button.
        publisherAttached = false;
        publisherView.removeView(publisher.getView());

        publisherView.removeView(publisherOverlay);
    }

    @Override
    public void onCallEnded(boolean dropped) {

        // Finishes the activity when AppState no longer holds a session; otherwise it only
        // rebinds, since the session is recreated only when its field is null.
        connectSession();

        if (dropped) {
            // A dropped call hides the preview and user avatar and shows the lost-connection
            // layout.
            onConnectionDropped();
        }

    }

    @Override
    public void onAudioEnabledChanged(boolean enabled) {
        // The control fragment may be absent, in which case the icon is simply not updated.
        RtcManageFragment fragment = (RtcManageFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_rtc_manage);

        if (fragment != null) {
            fragment.setAudioIcon(enabled);
        }

    }

    @Override
    public void onVideoEnabledChanged(boolean enabled) {
        RtcManageFragment fragment = (RtcManageFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_rtc_manage);

        if (fragment != null) {
            fragment.setVideoIcon(enabled);
        }

    }

    @Override
    public void onSubscriberRemoved(Subscriber subscriber) {
        subscriberAttached = false;
        if (subscriberView != null && subscriber != null)
            subscriberView.removeView(subscriber.getView());
    }

    @Override
    public void onVideoPaused(final boolean paused) {

        // Paused local video is replaced by the user's own avatar placed at the corner preview
        // position.
        if (paused) {
            RelativeLayout.LayoutParams lp = createCornerPreviewParams();
            userAvatar.setLayoutParams(lp);
            userAvatar.setImageBitmap(AppState.getInstance().getAvatar());
            userAvatar.setVisibility(View.VISIBLE);
        } else {
            userAvatar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRemoteVideoChanged(boolean enabled) {
        // Remembered so that onStateChanged can redraw the avatar with the same visibility when
        // the doctor's image arrives later.
        doctorAvatarVisible = enabled;

        if (doctorAvatar != null) {
            if (enabled) {
                doctorAvatar.setVisibility(View.VISIBLE);
                final String doctorId = AppState.getInstance().consultState.doctorId;

                if (AppState.getInstance().getImage(doctorId) != null) {
                    doctorAvatar.setImageBitmap(AppState.getInstance().getImage(doctorId));
                } else {
                    doctorAvatar.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.default_avatar_rect));
                }
            } else {
                doctorAvatar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStateChanged(final AppState.StateEvent event, final Bundle data) {
        super.onStateChanged(event, data);
        if (event == AppState.StateEvent.DOCTOR_AVATAR) {
            // An avatar event arriving with no session or no doctor closes the screen.
            if (AppState.getInstance().consultState.session == null || AppState.getInstance().consultState.doctorId == null) {
                finish();
                return;
            }

            String eventId;
            if ((eventId = data.getString("extra_id")) != null) {

                final String doctorId = AppState.getInstance().consultState.doctorId;
                // Only an image event for the current doctor redraws the avatar, reusing the
                // stored visibility.
                if (eventId.equals(doctorId))
                    onRemoteVideoChanged(doctorAvatarVisible);
            }
        }
    }

    public void connectSession() {
        final CallController call = AppState.getInstance().consultState.session;

        // callType 1 marks an OpenTok call; other non-null types are left alone, and only a null
        // call finishes the activity.
        if (call != null && call.callType == 1) {
            OpenTokCall opentok = (OpenTokCall) call;
            Context applicationContext = getApplicationContext();
            opentok.listener = this;
            AudioManager audioManager = (AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE);
            // Voice-call focus plus communication mode set up audio routing for a two-way call.
            audioManager.requestAudioFocus(opentok.audioFocusListener, AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            Publisher publisher = opentok.publisher;
            if (publisher != null) {
                // An existing publisher is handed back at once so a recreated activity shows the
                // preview; the paused flag is the inverse of getPublishVideo.
                opentok.listener.onPublisherReady(publisher);
                opentok.listener.onVideoPaused(!opentok.publisher.getPublishVideo());
            }
            opentok.context = applicationContext;
            // The session is created and connected only once per call
            if (opentok.session == null) {
                // The call object itself listens to session and stream events and forwards them to
                // this activity through its listener field.
                opentok.session = new Session(applicationContext, opentok.apiKey, opentok.sessionId);
                opentok.session.setSessionListener(opentok);
                opentok.session.setStreamPropertiesListener(opentok);
                opentok.session.connect(opentok.sessionToken);
            }
        }
        if (call == null) {
            finish();
        }
    }

    /**
     * Attaches the subscriber only when it already has a view; a call that is not OpenTok,
     * including a null one, closes the screen.
     */
    public final void attachSubscriber() {
        final CallController call = AppState.getInstance().consultState.session;
        if (call instanceof OpenTokCall) {
            Subscriber subscriber = ((OpenTokCall) call).subscriber;
            if (subscriber != null && subscriber.getView() != null) {
                onSubscriberReady(subscriber);
            }
        } else {
            finish();
        }
    }
}
