// Stand-in for org.webrtc.ExternalLogSink of the VoxImplant WebRTC build (no artifact is served
// here). The engine stand-in writes its log lines through the registered sinks.
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class ExternalLogSink {

    static final CopyOnWriteArrayList<ExternalLogSink> sinks = new CopyOnWriteArrayList<>();

    private final WebRTCLogListener listener;
    private final Logging.Severity severity;

    public ExternalLogSink(WebRTCLogListener listener, Logging.Severity severity) {
        this.listener = listener;
        this.severity = severity;
        sinks.add(this);
    }

    static void log(Logging.Severity level, String message) {
        for (ExternalLogSink sink : sinks) {
            if (level.ordinal() >= sink.severity.ordinal()) {
                sink.listener.onLogMessage(level, message);
            }
        }
    }
}
