// Stand-in for org.webrtc.WebRTCLogListener, the log callback of the WebRTC build that ships with
// the VoxImplant SDK (not upstream WebRTC; no artifact is served here).
package org.webrtc;

public interface WebRTCLogListener {

    void onLogMessage(Logging.Severity severity, String message);
}
