package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the OpenTok Android SDK's Session: the link to one video session of the TokBox cloud
 * (no video service here). connect answers onConnected, or onError(ConnectionFailed) when the
 * session is refused (an empty api key, session id or token); publish announces the local stream
 * (onStreamCreated to the publisher's listener) and then the other party's stream (onStreamReceived):
 * the doctor who took part in the conversation is taken to be in the session already; subscribe to
 * that stream starts its video (onVideoDataReceived); disconnect answers onDisconnected. Every
 * callback arrives on the main looper, in that order.
 */
public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public interface StreamPropertiesListener {
        void onStreamHasAudioChanged(Session session, Stream stream, boolean hasAudio);

        void onStreamHasVideoChanged(Session session, Stream stream, boolean hasVideo);

        void onStreamVideoDimensionsChanged(Session session, Stream stream, int width, int height);

        void onStreamVideoTypeChanged(Session session, Stream stream, Stream.StreamVideoType videoType);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String apiKey;
    private final String sessionId;
    private SessionListener sessionListener;
    private StreamPropertiesListener propertiesListener;
    /** connect was called and no disconnect since. */
    private boolean open;
    private boolean connected;
    private PublisherKit publisher;
    private Stream remoteStream;

    public Session(Context context, String apiKey, String sessionId) {
        this.apiKey = apiKey;
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        this.sessionListener = listener;
    }

    public void setStreamPropertiesListener(StreamPropertiesListener listener) {
        this.propertiesListener = listener;
    }

    public void connect(final String token) {
        if (open) return;
        open = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!open || sessionListener == null) return;
                // Here any non-empty key, session id and token connect, whereas the SDK checks
                // them with the OpenTok service and reports an error for invalid ones.
                if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(token)) {
                    open = false;
                    sessionListener.onError(Session.this, new OpentokError(OpentokError.ErrorCode.ConnectionFailed,
                            "The session was refused: no api key, session id or token"));
                    return;
                }
                connected = true;
                sessionListener.onConnected(Session.this);
            }
        });
    }

    public void publish(final PublisherKit publisherKit) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connected) return;
                publisher = publisherKit;
                // Stream ids are built from the session id here, whereas the SDK's come from the
                // service.
                publisherKit.stream = new Stream(sessionId + "-local", publisherKit.getPublishVideo());
                if (publisherKit.publisherListener != null)
                    publisherKit.publisherListener.onStreamCreated(publisherKit, publisherKit.stream);
                // Here the other party's stream appears only after a publish, whereas the SDK
                // announces other parties' streams once connected, whether or not this side
                // publishes.
                if (remoteStream == null && connected) {
                    remoteStream = new Stream(sessionId + "-remote", true);
                    if (sessionListener != null) sessionListener.onStreamReceived(Session.this, remoteStream);
                }
            }
        });
    }

    public void subscribe(final SubscriberKit subscriber) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Stream stream = subscriber.getStream();
                if (connected && stream != null && stream == remoteStream && stream.hasVideo()
                        && subscriber.videoListener != null)
                    subscriber.videoListener.onVideoDataReceived(subscriber);
            }
        });
    }

    public void disconnect() {
        if (!open) return;
        open = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
    }

    /** Host hook (not in the SDK): the other party turns its camera on or off. */
    public void setRemoteVideo(final boolean hasVideo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (remoteStream == null) return;
                remoteStream.hasVideo = hasVideo;
                if (propertiesListener != null)
                    propertiesListener.onStreamHasVideoChanged(Session.this, remoteStream, hasVideo);
            }
        });
    }

    /** Host hook (not in the SDK): the network is lost; onError(ConnectionDropped), then onDisconnected. */
    public void dropConnection() {
        if (!open) return;
        open = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (sessionListener != null)
                    sessionListener.onError(Session.this, new OpentokError(OpentokError.ErrorCode.ConnectionDropped,
                            "The connection to the session was lost"));
                close();
            }
        });
    }

    private void close() {
        if (!connected) return;
        connected = false;
        if (publisher != null && publisher.publisherListener != null)
            publisher.publisherListener.onStreamDestroyed(publisher, publisher.stream);
        publisher = null;
        remoteStream = null;
        if (sessionListener != null) sessionListener.onDisconnected(this);
    }
}
