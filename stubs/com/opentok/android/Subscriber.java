package com.opentok.android;

import android.content.Context;

/**
 * Stand-in for the OpenTok Android SDK's Subscriber: a SubscriberKit that renders the stream into its
 * view (a GLSurfaceView; no video here).
 */
public class Subscriber extends SubscriberKit {

    public Subscriber(Context context, Stream stream) {
        super(context, stream);
    }
}
