package app.quality.events;

import app.quality.ExecutorProvider;
import app.rtc.Logger;
import app.rtc.config.LoginCallback;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * Delivers only incoming call events; other event types are polled and dropped.
 */
public class IncomingCallDispatcher {
    /**
     * Events waiting to be delivered to the listener
     */
    public ConcurrentLinkedQueue<QualityEvent> pendingEvents = new ConcurrentLinkedQueue<>();
    /**
     * Executor on which the queued events are delivered
     */
    public Executor executor = ExecutorProvider.DEFAULT;
    public LoginCallback listener;

    /**
     * Schedule all pending events to call client's handlers in proper order
     */
    public final void drainIncomingCalls() {
        // Nothing here checks the listener; a null listener makes the task
        // throw.
        executor.execute(() -> {
            while(!pendingEvents.isEmpty()) {
                QualityEvent qualityEvent = pendingEvents.poll();
                // Events are delivered in queue order, one onIncomingCall call each.
                if (qualityEvent instanceof IncomingCallEvent) {
                    IncomingCallEvent ev = (IncomingCallEvent) qualityEvent;
                    Logger.debug("Invoke onIncomingCall");
                    listener.onIncomingCall(ev.endpoint, ev.video, ev.extras);
                }
            }
        });
    }
}
