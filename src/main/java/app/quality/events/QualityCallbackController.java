/*
 * Holds one endpoint and an executor that starts as ExecutorProvider.DEFAULT; each quality issue
 * passed in is written to the error log.
 */
package app.quality.events;

import app.quality.ExecutorProvider;
import app.rtc.Logger;
import app.rtc.model.ConfigCallback;

import java.util.concurrent.Executor;

public class QualityCallbackController {
    public final ConfigCallback endpoint;
    public Executor executor;

    public QualityCallbackController(ConfigCallback endpoint) {
        this.endpoint = endpoint;
        this.executor = ExecutorProvider.DEFAULT;
    }

    /**
     * synchronized keeps the two log lines of one call adjacent relative to other calls on this
     * instance; the event text comes from its toString.
     */
    public synchronized void onQualityIssue(QualityEvent event) {
        Logger.error("Quality issue: " + event);
        Logger.error("QualityCallbackController: invokeEvent: listener is not set");
    }
}
