/*
 * Acts as a thread's uncaught-exception handler: it first gives the error to a capture callback,
 * by default a persistent APP_CRASH diagnostic event, then hands the crash to the handler it
 * replaced or, when there is none, ends the process.
 */
package com.mirafen.pos.diagnostics;

import java.util.function.Consumer;

/** Records an uncaught crash before delegating to the previous handler. */
final class PersistentCrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;
    private final Consumer<Throwable> capture;

    PersistentCrashHandler(Thread.UncaughtExceptionHandler previous) {
        // The second constructor lets a different capture callback be supplied.
        this(previous, error -> DiagnosticLog.event(
                "APP_CRASH", "ANDROID", "uncaught exception", error, true));
    }

    PersistentCrashHandler(Thread.UncaughtExceptionHandler previous,
            Consumer<Throwable> capture) {
        this.previous = previous;
        this.capture = capture;
    }

    @Override public void uncaughtException(Thread thread, Throwable error) {
        try {
            capture.accept(error);
        } catch (Throwable ignored) {
            // A failed capture must not prevent delegation or termination.
        }
        // With no previous handler the process is killed and System.exit is called, so the app
        // does not keep running after the crash.
        if (previous != null) previous.uncaughtException(thread, error);
        else { android.os.Process.killProcess(android.os.Process.myPid()); System.exit(10); }
    }
}
