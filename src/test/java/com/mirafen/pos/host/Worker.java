package com.mirafen.pos.host;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs a call off the main thread, as the app's own database work runs (Room refuses the main thread). */
public final class Worker {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private Worker() {}

    public static <T> T call(Callable<T> call) throws Exception {
        try {
            return EXECUTOR.submit(call).get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    public static void run(Runnable run) throws Exception {
        call(() -> { run.run(); return null; });
    }
}
