/*
 * Lazily creates and hands out shared single instances of the client, settings and audio device
 * manager, while device manager lookups go straight to DeviceProvider on every call. Every getter
 * is static synchronized on the class, so concurrent first calls through the getters build only
 * one instance.
 */
package app.rtc;

import android.content.Context;

import app.rtc.config.ConnectConfig;
import app.rtc.config.ConnectionObserver;
import app.rtc.device.AudioDeviceManager;
import app.rtc.device.DeviceManager;
import app.rtc.impl.DefaultRtcClient;
import app.rtc.impl.internal.DeviceProvider;
import app.rtc.impl.internal.Settings;

import java.util.concurrent.Executor;

public class RtcClient {

    public static ConnectionObserver client = null;
    public static Settings settings = null;
    public static AudioDeviceManager audioDeviceManager = null;

    /**
     * The arguments matter only on the first call; later calls return the stored client and ignore
     * the executor, context and config passed in.
     */
    public static synchronized ConnectionObserver getClient(Executor executor, Context context, ConnectConfig config) {
        if (client == null) {
            client = new DefaultRtcClient(executor, context, config);
        }
        return client;
    }

    public static synchronized Settings getSettings() {
        if (settings == null) {
            settings = new Settings();
        }
        return settings;
    }

    public static synchronized DeviceManager getDeviceManager(Context context) {
        return DeviceProvider.getManager(context);
    }

    public static synchronized AudioDeviceManager getAudioDeviceManager() {
        if (audioDeviceManager == null) {
            audioDeviceManager = new AudioDeviceManager();
        }
        return audioDeviceManager;
    }
}
