/*
 * Runs a video call through the OpenTok SDK, acting as its session, publisher, subscriber-video
 * and stream-property listener and passing each change on to one OpenTokCallListener. When the
 * session connects, onConnected creates and publishes the local publisher using the current
 * audioEnabled and videoEnabled fields. onStreamReceived subscribes to the remote stream, and
 * onDisconnected clears publisher, subscriber and session. The flags disconnectRequested and
 * reconnecting are shared by hangUp, onError and onDisconnected: they decide whether a disconnect
 * is reported as the end of the call and whether the listener is asked to restart. listener and
 * context must be set before any callback arrives.
 */
package app.call;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;

import ru.valvator.doctor.ui.call.OpentokActivity;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.CallInfo;

/**
 * Call with OpenTok provider controller
 */
public class OpenTokCall extends CallController
        implements Session.SessionListener, PublisherKit.PublisherListener, SubscriberKit.VideoListener,
        Session.StreamPropertiesListener {


    /**
     * Application context
     */
    public Context context;
    /**
     * Current call session
     */
    public Session session;
    /**
     * Local video stream (host)
     */
    public Publisher publisher;
    /**
     * Remote video stream (guest)
     */
    public Subscriber subscriber;

    /**
     * Session id taken from CallInfo by applyCallInfo.
     */
    public String sessionId;

    /**
     * Session token taken from CallInfo by applyCallInfo.
     */
    public String sessionToken;

    /**
     * API key taken from CallInfo by applyCallInfo.
     */
    public String apiKey;

    /**
     * Has the user requested that the call be disconnected?
     */
    public boolean disconnectRequested = false;

    /**
     * Flag shown, that session will be restarted
     */
    public boolean reconnecting = false;

    /**
     * Receives every UI-facing event; it is called without a null check, so it must be assigned
     * before audio, video or session callbacks run.
     */
    public OpenTokCallListener listener;

    public OpenTokCall(String callName, String callUrl) {
        // Type 1 marks this provider in the base controller.
        super(callName, 1, callUrl);
    }

    @Override
    public void launchActivity(Context context) {
        Intent intent = new Intent(context, OpentokActivity.class);
        // A new task is needed because the given context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void applyAudioEnabled(boolean enabled) {
        // The listener is notified even before a publisher exists; onConnected later reads the
        // audioEnabled field, not this argument.
        listener.onAudioEnabledChanged(enabled);
        if (publisher != null)
            publisher.setPublishAudio(enabled);
    }

    @Override
    public void applyVideoEnabled(boolean enabled) {
        listener.onVideoEnabledChanged(enabled);
        if (publisher != null) {
            // The listener gets the inverted flag, so paused is true when video is turned off; it
            // is notified only once a publisher exists.
            listener.onVideoPaused(!enabled);
            publisher.setPublishVideo(enabled);
        }
    }

    @Override
    public void hangUp() {
        // Does nothing until onConnected has created the publisher, so hanging up before
        // connecting has no effect.
        if (session != null && publisher != null) {
            disconnectRequested = true;
            // Setting the flag first makes onDisconnected report onCallEnded instead of clearing
            // state silently.
            session.disconnect();
        }
    }

    @Override
    public void switchCamera() {
        publisher.swapCamera();
    }

    @Override
    public void disconnect() {
        // This path leaves disconnectRequested unchanged, so onDisconnected reports the end of the
        // call only if hangUp or a dropped connection set that flag earlier.
        if (session != null)
            session.disconnect();

        if (context != null) {
            // Releases the focus held under audioFocusListener and returns the audio mode to
            // normal; this is skipped when context was never set.
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * Stores the remote side's video state and tells the listener the inverted value, so true
     * means the remote video is hidden.
     */
    public final void updateVideoVisible(boolean enabled) {
        videoVisible = enabled;
        listener.onRemoteVideoChanged(!enabled);
    }

    @Override
    public void onConnected(Session session) {
        // The guard stops a second publisher from being created; publisher becomes null again only
        // in onDisconnected.
        if (publisher == null) {
            // 1. Create an Opentok Publisher object
            publisher = new Publisher(context, "publisher");

            // 2. Set the Opentok Video Listener
            publisher.setPublisherListener(this);

            // 3. Force initial state
            publisher.setPublishAudio(audioEnabled);
            // The publisher starts from the stored flags, so toggles made before the connection
            // are carried over.
            publisher.setPublishVideo(videoEnabled);

            // 4. Attach local preview
            listener.onPublisherReady(publisher);
            // The call counts as connected only after the listener has the publisher preview.
            listener.onCallConnected();
            // Inverted flag: paused is true when videoEnabled is false.
            listener.onVideoPaused(!videoEnabled);

            // 5. Attach publisher stream to Opentok Session
            this.session.publish(publisher);

        }
    }

    @Override
    public void onDisconnected(Session session) {
        // The listener detaches views before the references are dropped.
        if (publisher != null)
            listener.onPublisherRemoved(publisher);
        if (subscriber != null)
            listener.onSubscriberRemoved(subscriber);
        publisher = null;
        subscriber = null;
        this.session = null;

        // The one-shot flag is reset here, so one requested disconnect produces exactly one
        // onCallEnded.
        if (disconnectRequested) {
            disconnectRequested = false;
            // After a ConnectionDropped error reconnecting is true, so the listener receives
            // onCallEnded(true) and can restart; after a plain hangUp it receives false.
            listener.onCallEnded(this.reconnecting);
            this.reconnecting = false;
        }
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        // 1. Create remote stream subscriber to receive remote video
        subscriber = new Subscriber(context, stream);

        // 2. Set subscriber listener
        subscriber.setVideoListener(this);

        // The initial remote visibility comes from whether the stream carries video.
        updateVideoVisible(stream.hasVideo());

        // 5. Attach remote subscriber stream to Opentok Session
        this.session.subscribe(subscriber);
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        // A dropped connection sets both flags, so the next onDisconnected ends the call with
        // restart set to true.
        if (opentokError.getErrorCode() == OpentokError.ErrorCode.ConnectionDropped) {
            disconnectRequested = true;
            reconnecting = true;
            listener.onConnectionDropped();
        }
        if (opentokError.getErrorCode() == OpentokError.ErrorCode.ConnectionFailed) {
            // A failed connection ends the call at once with restart false, without going through
            // onDisconnected's cleanup.
            this.session = null;
            listener.onCallEnded(false);
        }
    }

    @Override
    public void onStreamHasAudioChanged(Session session, Stream stream, boolean b) {

    }

    @Override
    public void onStreamHasVideoChanged(Session session, Stream stream, boolean b) {
        // Only changes on the currently subscribed stream are applied, matched by stream id.
        if (subscriber != null && subscriber.getStream() != null &&
                subscriber.getStream().getStreamId().equals(stream.getStreamId())) {
            updateVideoVisible(b);
        }
    }

    @Override
    public void onStreamVideoDimensionsChanged(Session session, Stream stream, int width, int height) {

    }

    @Override
    public void onStreamVideoTypeChanged(Session session, Stream stream, Stream.StreamVideoType streamVideoType) {

    }

    // START PublisherKit#PublisherListener
    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {

    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {

    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
    }
    // END PublisherKit#PublisherListener

    // START SubscriberKit#VideoListener
    @Override
    public void onVideoDataReceived(SubscriberKit subscriberkit) {
        // Hands the subscriber to the listener each time the SDK reports video data for it.
        listener.onSubscriberReady(subscriber);
    }

    @Override
    public void onVideoDisabled(SubscriberKit subscriberKit, String s) {
    }

    @Override
    public void onVideoDisableWarning(SubscriberKit subscriberKit) {

    }

    @Override
    public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {

    }

    @Override
    public void onVideoEnabled(SubscriberKit subscriberKit, String s) {
    }
    // END SubscriberKit#VideoListener

    @Override
    public void applyCallInfo(CallInfo callInfo) {
        // Copies the credentials needed to open the session.
        this.sessionToken = callInfo.token;
        this.sessionId = callInfo.session;
        this.apiKey = callInfo.apiKey;
    }

    /**
     * Listener to react on current call session changes
     */
    public interface OpenTokCallListener {
        void onPublisherReady(Publisher publisher);

        void onPublisherRemoved(Publisher publisher);

        void onSubscriberReady(Subscriber subscriber);

        void onSubscriberRemoved(Subscriber subscriber);

        /**
         * paused is true when local video is off.
         */
        void onVideoPaused(boolean paused);

        void onCallConnected();

        /**
         * restart is true when the call ended because the connection dropped.
         */
        void onCallEnded(boolean restart);

        /**
         * state is true when the remote video is hidden.
         */
        void onRemoteVideoChanged(boolean state);

        void onAudioEnabledChanged(boolean state);

        void onVideoEnabledChanged(boolean state);

        void onConnectionDropped();
    }

    /**
     * Ignores focus changes; it serves as the handle that disconnect passes to abandonAudioFocus.
     */
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int i) {

        }
    };
}
