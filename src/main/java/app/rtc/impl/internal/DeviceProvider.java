/*
 * Lazily creates a single DeviceManager for the process on the first request and returns that same
 * instance to every later caller.
 */
package app.rtc.impl.internal;

import android.content.Context;

import app.rtc.device.DeviceManager;

/**
 * Holds the one camera manager of the process.
 */
public class DeviceProvider {

    public static DeviceManager manager;

    public static synchronized DeviceManager getManager(Context context) {
        if (manager == null) {
            // Built from the application context, so the shared manager keeps no activity alive.
            manager = new DeviceManager(context.getApplicationContext());
        }
        return manager;
    }
}
