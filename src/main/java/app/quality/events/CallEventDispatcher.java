/*
 * Producers call postEvent from any thread, since the queue and the copy-on-write listener list
 * can be touched concurrently. Delivery runs as drain tasks on the executor. Each drain takes
 * events one at a time and hands each to every listener present at that moment, and dispatch turns
 * the event class into one CallListener method. An event is polled only once, so a listener added
 * later never sees events already delivered.
 */
package app.quality.events;

import app.quality.ExecutorProvider;
import app.rtc.Logger;
import app.rtc.model.CallListener;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Queues the events of one call and replays them, in order, on the executor to every call
 * listener. Events posted while no listener is added wait for the first one.
 */
public class CallEventDispatcher {
    public ConcurrentLinkedQueue<QualityEvent> pendingEvents = new ConcurrentLinkedQueue<>();
    /**
     * Replacing the executor changes the thread on which every listener callback runs. By default
     * that is the main thread.
     */
    public Executor executor = ExecutorProvider.DEFAULT;
    public final List<CallListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(CallListener listener) {
        // A null or already added listener is ignored and schedules nothing.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            // Adding a listener starts a drain, so events queued while no listener was present go
            // out now.
            scheduleEvents();
        }
    }

    public void removeListener(CallListener listener) {
        listeners.remove(listener);
    }

    public void postEvent(QualityEvent event) {
        pendingEvents.add(event);
        // With no listener the event stays queued until the next addListener drains it.
        if (!listeners.isEmpty()) {
            scheduleEvents();
        }
    }

    private void scheduleEvents() {
        // Several drain tasks may be queued at once. A later one finds the queue empty and ends at
        // once.
        executor.execute(() -> {
            // Checking the listeners every round stops the drain if all of them were removed. The
            // remaining events stay queued for the next listener.
            while (!listeners.isEmpty() && !pendingEvents.isEmpty()) {
                QualityEvent qualityEvent = pendingEvents.poll();
                // The copy-on-write list lets a listener remove itself during its callback without
                // breaking this loop.
                for (CallListener listener : listeners) {
                    dispatch(qualityEvent, listener);
                }
            }
        });
    }

    private void dispatch(QualityEvent event, CallListener listener) {
        // The first matching branch wins, so an event that is an instance of two of these classes
        // reaches only the earlier method. An event matching none of them is polled and dropped.
        if (event instanceof MutableStatsEvent) {
            Logger.debug("Invoke onCallConnected");
            MutableStatsEvent ev = (MutableStatsEvent) event;
            // Each branch pairs one event class with the listener method named in it, as written;
            // MutableStatsEvent goes to onCallConnected.
            listener.onCallConnected(ev.endpoint, ev.stats);
        } else if (event instanceof ServiceEvent) {
            Logger.debug("Invoke onCallDisconnected");
            ServiceEvent ev = (ServiceEvent) event;
            listener.onCallDisconnected(ev.endpoint, ev.options, ev.forced);
        } else if (event instanceof StatsEvent) {
            Logger.debug("Invoke onCallRinging");
            StatsEvent ev = (StatsEvent) event;
            listener.onCallRinging(ev.endpoint, ev.stats);
        } else if (event instanceof ConferenceJoinEvent) {
            Logger.debug("Invoke onCallFailed");
            ConferenceJoinEvent ev = (ConferenceJoinEvent) event;
            listener.onCallFailed(ev.endpoint, ev.code, ev.reason, ev.params);
        } else if (event instanceof PeerEvent) {
            Logger.debug("Invoke onICECompleted");
            listener.onICECompleted(((PeerEvent) event).endpoint);
        } else if (event instanceof ChannelClosedEvent) {
            Logger.debug("Invoke onICETimeout");
            listener.onICETimeout(((ChannelClosedEvent) event).endpoint);
        } else if (event instanceof EndpointIdEvent) {
            Logger.debug("Invoke onMessageReceived");
            EndpointIdEvent ev = (EndpointIdEvent) event;
            listener.onMessageReceived(ev.endpoint, ev.endpointId);
        } else if (event instanceof EndpointStatsEvent) {
            Logger.debug("Invoke onSIPInfoReceived");
            EndpointStatsEvent ev = (EndpointStatsEvent) event;
            listener.onSIPInfoReceived(ev.endpoint, ev.codec, ev.reason, ev.params);
        } else if (event instanceof ParticipantAddedEvent) {
            Logger.debug("Invoke onLocalVideoStreamAdded");
            ParticipantAddedEvent ev = (ParticipantAddedEvent) event;
            listener.onLocalVideoStreamAdded(ev.endpoint, ev.mediaStream);
        } else if (event instanceof ParticipantRemovedEvent) {
            Logger.debug("Invoke onLocalVideoStreamRemoved");
            ParticipantRemovedEvent ev = (ParticipantRemovedEvent) event;
            listener.onLocalVideoStreamRemoved(ev.endpoint, ev.mediaStream);
        } else if (event instanceof TrackEvent) {
            Logger.debug("Invoke onEndpointAdded");
            TrackEvent ev = (TrackEvent) event;
            listener.onEndpointAdded(ev.endpoint, ev.participant);
        } else if (event instanceof ConnectionInfoEvent) {
            // Stats events are passed on without a debug line.
            ConnectionInfoEvent ev = (ConnectionInfoEvent) event;
            listener.onCallStatsReceived(ev.endpoint, ev.connectionInfo);
        } else if (event instanceof AudioStartedEvent) {
            Logger.debug("Invoke onCallAudioStarted");
            listener.onCallAudioStarted(((AudioStartedEvent) event).endpoint);
        }
    }
}
