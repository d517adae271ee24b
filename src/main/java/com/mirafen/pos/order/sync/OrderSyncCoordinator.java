/*
 * Drives the order outbox from one single-thread scheduled executor: a fixed-delay timer and
 * outside callers call kick, which asks the coalescing scheduler for a drain, and each drain runs
 * one OrderSyncProcessor pass. The timer, drains and settle follow-ups share that thread, so
 * passes never overlap. start and stop are synchronized on the class and replace or discard
 * executor and scheduler together.
 */
package com.mirafen.pos.order.sync;

import android.util.Log;

import com.mirafen.pos.MyApp;
import com.mirafen.pos.bridge.ActivationStateStore;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Periodic best-effort upload of pending orders. */
public final class OrderSyncCoordinator {
    private static final boolean ENTERPRISE_ORDER_UPLOAD_ENABLED = true;
    private static final String TAG = "OrderSyncCoordinator";
    private static final long RETRY_INTERVAL_SECONDS = 30L;
    /**
     * Set by networkRestored and consumed by the next drain as the force argument.
     */
    private static final AtomicBoolean retryNow = new AtomicBoolean();
    private static ScheduledExecutorService executor;
    private static CoalescingDrainScheduler drainScheduler;

    private OrderSyncCoordinator() { }

    public static synchronized void start() {
        // A live executor makes start a no-op; after stop both are rebuilt.
        if (executor != null && !executor.isShutdown()) return;
        executor = Executors.newSingleThreadScheduledExecutor();
        drainScheduler = new CoalescingDrainScheduler(executor, OrderSyncCoordinator::drainSafely);
        executor.scheduleWithFixedDelay(OrderSyncCoordinator::kick, 2L,
                RETRY_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    /** Wake the coalescing drainer outside the periodic schedule. */
    public static synchronized void kick() {
        if (executor != null && !executor.isShutdown() && drainScheduler != null) drainScheduler.request();
    }

    private static synchronized void kickAfterSettle() {
        if (executor != null && !executor.isShutdown()) {
            // A pass reporting settling work gets one extra kick 2.25 seconds later.
            executor.schedule(OrderSyncCoordinator::kick, 2250L, TimeUnit.MILLISECONDS);
        }
    }

    /** Retries pending upload work immediately after connectivity returns. */
    public static void networkRestored() { retryNow.set(true); kick(); }

    public static synchronized void stop() {
        if (drainScheduler != null) {
            // Stopping the scheduler first makes a running loop exit at its next check;
            // shutdownNow then interrupts the thread.
            drainScheduler.stop();
            drainScheduler = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    private static void drainSafely() {
        try {
            if (!ENTERPRISE_ORDER_UPLOAD_ENABLED) return;
            MyApp app = MyApp.getInstance();
            // Outside box-app mode the pass does nothing and a pending forced retry stays set.
            if (app == null || !app.getIsBoxApp()) return;
            ActivationStateStore state = new ActivationStateStore(app.getApplicationContext());
            String token = state.getEnterpriseToken();
            boolean force = retryNow.getAndSet(false);
            OrderSyncProcessor.Summary summary = new OrderSyncProcessor(app.getBoxAppDatabase())
                    .processPending(token, state.getStoreCode(), force);
            if (summary.settling > 0) kickAfterSettle();
            if (summary.attempted > 0) {
                Log.i(TAG, "Order outbox attempted=" + summary.attempted
                        + ", synced=" + summary.synced + ", failed=" + summary.failed
                        + ", conflicts=" + summary.conflicted);
            }
        } catch (Exception e) {
            // Catching here keeps a failure from ending the scheduler's loop for that run.
            Log.w(TAG, "Order outbox drain failed", e);
        }
    }
}
