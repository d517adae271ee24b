/*
 * Runs the drain task on the executor so that request calls made while a pass is queued or running
 * collapse into one further pass. All four flags are guarded by the instance lock: scheduled
 * covers the time from submission until start, running covers the loop, and requested marks work
 * arriving meanwhile. After stop, nothing new is queued and a running loop exits at its next
 * check.
 */
package com.mirafen.pos.order.sync;

import java.util.concurrent.Executor;

final class CoalescingDrainScheduler {
    private final Executor executor;
    private final Runnable drain;
    private boolean requested;
    private boolean scheduled;
    private boolean running;
    private boolean stopped;

    CoalescingDrainScheduler(Executor executor, Runnable drain) {
        this.executor = executor;
        this.drain = drain;
    }

    void request() {
        boolean shouldSchedule;
        synchronized (this) {
            if (stopped) return;
            requested = true;
            shouldSchedule = !scheduled && !running;
            if (shouldSchedule) scheduled = true;
        }
        if (shouldSchedule) executor.execute(this::runLoop);
    }

    void stop() {
        synchronized (this) {
            stopped = true;
            requested = false;
        }
    }

    private void runLoop() {
        boolean reschedule = false;
        synchronized (this) {
            scheduled = false;
            if (stopped) return;
            running = true;
        }
        try {
            while (true) {
                synchronized (this) {
                    if (stopped) return;
                    // Cleared before drain runs, so a request during the drain sets it again and
                    // earns another iteration.
                    requested = false;
                }
                drain.run();
                synchronized (this) {
                    if (!requested || stopped) return;
                }
            }
        } finally {
            synchronized (this) {
                running = false;
                reschedule = !stopped && requested && !scheduled;
                if (reschedule) scheduled = true;
            }
            if (reschedule) executor.execute(this::runLoop);
        }
    }
}
