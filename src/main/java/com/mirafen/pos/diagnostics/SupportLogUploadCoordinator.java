/*
 * Runs a background job that uploads daily diagnostic logs from a registered POS device, either to
 * the cloud or through the BoxApp. start() creates a single scheduler whose runs check
 * registration and role, honour a stored backoff time, and prune stale receipts. Each run then
 * drains the store through SupportLogUploadProcessor, with receipts kept in a preferences file per
 * scope. Each outcome writes state, failures and nextAttempt to shared preferences, which
 * describeStatus reports.
 */
package com.mirafen.pos.diagnostics;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirafen.pos.MyApp;
import com.mirafen.pos.bridge.ActivationStateStore;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/** Bounded all-device background upload driver (one attempt at a time). */
public final class SupportLogUploadCoordinator {
    private static final String PREFS = "SUPPORT_LOG_UPLOAD";
    /**
     * Fifteen minutes in milliseconds: the normal gap after a successful run and the cap on any
     * retry delay.
     */
    private static final long INTERVAL = 15L * 60L * 1000L;
    /**
     * Guards cloud uploads only; uploads through the BoxApp bypass this lock.
     */
    private static final ReentrantLock CLOUD_UPLOAD = new ReentrantLock();
    private static final SupportLogUploadClient CLIENT = new SupportLogUploadClient();
    private static ScheduledExecutorService executor;
    private SupportLogUploadCoordinator() {}
    public static synchronized void start() {
        // Repeated calls are ignored, so at most one scheduler exists for the process.
        if (executor != null) return;
        executor = Executors.newSingleThreadScheduledExecutor();
        // The first run comes 30 seconds after start, then 60 seconds after each run ends; the
        // stored nextAttempt decides whether a run does any work.
        executor.scheduleWithFixedDelay(SupportLogUploadCoordinator::runSafely, 30, 60, TimeUnit.SECONDS);
    }
    /**
     * Uploads one day's log to the cloud; fails fast if another cloud upload is running.
     */
    public static void uploadCloud(String token, String deviceId, String date,
                                   long length, InputStream gzip) throws IOException {
        // Fails at once rather than waiting, so a concurrent caller gets an IOException instead of
        // blocking.
        if (!CLOUD_UPLOAD.tryLock()) {
            throw new IOException("Log uploader busy; retry later");
        }
        try {
            CLIENT.uploadCloud(token, deviceId, date, length, gzip);
        } finally {
            CLOUD_UPLOAD.unlock();
        }
    }
    private static void runSafely() {
        MyApp app = MyApp.getInstance();
        if (app == null) return;
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            ActivationStateStore state = new ActivationStateStore(app);
            if (!state.isRegistered()) return;
            // MAIN_BOXAPP_POS uploads to the cloud, SECONDARY_POS uploads through the BoxApp, and
            // any other role does nothing.
            boolean cloud = "MAIN_BOXAPP_POS".equals(state.getRole());
            if (!cloud && !"SECONDARY_POS".equals(state.getRole())) return;
            if (cloud && !app.getIsBoxApp()) return; // only the current elected BoxApp uploads
            if (!cloud && (state.getBoxAppIp() == null || state.getBoxAppIp().trim().isEmpty())) return;
            String deviceId = state.getOrCreateDeviceId();
            // A hex SHA-256 of database, store and device ties backoff state and receipts to one
            // registration.
            String scope = hash(state.getDatabaseCode() + "|" + state.getStoreCode() + "|" + deviceId);
            long now = System.currentTimeMillis();
            // Every delay written here is at most INTERVAL, so a nextAttempt further ahead than
            // that is ignored and the run goes ahead.
            if (scope.equals(prefs.getString("scope", "")) && prefs.getLong("nextAttempt", 0L) > now
                    && prefs.getLong("nextAttempt", 0L) - now <= INTERVAL) return; // backoff
            if (!scope.equals(prefs.getString("scope", ""))) {
                // A new scope clears the failure count and last success time, so an older
                // registration's history is not carried over.
                prefs.edit().putString("scope", scope).putInt("failures", 0).remove("lastSuccess").apply();
            }
            // Receipts map a report date to the fingerprint last uploaded, in a preferences file
            // of their own per scope.
            SharedPreferences receipts = app.getSharedPreferences(PREFS + "_" + scope, Context.MODE_PRIVATE);
            // Drop receipts for any dates that the store no longer offers for upload.
            Set<String> availableDates = new HashSet<>();
            for (DiagnosticStore.UploadFile candidate : DiagnosticLog.uploadStore().uploadFiles()) {
                availableDates.add(candidate.date);
            }
            SharedPreferences.Editor edit = receipts.edit();
            for (String receiptDate : receipts.getAll().keySet()) {
                if (!availableDates.contains(receiptDate)) {
                    edit.remove(receiptDate);
                }
            }
            edit.apply();
            SupportLogUploadProcessor processor = new SupportLogUploadProcessor(DiagnosticLog.uploadStore(), new SupportLogUploadProcessor.Receipts() {
                public String get(String reportDate) { return receipts.getString(reportDate, null); }
                public void save(String reportDate, String fingerprint) throws IOException {
                    // commit is used instead of apply so that a failed write throws, and drain
                    // stops before counting that file as uploaded.
                    if (!receipts.edit().putString(reportDate, fingerprint).commit()) {
                        throw new IOException("Upload receipt could not be saved");
                    }
                    // Record the time of the last confirmed upload.
                    prefs.edit().putLong("lastSuccess", System.currentTimeMillis()).apply();
                }
            }, (reportDate, length, gzip) -> {
                if (cloud) uploadCloud(state.getEnterpriseToken(), deviceId, reportDate, length, gzip);
                else CLIENT.uploadViaBoxApp("http://" + state.getBoxAppIp() + ":" + state.getBoxAppPort(), deviceId, reportDate, length, gzip);
            });
            int uploaded = processor.drain();
            prefs.edit().putString("scope", scope).putString("state", "Ready").putInt("failures", 0)
                    .putLong("nextAttempt", System.currentTimeMillis() + (uploaded == 4 ? 60_000L : INTERVAL)).apply();
        } catch (Exception e) {
            DiagnosticLog.upload("LOG_UPLOAD_RETRY_SCHEDULED", "error=" + e.getClass().getSimpleName());
            // Failures are capped at 5. Delays run 60, 120, 240 and 480 seconds; the fifth would
            // be 960 seconds, cut to INTERVAL (900 s).
            int failures = Math.min(5, prefs.getInt("failures", 0) + 1);
            long delay = Math.min(INTERVAL, 60_000L << (failures - 1));
            prefs.edit().putString("state", "Waiting to retry (connection, sign-in, or server unavailable)").putInt("failures", failures)
                    .putLong("nextAttempt", System.currentTimeMillis() + delay).apply();
        }
    }
    public static String describeStatus() {
        MyApp app = MyApp.getInstance();
        if (app == null) {
            return "Automatic log upload: starting";
        }
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long lastSuccess = prefs.getLong("lastSuccess", 0L);
        // Until a run has written a state, the default text is shown; an unset lastSuccess reads
        // as "none yet".
        return "Automatic log upload: " + prefs.getString("state", "Waiting for device registration / first attempt")
                + "\nLast confirmed upload from this device: " + (lastSuccess == 0 ? "none yet" : new Date(lastSuccess));
    }
    private static String hash(String raw) throws Exception {
        // Gives 64 lowercase hex characters, with each byte masked to 0 to 255 so negative bytes
        // format correctly.
        byte[] bytes = MessageDigest.getInstance("SHA-256").digest(raw.getBytes(StandardCharsets.UTF_8));
        StringBuilder out=new StringBuilder(); for (byte b:bytes) out.append(String.format(Locale.US,"%02x",b&255)); return out.toString();
    }
}
