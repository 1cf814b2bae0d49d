package com.opentok.android;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the OpenTok Android SDK's SubscriberKit: the receiving side of another party's stream
 * (no video here; the view is a black GLSurfaceView).
 */
public class SubscriberKit {

    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);

        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoEnabled(SubscriberKit subscriber, String reason);

        void onVideoDisableWarning(SubscriberKit subscriber);

        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }

    VideoListener videoListener;
    private final Stream stream;
    private final View view;

    protected SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        this.view = new VideoSurface(context);
    }

    public void setVideoListener(VideoListener listener) {
        this.videoListener = listener;
    }

    public Stream getStream() {
        return stream;
    }

    public View getView() {
        return view;
    }

    public void setStyle(String key, String value) {
        // nothing is rendered here, so the style has no effect
    }
}
