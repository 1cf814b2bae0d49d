/*
 * setCamera stores the camera index and quality, then reapplies the capture format to every
 * registered source. addSource and removeSource keep that list current. Camera listeners hear only
 * about a switch, and those callbacks are posted to the main thread.
 */
package app.rtc.device;

import android.content.Context;

import app.quality.ExecutorProvider;
import app.rtc.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.VideoSource;

/**
 * Camera manager: the chosen camera and capture quality, applied to the video sources of the
 * calls; camera events go to the listeners.
 */
public class DeviceManager {

    public final Context context;

    public final List<CameraEventsListener> listeners = new CopyOnWriteArrayList<>();

    public final List<VideoSource> sources = new CopyOnWriteArrayList<>();

    /**
     * 1 is the front camera, 0 the back one.
     */
    public volatile int cameraIndex = 1;

    public volatile VideoQuality quality = VideoQuality.VIDEO_QUALITY_MEDIUM;

    public DeviceManager(Context context) {
        this.context = context;
    }

    public void setCamera(int index, VideoQuality quality) {
        Logger.info("CameraManager: setCamera: " + index + ", " + quality);
        // A switch is reported only when the index changed and at least one source exists. A
        // change of quality alone updates the formats silently.
        boolean switched = index != cameraIndex;
        cameraIndex = index;
        this.quality = quality;
        for (VideoSource source : sources) {
            applyFormat(source);
        }
        if (switched && !sources.isEmpty()) {
            // Any index other than 1 is reported as the back camera.
            final boolean front = index == 1;
            for (final CameraEventsListener listener : listeners) {
                ExecutorProvider.DEFAULT.execute(() -> listener.onCameraSwitchDone(front));
            }
        }
    }

    /**
     * A call's local video source starts capturing with the current camera settings.
     */
    public void addSource(VideoSource source) {
        applyFormat(source);
        sources.add(source);
    }

    public void removeSource(VideoSource source) {
        sources.remove(source);
    }

    public final void applyFormat(VideoSource source) {
        // MEDIUM, and any value not listed here, falls to the default of 640x480 at 30 frames per
        // second.
        switch (quality) {
            case VIDEO_QUALITY_LOW:
                source.adaptOutputFormat(320, 240, 15);
                break;
            case VIDEO_QUALITY_HIGH:
                source.adaptOutputFormat(1280, 720, 30);
                break;
            default:
                source.adaptOutputFormat(640, 480, 30);
        }
    }
}
