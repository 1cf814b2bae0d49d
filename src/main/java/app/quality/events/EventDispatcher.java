package app.quality.events;

import app.call.VoxImplantCall;
import app.quality.ExecutorProvider;
import app.rtc.Logger;
import app.rtc.model.ReportKey;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * Queues events and replays them on the executor to a weakly held listener.
 */
public class EventDispatcher {
    /**
     * Events waiting to be delivered to the listener
     */
    public ConcurrentLinkedQueue<QualityEvent> pendingEvents = new ConcurrentLinkedQueue<>();
    /**
     * Executor on which the queued events are delivered
     */
    public Executor executor = ExecutorProvider.DEFAULT;
    /**
     * Null until setListener is called; postEvent only schedules once it is set and not cleared.
     */
    public WeakReference<ReportKey> listenerRef;

    /**
     * Set the listener and deliver the pending events to it
     * @param client listener that receives the events
     */
    public void setListener(ReportKey client) {
        // Use a weak reference so the dispatcher does not keep the listener alive
        this.listenerRef = new WeakReference<>(client);
        // Do not schedule dispatch if there is no listener
        if (listenerRef.get() != null) {
            // Events posted before any listener existed are delivered here.
            scheduleEvents();
        }
    }

    /**
     * Add a new event for processing
     * @param event quality event
     */
    public void postEvent(QualityEvent event) {
        // The event is queued before the check, so it is never dropped when no listener is set.
        pendingEvents.add(event);
        // Without a listener the event stays queued until one is set
        if (listenerRef != null && listenerRef.get() != null) {
            scheduleEvents();
        }
    }

    /**
     * Schedule all pending events to call client's handlers in proper order
     */
    private void scheduleEvents() {
        // Each call submits its own task; concurrent tasks poll one queue, so every event is taken
        // only once.
        executor.execute(() -> {
            while(!pendingEvents.isEmpty()) {
                // Read on every pass: the listener can be collected in the middle of a drain.
                final ReportKey listener = listenerRef.get();
                if (listener == null) {
                    // Do not return values from the queue
                    return;
                }
                // Poll can return null if another task took the last event; the instanceof checks
                // then all fail.
                QualityEvent qualityEvent = pendingEvents.poll();
                if (qualityEvent instanceof RemoteVideoStreamAddedEvent) {
                    onRemoteVideoStreamAddedLocked((RemoteVideoStreamAddedEvent) qualityEvent, listener);
                }
                if (qualityEvent instanceof RemoteVideoStreamRemovedEvent) {
                    onRemoteVideoStreamRemovedLocked((RemoteVideoStreamRemovedEvent) qualityEvent, listener);
                }
                if (qualityEvent instanceof EndpointInfoUpdatedEvent) {
                    onEndpointInfoUpdatedLocked((EndpointInfoUpdatedEvent) qualityEvent, listener);
                }
                // Event types without a branch here are polled and discarded.
                if (qualityEvent instanceof EndpointRemovedEvent) {
                    onEndpointRemovedLocked((EndpointRemovedEvent) qualityEvent, listener);
                }
            }
        });
    }

    private void onRemoteVideoStreamAddedLocked(RemoteVideoStreamAddedEvent event, ReportKey listener) {
        Logger.debug("Invoke onRemoteVideoStreamAdded");
        // The cast throws ClassCastException if the listener is not a VoxImplantCall.
        VoxImplantCall call = (VoxImplantCall) listener;
        // The stream is stored on the call before being added to the view.
        call.remoteVideoStream = event.mediaStream;
        call.listener.onRemoteStreamAdded(event.mediaStream);
    }
    private void onRemoteVideoStreamRemovedLocked(RemoteVideoStreamRemovedEvent event, ReportKey listener) {
        Logger.debug("Invoke onRemoteVideoStreamRemoved");
        VoxImplantCall call = (VoxImplantCall) listener;
        call.remoteVideoStream = null;
        call.listener.onRemoteStreamRemoved(event.mediaStream);
        // The stream is cleared on the call before the view is reset.
        call.listener.onRemoteVideoHidden(true);
    }
    private void onEndpointInfoUpdatedLocked(EndpointInfoUpdatedEvent event, ReportKey listener) {
        Logger.debug("Invoke onEndpointInfoUpdated");
    }
    private void onEndpointRemovedLocked(EndpointRemovedEvent event, ReportKey listener) {
        Logger.debug("Invoke onEndpointRemoved");
    }
}
