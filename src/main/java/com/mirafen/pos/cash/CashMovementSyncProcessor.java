/*
 * Uploads a store's due cash movements one at a time through the injected Remote, in the order the
 * DAO returns them, and writes each outcome back to its row using the injected clock.
 */
package com.mirafen.pos.cash;

import com.google.gson.JsonObject;

import java.util.function.LongSupplier;

public final class CashMovementSyncProcessor {
    public interface Remote { CashMovementUpload.Result upload(String token, JsonObject payload) throws Exception; }
    private final CashMovementDao dao; private final Remote remote; private final LongSupplier clock;
    public CashMovementSyncProcessor(CashMovementDao dao, Remote remote, LongSupplier clock) { this.dao = dao; this.remote = remote; this.clock = clock; }

    public void drain(String storeCode, String token) {
        if (storeCode == null || storeCode.trim().isEmpty() || token == null || token.trim().isEmpty()) return;
        for (CashMovementEntity row : dao.due(storeCode, clock.getAsLong())) {
            if (Thread.currentThread().isInterrupted()) return;
            JsonObject payload;
            try { payload = CashMovementUpload.payload(row); }
            catch (RuntimeException ignored) { dao.recordResult(row.movementId, "REJECTED", 0, "LOCAL_INVALID_RECORD", null); continue; }
            CashMovementUpload.Result result;
            try { result = remote.upload(token.trim(), payload); }
            catch (Exception ignored) { result = new CashMovementUpload.Result(CashMovementUpload.Outcome.RETRY, "CONNECTION_UNCONFIRMED"); }
            long now = clock.getAsLong();
            if (result.outcome == CashMovementUpload.Outcome.ACCEPTED)
                dao.recordResult(row.movementId, "UPLOADED", 0, null, now);
            else if (result.outcome == CashMovementUpload.Outcome.REJECTED)
                dao.recordResult(row.movementId, "REJECTED", 0, result.code, null);
            else {
                // A RETRY or AUTH result ends the whole drain, so later rows wait for the next
                // drain instead of overtaking this one; with attemptCount 2 the row becomes due
                // again 120 seconds later.
                dao.recordResult(row.movementId, "PENDING", now + CashMovementUpload.retryDelay(row.attemptCount), result.code, null);
                return;
            }
        }
    }
}
