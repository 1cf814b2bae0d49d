/*
 * Wraps a WebRTC video track and keeps the SurfaceViewRenderers that show it, all sharing one
 * lazily created EGL context. A renderer is initialized on first use, mirrored only for the local
 * track, attached as a sink and remembered, so dispose can detach them all.
 */
package app.call.signaling;

import app.rtc.Logger;
import app.rtc.model.MediaId;
import app.rtc.model.ScaleMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * A video stream of a call, the local camera one (with its source) or a remote one (source null),
 * shown in the renderers added to it.
 */
public class LocalVideoTrack implements MediaId {

    /**
     * Static and never released here, so the renderers of every track use one context.
     */
    public static EglBase eglBase;

    public final VideoTrack videoTrack;

    public final VideoSource source;

    public final List<SurfaceViewRenderer> renderers = new CopyOnWriteArrayList<>();

    public LocalVideoTrack(VideoTrack videoTrack, VideoSource source) {
        this.videoTrack = videoTrack;
        this.source = source;
    }

    public static synchronized EglBase.Context eglContext() {
        if (eglBase == null) {
            eglBase = EglBase.create();
        }
        return eglBase.getEglBaseContext();
    }

    public String getId() {
        return videoTrack.id();
    }

    public boolean isEnabled() {
        return videoTrack.enabled();
    }

    public void addVideoRenderer(SurfaceViewRenderer renderer, ScaleMode scaleMode) {
        if (renderer == null) {
            Logger.error(this + ": addVideoRenderer: renderer is null");
            return;
        }
        if (!renderer.isInitialized()) {
            // Init is skipped for a renderer that is already initialized, so it can be added
            // again, for example to change the scale mode.
            renderer.init(eglContext(), null);
        }
        renderer.setScalingType(scaleMode == ScaleMode.SCALE_FIT
                ? RendererCommon.ScalingType.SCALE_ASPECT_FIT : RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        // Only the local track has a source, so only it is shown mirrored.
        renderer.setMirror(source != null);
        if (!renderers.contains(renderer)) {
            renderers.add(renderer);
        }
        videoTrack.addSink(renderer);
    }

    public void removeVideoRenderer(SurfaceViewRenderer renderer) {
        if (renderer == null) {
            return;
        }
        videoTrack.removeSink(renderer);
        renderers.remove(renderer);
        renderer.clearImage();
    }

    /**
     * The copy-on-write list is iterated as a snapshot, so removing inside the loop is allowed;
     * each renderer's image is cleared.
     */
    public void dispose() {
        for (SurfaceViewRenderer renderer : renderers) {
            removeVideoRenderer(renderer);
        }
    }

    @Override
    public String toString() {
        return "VideoStream [" + getId() + (source != null ? ", local]" : ", remote]");
    }
}
