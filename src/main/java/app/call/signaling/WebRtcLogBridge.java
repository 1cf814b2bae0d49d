/*
 * Routes WebRTC log messages into the app's Logger, mapping each severity to the matching Logger
 * call.
 */
package app.call.signaling;

import app.rtc.Logger;

import org.webrtc.ExternalLogSink;
import org.webrtc.Logging;
import org.webrtc.WebRTCLogListener;

public class WebRtcLogBridge implements WebRTCLogListener {

    public static WebRtcLogBridge instance;

    public WebRtcLogBridge(Logging.Severity originalSeverity) {
        // The sink is handed this listener and the severity; no reference to the sink is kept
        // here.
        new ExternalLogSink(this, originalSeverity);
    }

    /**
     * Synchronized and null-checked so only the first call creates the bridge; later calls keep it
     * and ignore their severity argument.
     */
    public static synchronized void init(Logging.Severity originalSeverity) {
        if (WebRtcLogBridge.instance == null) {
            WebRtcLogBridge.instance = new WebRtcLogBridge(originalSeverity);
        }
    }

    @Override
    public void onLogMessage(Logging.Severity level, String message) {
        // Only line feeds are removed, so "a\nb" becomes "ab".
        final String logMessage = message.replace("\n", "");

        switch (level) {
            // Sensitive messages are dropped rather than logged.
            case LS_SENSITIVE: {
                break;
            }
            case LS_VERBOSE: {
                Logger.verbose(logMessage);
                break;
            }
            case LS_INFO: {
                Logger.info(logMessage);
                break;
            }
            case LS_WARNING: {
                Logger.warning(logMessage);
                break;
            }
            case LS_ERROR: {
                Logger.error(logMessage);
                break;
            }
            // Any other severity is logged at info level.
            default: {
                Logger.info(logMessage);
            }
        }
    }

}
