package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;

/**
 * Part of the OpenTok stand-in: the view of a publisher or subscriber, a real GLSurfaceView (the app
 * casts Subscriber.getView to it) that draws nothing but black (no video here). It has no renderer,
 * so it takes itself off its surface's callbacks.
 */
class VideoSurface extends GLSurfaceView {

    VideoSurface(Context context) {
        super(context);
        getHolder().removeCallback(this);
        setBackgroundColor(Color.BLACK);
    }
}
