package app.call;

import android.content.Context;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Observable;
import java.util.concurrent.TimeUnit;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.CallInfo;

/**
 * Call controller (base class)
 */
public abstract class CallController {

    /**
     * Call session name
     */
    public final String callName;
    /**
     * Call type
     */
    public final int callType;
    /**
     * Call session URL
     */
    public final String callUrl;
    /**
     * Timer that publishes elapsed time to its observers
     */
    public final CallTimer timer = new CallTimer();
    /**
     * Audio state. When <b>true</b> an audio is enabled, otherwise it is muted.<br>
     * By default audio disabled.
     */
    public boolean audioEnabled;
    /**
     * Video state. When <b>true</b> an video is enabled, otherwise it is paused.<br>
     * By default video disabled.
     */
    public boolean videoEnabled;
    /**
     * Status of video channel. If remote side paused video this property become <b>false</b>.<br>
     * By default video visible.
     */
    public boolean videoVisible = true;
    /**
     * Call session started.
     */
    public boolean started;

    /**
     * Create controller instance
     *
     * @param callName Name of the call
     * @param callType Type of call (depends on the infrastructure provider)
     * @param callUrl  URL of the call
     */
    public CallController(String callName, int callType, String callUrl) {
        // A new controller is never started; stop() does nothing until a subclass sets started.
        this.callType = callType;
        this.callUrl = callUrl;
        this.callName = callName;
        this.started = false;
    }

    /**
     * Stop call session and timer
     */
    public void stop() {
        // Guarded so a second stop() neither disconnects twice nor touches the timer again.
        if (started) {
            disconnect();
            // Only cancels pending ticks; elapsedMillis is not reset, so restarting the same timer
            // continues from the old value.
            timer.handler.removeCallbacks(timer.tickTask);
            started = false;
        }
    }

    /**
     * Stop call session
     */
    public abstract void disconnect();

    public abstract void hangUp();


    /**
     * An implementation of audio state change
     *
     * @param enabled If <b>true</b> an audio is enabled, otherwise it is muted.
     */
    public abstract void applyAudioEnabled(boolean enabled);

    /**
     * Turn video on/off
     *
     * @param enabled If <b>true</b> an video is enabled
     */
    public void setVideoEnabled(boolean enabled) {
        // The flag is stored even before the call starts, so it can be applied as the initial
        // state once the session connects.
        this.videoEnabled = enabled;
        if (!started)
            return;
        applyVideoEnabled(enabled);
    }

    /**
     * An implementation of video change
     *
     * @param enabled Current video status
     */
    public abstract void applyVideoEnabled(boolean enabled);

    /**
     * Register current status of video stream (host or guest)
     *
     * @param visible Current status of video stream
     */
    public void setVideoVisible(boolean visible) {
        // Only records the remote state; no listener is notified here.
        this.videoVisible = visible;
    }

    /**
     * Switch camera (front / face)
     */
    public abstract void switchCamera();

    /**
     * Launch the call activity
     *
     * @param context Context of caller activity
     */
    public abstract void launchActivity(Context context);

    /**
     * Apply common call info
     *
     * @param callInfo Common call information
     */
    public abstract void applyCallInfo(CallInfo callInfo);

    /**
     * Timer of call session
     */
    public static class CallTimer extends Observable {

        /**
         * Shared static instance; SimpleDateFormat is not thread-safe, so it must not be used from
         * several threads at once.
         */
        private static final SimpleDateFormat sFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        /**
         * Bound to the looper of the thread that builds the controller, so ticks run on that
         * thread.
         */
        public final Handler handler = new Handler();
        public final Runnable tickTask = new Runnable() {
            @Override
            public void run() {
                // Publishes before incrementing, so the first tick shows 00:00 and each next tick
                // adds one second.
                publishElapsed(elapsedMillis);
                elapsedMillis += 1000L;
                // Reschedules itself every second until removeCallbacks stops it.
                handler.postDelayed(this, 1000L);
            }
        };
        public long elapsedMillis;
        public boolean running = false;

        public CallTimer() {

        }

        /**
         * Pads single digits to two characters, e.g. 7 becomes "07"; negative values are also
         * prefixed with 0.
         */
        public final String pad(long value) {
            if (value < 10)
                return String.valueOf(0) + String.valueOf(value);

            return String.valueOf(value);
        }

        /**
         * Under one hour the text is mm:ss, e.g. 125000 ms gives "02:05"; from one hour on hours
         * are unpadded, e.g. 3725000 ms gives "1:02:05".
         */
        public void publishElapsed(long elapsed) {
            long seconds = TimeUnit.MILLISECONDS.toSeconds(elapsed) % 60;
            long minutes = TimeUnit.MILLISECONDS.toMinutes(elapsed) % 60;
            long hours = TimeUnit.MILLISECONDS.toHours(elapsed);

            StringBuilder builder = new StringBuilder();
            if (elapsed < 3600000L) {
                builder.append(pad(minutes)).append(":").append(pad(seconds));
            } else {
                builder.append(hours).append(":")
                        .append(pad(minutes)).append(":").append(pad(seconds));
            }

            // setChanged is required, otherwise notifyObservers sends nothing.
            setChanged();
            notifyObservers(builder.toString());
        }
    }

}
