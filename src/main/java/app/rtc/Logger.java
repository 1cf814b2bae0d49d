/*
 * Static helpers over android.util.Log, each writing the message under TAG at its own level. log
 * and info both write at info level, so their lines look the same.
 */
package app.rtc;

import android.util.Log;

/**
 * Log of the RTC client: one tag, one method per level; log() is the plain informational line.
 */
public class Logger {

    /**
     * Filtering logcat by this tag shows every line written through these helpers.
     */
    public static final String TAG = "RtcClient";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warning(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
