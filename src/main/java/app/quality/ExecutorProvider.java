/*
 * Every task is posted and never run inline, even when execute is called on the main thread. It
 * therefore runs after the caller returns.
 */
package app.quality;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Executors of the RTC callbacks.
 */
public class ExecutorProvider {

    /**
     * Default callback executor: runs each task on the main looper.
     */
    public static final Executor DEFAULT = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Tasks posted to the main looper run in posting order.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };
}
