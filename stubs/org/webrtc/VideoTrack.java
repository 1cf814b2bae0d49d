// Stand-in for org.webrtc.VideoTrack (WebRTC Android; no artifact is served here). A sink added to
// an enabled track gets a frame of the source's format at once, so a renderer can tell that it
// shows this track.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {

    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();
    private final VideoSource source;

    VideoTrack(String id, VideoSource source) {
        super(id, VIDEO_TRACK_KIND);
        this.source = source;
    }

    public void addSink(VideoSink sink) {
        if (sink == null) {
            throw new IllegalArgumentException("The VideoSink is not allowed to be null");
        }
        if (!sinks.contains(sink)) {
            sinks.add(sink);
            // The real track sends no frame at this point; frames reach sinks only from the
            // source's capturer.
            if (enabled()) {
                sink.onFrame(new VideoFrame(source.width, source.height, 0, System.nanoTime()));
            }
        }
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    public List<VideoSink> getSinks() {
        return sinks;
    }

    @Override
    public void dispose() {
        sinks.clear();
        super.dispose();
    }
}
