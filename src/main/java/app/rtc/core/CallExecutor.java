/*
 * A single-thread ExecutorService runs tasks one at a time in submission order. executor is the
 * same object, typed as a plain Executor.
 */
package app.rtc.core;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The client's own work thread: every state change of the client, its transport and its calls runs
 * on this one thread, in order.
 */
public class CallExecutor {

    public final ExecutorService service = Executors.newSingleThreadExecutor();

    public final Executor executor = service;
}
