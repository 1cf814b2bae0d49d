/*
 * Unlike CallEventDispatcher, it serves a single listener field with no add method. Assigning the
 * listener does not deliver queued events; calling scheduleEvents afterwards does. Events of any
 * other class are polled and dropped.
 */
package app.quality.events;

import app.quality.ExecutorProvider;
import app.rtc.Logger;
import app.rtc.config.SessionListener;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * Queues the connection events of the client and replays them on the executor to the session
 * listener; a connection failure comes as an ErrorEvent.
 */
public class SessionEventDispatcher {
    public ConcurrentLinkedQueue<QualityEvent> pendingEvents = new ConcurrentLinkedQueue<>();
    public Executor executor = ExecutorProvider.DEFAULT;
    public SessionListener listener;

    public void postEvent(QualityEvent event) {
        pendingEvents.add(event);
        if (listener != null) {
            scheduleEvents();
        }
    }

    public final void scheduleEvents() {
        executor.execute(() -> drainEvents());
    }

    public void drainEvents() {
        // The field is read once, so one listener serves the whole drain even if the field is
        // reassigned meanwhile. A null listener leaves the queue untouched.
        final SessionListener sessionListener = listener;
        if (sessionListener == null) {
            return;
        }
        while (!pendingEvents.isEmpty()) {
            QualityEvent qualityEvent = pendingEvents.poll();
            // The three checks are separate ifs, not else-if, so an event belonging to several of
            // these classes triggers each matching callback.
            if (qualityEvent instanceof ConnectionEstablishedEvent) {
                Logger.debug("Invoke onConnectionEstablished");
                sessionListener.onConnectionEstablished();
            }
            if (qualityEvent instanceof ErrorEvent) {
                Logger.debug("Invoke onConnectionFailed");
                sessionListener.onConnectionFailed(((ErrorEvent) qualityEvent).message);
            }
            if (qualityEvent instanceof ConnectionClosedEvent) {
                Logger.debug("Invoke onConnectionClosed");
                sessionListener.onConnectionClosed();
            }
        }
    }
}
