package com.opentok.android;

/**
 * Stand-in for the OpenTok Android SDK's BaseVideoRenderer: only the style keys and values that
 * the app passes to Publisher/Subscriber.setStyle.
 */
public abstract class BaseVideoRenderer {
    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";
}
