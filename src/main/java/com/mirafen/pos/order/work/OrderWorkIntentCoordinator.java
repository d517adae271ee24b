/*
 * Runs a single background thread that, after start, tries once per second to drain due order work
 * intents and then due print intents from the Box database, logging the counts when anything was
 * attempted. start creates the executor and schedules kick with a fixed one-second delay, and kick
 * can also be called directly. The drainQueued flag, read and written under the class lock, lets
 * kick queue only one drain at a time, pending or running. stop clears the flag and discards the
 * executor, so kick does nothing until start runs again.
 */
package com.mirafen.pos.order.work;

import android.util.Log;

import com.mirafen.pos.MyApp;
import com.mirafen.pos.printer.OrderPrintIntentProcessor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class OrderWorkIntentCoordinator {
    private static final String TAG = "OrderWorkCoordinator";
    private static final long POLL_INTERVAL_SECONDS = 1L;

    /**
     * Shared by every static method and only touched under the class lock; null before start and
     * after stop.
     */
    private static ScheduledExecutorService executor;
    /**
     * Set when kick queues a drain and cleared in drainSafely's finally block or by stop.
     */
    private static boolean drainQueued;

    private OrderWorkIntentCoordinator() {
    }

    public static synchronized void start() {
        // A second start while the executor is live returns here, so no second timer is scheduled.
        if (executor != null && !executor.isShutdown()) return;
        executor = Executors.newSingleThreadScheduledExecutor();
        // The tick only queues a drain on the same single thread, so the drain runs after the tick
        // returns. The zero initial delay makes the first check immediate.
        executor.scheduleWithFixedDelay(
                OrderWorkIntentCoordinator::kick,
                0L,
                POLL_INTERVAL_SECONDS,
                TimeUnit.SECONDS
        );
    }

    public static synchronized void kick() {
        if (executor == null || executor.isShutdown() || drainQueued) return;
        // A timer tick must never queue another drain while one is still pending or running.
        drainQueued = true;
        executor.execute(OrderWorkIntentCoordinator::drainSafely);
    }

    public static synchronized void stop() {
        // Cleared here because shutdownNow drops a queued drain before its finally block can clear
        // the flag, which would otherwise block every kick after a restart.
        drainQueued = false;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    private static void drainSafely() {
        try {
            MyApp app = MyApp.getInstance();
            // Only a live app instance that reports itself as a Box app is drained.
            if (app == null || !app.getIsBoxApp()) return;
            OrderWorkIntentProcessor.Summary summary =
                    new OrderWorkIntentProcessor(app.getBoxAppDatabase()).processDue();
            // Runs after the work-intent pass on the same thread, so a runtime exception in the
            // first pass skips print processing until the next tick.
            OrderPrintIntentProcessor.Summary printSummary =
                    new OrderPrintIntentProcessor(
                            app.getBoxAppDatabase(),
                            app.getApplicationContext()
                    ).processDue();
            if (summary.attempted > 0 || printSummary.getAttempted() > 0) {
                Log.i(
                        TAG,
                        "attempted=" + summary.attempted +
                                ", succeeded=" + summary.succeeded +
                                ", cancelled=" + summary.cancelled +
                                ", failed=" + summary.failed +
                                ", printAttempted=" + printSummary.getAttempted() +
                                ", printSucceeded=" + printSummary.getSucceeded() +
                                ", printFailed=" + printSummary.getFailed() +
                                ", printNeedsAttention=" + printSummary.getNeedsAttention()
                );
            }
        } catch (RuntimeException e) {
            // Drain failures are only logged, and the periodic kick keeps running, so the next
            // tick retries.
            Log.w(TAG, "Order work-intent drain failed", e);
        } finally {
            synchronized (OrderWorkIntentCoordinator.class) {
                // Cleared in finally so that a failed drain does not block later kicks.
                drainQueued = false;
            }
        }
    }
}
