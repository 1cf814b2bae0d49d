// Stand-in for org.webrtc.SurfaceViewRenderer (WebRTC Android; no artifact is served here). A real
// SurfaceView (usable from layout XML) that records what it is given to show instead of drawing it.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {

    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean initialized;
    private boolean mirror;
    private volatile int framesReceived;
    private volatile int frameWidth;
    private volatile int frameHeight;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the listener and a flag: sharedContext is ignored and no EGL renderer is made,
     * so nothing is ever drawn.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
        initialized = true;
    }

    public void release() {
        initialized = false;
        rendererEvents = null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public RendererCommon.ScalingType getScalingType() {
        return scalingType;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isMirror() {
        return mirror;
    }

    /**
     * Only zeroes the stored size, where the real renderer draws a black frame; the next frame
     * then reports a size change.
     */
    public void clearImage() {
        frameWidth = 0;
        frameHeight = 0;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        boolean first = framesReceived == 0;
        boolean resized = frame.getRotatedWidth() != frameWidth || frame.getRotatedHeight() != frameHeight;
        framesReceived++;
        frameWidth = frame.getRotatedWidth();
        frameHeight = frame.getRotatedHeight();
        RendererCommon.RendererEvents events = rendererEvents;
        if (events != null) {
            if (first) {
                events.onFirstFrameRendered();
            }
            if (resized) {
                events.onFrameResolutionChanged(frameWidth, frameHeight, frame.getRotation());
            }
        }
    }

    public int getFramesReceived() {
        return framesReceived;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }
}
