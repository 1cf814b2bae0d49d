/*
 * route holds the chosen output. selectAudioDevice and onCallAudioStarted push it to the system
 * AudioManager through applyRoute, then post the listener callbacks to the main thread, one task
 * per listener. Routing takes effect only once context is set; before that the route is still
 * tracked and reported.
 */
package app.rtc.device;

import android.content.Context;
import android.media.AudioManager;

import app.quality.ExecutorProvider;
import app.rtc.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Audio output route of the calls. The route in use is reported to the listeners when call audio
 * starts and whenever it changes.
 */
public class AudioDeviceManager {

    public Context context;

    public final List<DeviceObserver> listeners = new CopyOnWriteArrayList<>();

    /**
     * Starts as EARPIECE until selectAudioDevice changes it.
     */
    public volatile AudioRoute route = AudioRoute.EARPIECE;

    public void addAudioDeviceEventsListener(DeviceObserver listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAudioDeviceEventsListener(DeviceObserver listener) {
        listeners.remove(listener);
    }

    public AudioRoute getAudioDevice() {
        return route;
    }

    public List<AudioRoute> getAudioDevices() {
        List<AudioRoute> devices = new ArrayList<>();
        devices.add(AudioRoute.EARPIECE);
        devices.add(AudioRoute.SPEAKER);
        return devices;
    }

    public void selectAudioDevice(AudioRoute device) {
        Logger.info("AudioDeviceManager: selectAudioDevice: " + device);
        // Selecting the route already in use neither reapplies it nor notifies anyone.
        if (device == route) {
            return;
        }
        route = device;
        applyRoute();
        notifyDeviceChanged();
    }

    /**
     * Called when a call's audio starts: applies the route and reports it.
     */
    public void onCallAudioStarted() {
        applyRoute();
        final List<AudioRoute> devices = getAudioDevices();
        for (final DeviceObserver listener : listeners) {
            // The device list is posted before the current device, and main-thread posts run in
            // order, so a listener always sees the list first.
            ExecutorProvider.DEFAULT.execute(() -> listener.onAudioDeviceListChanged(devices));
        }
        notifyDeviceChanged();
    }

    public final void notifyDeviceChanged() {
        // The route is read once, so every listener gets the same value even if it changes while
        // the posts are made.
        final AudioRoute current = route;
        for (final DeviceObserver listener : listeners) {
            ExecutorProvider.DEFAULT.execute(() -> listener.onAudioDeviceChanged(current));
        }
    }

    public final void applyRoute() {
        if (context != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                // Speakerphone is on only for SPEAKER; any other route turns it off.
                audioManager.setSpeakerphoneOn(route == AudioRoute.SPEAKER);
            }
        }
    }
}
