package com.opentok.android;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the OpenTok Android SDK's PublisherKit: the local camera and microphone stream that a
 * session publishes (no camera here; the view is a black GLSurfaceView).
 */
public class PublisherKit {

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    PublisherListener publisherListener;
    Stream stream;
    private final View view;
    private boolean publishAudio = true;
    private boolean publishVideo = true;

    protected PublisherKit(Context context, String name) {
        view = new VideoSurface(context);
    }

    public void setPublisherListener(PublisherListener listener) {
        this.publisherListener = listener;
    }

    public void setPublishAudio(boolean publishAudio) {
        // The flag is only stored here, whereas the SDK mutes or unmutes the published audio.
        this.publishAudio = publishAudio;
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
        if (stream != null) stream.hasVideo = publishVideo;
    }

    public boolean getPublishVideo() {
        return publishVideo;
    }

    public View getView() {
        return view;
    }

    public void setStyle(String key, String value) {
        // nothing is rendered here, so the style has no effect
    }
}
