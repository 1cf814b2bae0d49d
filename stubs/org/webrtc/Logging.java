// Stand-in for org.webrtc.Logging (WebRTC Android; no artifact is served here).
package org.webrtc;

public class Logging {

    public enum Severity {
        LS_SENSITIVE,
        LS_VERBOSE,
        LS_INFO,
        LS_WARNING,
        LS_ERROR,
        LS_NONE
    }
}
