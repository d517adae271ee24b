/*
 * Runs cash movement uploads on one background thread: start schedules kick every 30 seconds after
 * a 2 second delay, kick queues at most one drain at a time, and drain checks the device's
 * activation state before handing due rows to CashMovementSyncProcessor with a Retrofit-backed
 * uploader. The static fields are shared between callers and the worker thread. pausedUntil holds
 * uploads back for 30 seconds after an authorization, unconfirmed or failed call, and is cleared
 * by networkRestored or a token change. stop shuts the worker down and resets this state, after
 * which start must run again.
 */
package com.mirafen.pos.cash;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.bridge.ActivationStateStore;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.network.EnterpriseApiClient;

import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class CashMovementSyncCoordinator {
    private static ScheduledExecutorService executor; private static long pausedUntil; private static boolean queued; private static String lastToken;
    private CashMovementSyncCoordinator() {}

    public static synchronized void start() {
        if (executor != null) return;
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleWithFixedDelay(CashMovementSyncCoordinator::kick, 2, 30, TimeUnit.SECONDS);
    }

    public static synchronized void kick() {
        ScheduledExecutorService current = executor;
        // queued is cleared only in the task's finally block, so calls made while a drain is
        // waiting or running are dropped rather than stacked; the periodic schedule also passes
        // through this check.
        if (current == null || queued) return;
        queued = true;
        current.execute(() -> {
            try { drain(); }
            catch (Exception exception) { DiagnosticLog.event("CASH_UPLOAD_WORKER_FAILED", "ENTERPRISE_BOXAPP_API", "CashMovementSyncCoordinator", exception); }
            finally { synchronized (CashMovementSyncCoordinator.class) { queued = false; } }
        });
    }

    public static void networkRestored() {
        try {
            MyApp app = MyApp.getInstance();
            // Making pending rows due at once lets the next drain retry them without waiting out
            // their backoff; a database failure is only logged and the kick still happens.
            if (app != null && app.getIsBoxApp())
                app.getBoxAppDatabase().cashMovementDao().makePendingDueNow();
        } catch (RuntimeException exception) {
            DiagnosticLog.event("CASH_UPLOAD_WORKER_FAILED", "ENTERPRISE_BOXAPP_API", "CashMovementSyncCoordinator", exception);
        }
        synchronized (CashMovementSyncCoordinator.class) { pausedUntil = 0; }
        kick();
    }

    public static synchronized void stop() { if (executor != null) executor.shutdownNow(); executor = null; queued = false; pausedUntil = 0; lastToken = null; }

    private static void drain() {
        MyApp app = MyApp.getInstance();
        if (app == null || !app.getIsBoxApp()) return;
        ActivationStateStore state = new ActivationStateStore(app);
        if (!state.isRegistered() || !"MAIN_BOXAPP_POS".equals(state.getRole())) return;
        String token = state.getEnterpriseToken();
        // A new token clears any pause, so an authorization pause does not outlast re-activation.
        if (!Objects.equals(token, lastToken)) { pausedUntil = 0; lastToken = token; }
        if (System.currentTimeMillis() < pausedUntil) return;
        CashMovementSyncProcessor processor = new CashMovementSyncProcessor(
                app.getBoxAppDatabase().cashMovementDao(),
                (activationToken, payload) -> {
                    CashMovementUpload.Result result;
                    try {
                        Response<ResponseBody> response = EnterpriseApiClient.cashMovements()
                                .upload(activationToken, payload).execute();
                        String body = null;
                        // Error responses carry their envelope in errorBody; try-with-resources
                        // closes the body, and an unreadable or non-object body leaves json null
                        // so interpret falls back to the HTTP code.
                        ResponseBody source = response.isSuccessful() ? response.body() : response.errorBody();
                        if (source != null) try (ResponseBody ignored = source) { body = source.string(); }
                        catch (RuntimeException unreadable) {}
                        JsonObject json = null;
                        try { if (body != null) json = JsonParser.parseString(body).getAsJsonObject(); }
                        catch (RuntimeException ignored) {}
                        result = CashMovementUpload.interpret(response.code(), json, payload.get("movement_id").getAsString());
                    } catch (Exception exception) { pausedUntil = System.currentTimeMillis() + 30_000; throw exception; }
                    // Pause uploads after an ambiguous or authorization result.
                    if (result.outcome == CashMovementUpload.Outcome.AUTH || result.outcome == CashMovementUpload.Outcome.RETRY)
                        pausedUntil = System.currentTimeMillis() + 30_000;
                    DiagnosticLog.upload("CASH_UPLOAD_" + result.outcome,
                            "movement=" + payload.get("movement_id").getAsString() + " code=" + result.code);
                    return result;
                },
                System::currentTimeMillis);
        processor.drain(state.getStoreCode(), token);
    }
}
