package com.opentok.android;

import android.content.Context;

/**
 * Stand-in for the OpenTok Android SDK's Publisher: a PublisherKit on the device camera (no camera
 * here; swapCamera switches between front and back in name only).
 */
public class Publisher extends PublisherKit {

    private int cameraIndex = 1;

    public Publisher(Context context, String name) {
        super(context, name);
    }

    public void swapCamera() {
        // Flips an index only; the SDK swaps cameras.
        cameraIndex = 1 - cameraIndex;
    }
}
