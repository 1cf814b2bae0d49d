/*
 * Timer task that, when run, reports a TIMEOUT error code to the listener given at construction.
 */
package app.call.signaling;

import app.rtc.model.ErrorCode;

import java.util.TimerTask;

public class TimeoutTask extends TimerTask {

    public final CallHandler.TimeoutListener callback;

    public TimeoutTask(CallHandler.TimeoutListener callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.onTimeout(ErrorCode.TIMEOUT);
    }

}
