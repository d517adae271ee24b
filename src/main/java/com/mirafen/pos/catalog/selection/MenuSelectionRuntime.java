/*
 * Runs menu-selection reconciliation on one shared single-thread executor, so queued refreshes run
 * one at a time in submission order. MQTT messages are applied on the caller's own thread. Both
 * paths build a new MenuSelectionCoordinator from the application context, and both log failures
 * instead of rethrowing them.
 */
package com.mirafen.pos.catalog.selection;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Single-threaded entry point for selection-only reconciliation. */
public final class MenuSelectionRuntime {
    private static final String TAG = "MenuSelectionRuntime";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private MenuSelectionRuntime() {
    }

    public static void reconcileAsync(final Context context, final String trigger) {
        // The queued task captures only the application context, so it does not hold the caller's
        // context while it waits in the queue.
        final Context applicationContext = context.getApplicationContext();
        EXECUTOR.execute(() -> {
            try {
                new MenuSelectionCoordinator(applicationContext).refreshForCurrentRole(trigger);
                Log.i(TAG, "Menu selection reconciliation completed: " + trigger);
            } catch (Exception e) {
                Log.w(TAG, "Menu selection reconciliation retained local state: " + trigger + ", " + e.getMessage());
            }
        });
    }

    public static void applyMqtt(Context context, MenuSelectionMessage message, String topic) {
        try {
            // A result whose changed flag is false is logged as stale. Any exception, including
            // one from a malformed message, is logged and swallowed.
            if (!new MenuSelectionCoordinator(context.getApplicationContext()).applyMqtt(message, topic).changed) {
                Log.i(TAG, "Ignored stale menu selection MQTT revision: " + message.revision);
            }
        } catch (Exception e) {
            Log.w(TAG, "Ignored invalid menu selection MQTT payload", e);
        }
    }
}
