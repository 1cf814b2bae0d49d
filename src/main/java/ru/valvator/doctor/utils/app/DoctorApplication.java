/*
 * Sets up process-wide services when the app process starts. It initialises crash reporting
 * through Fabric and Crashlytics, tags device diagnostics with the stored username, registers two
 * broadcast receivers against the application context, and starts analytics. Finally it writes a
 * default locale preference when the stored value is -1. Receivers registered here stay registered
 * as long as the application object lives.
 */
package ru.valvator.doctor.utils.app;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import app.receiver.IncomingCallReceiver;
import app.receiver.WebSocketRestartReceiver;
import app.analytics.Analytics;
import app.diag.device.DeviceInfoReporter;
import app.prefs.UserPreferences;

public class DoctorApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is set up before the other steps, so a crash in any later setup step can
        // be reported.
        Fabric.with(this, new Crashlytics());
        DeviceInfoReporter.setUserData(new UserPreferences(this).getUsername());

        BroadcastReceiver broadcastReceiver = new WebSocketRestartReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // WebSocketRestartReceiver is called for each connectivity-change broadcast.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);

        BroadcastReceiver incomingCallReceiver = new IncomingCallReceiver();
        IntentFilter incomingCallIntentFilter = new IntentFilter();
        // Only broadcasts sent with exactly this custom action string reach IncomingCallReceiver.
        incomingCallIntentFilter.addAction("ru.valvator.doctor.incoming_call");
        registerReceiver(incomingCallReceiver, incomingCallIntentFilter);

        Analytics.getInstance().init(this);

        checkAndRequestAccess();
    }

    /**
     * Only touches the locale preference: if getLocale returns -1 the stored value becomes 1, and
     * any other value is left as it is.
     */
    public final void checkAndRequestAccess() {
        UserPreferences preferences = new UserPreferences(this);
        if (-1 == preferences.getLocale()) {
            preferences.saveLocale(1);
        }
    }
}
