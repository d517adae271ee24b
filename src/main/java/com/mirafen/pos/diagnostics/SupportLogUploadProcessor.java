package com.mirafen.pos.diagnostics;

import java.io.IOException;
import java.io.InputStream;

/** Drains queued daily support logs using a caller-supplied transport. */
public final class SupportLogUploadProcessor {
    public interface Receipts {
        String get(String date);
        void save(String date, String content) throws IOException;
    }

    public interface Transport {
        void upload(String date, long length, InputStream gzip) throws IOException;
    }

    private final DiagnosticStore store;
    private final Receipts receipts;
    private final Transport transport;

    public SupportLogUploadProcessor(DiagnosticStore store, Receipts receipts, Transport transport) {
        this.store = store;
        this.receipts = receipts;
        this.transport = transport;
    }

    /**
     * Uploads at most 4 files per call and returns how many were uploaded.
     */
    public int drain() throws IOException {
        int uploaded = 0;
        for (DiagnosticStore.UploadFile file : store.uploadFiles()) {
            // A receipt matching the current fingerprint skips the date; a changed fingerprint
            // uploads the same date again.
            if (file.length == 0 || file.eligibleLength == 0
                    || file.fingerprint().equals(receipts.get(file.date))) {
                // Skip empty files and files already uploaded with the same fingerprint.
                continue;
            }
            try (DiagnosticStore.UploadSnapshot snapshot = store.openUpload(file.date)) {
                transport.upload(snapshot.file.date, snapshot.file.length, snapshot.input);
                // The receipt is saved only after the transport returns; an exception from either
                // ends the whole drain.
                receipts.save(snapshot.file.date, snapshot.file.fingerprint());
                uploaded++;
            }
            // Only successful uploads count toward the cap of 4; skipped files do not.
            if (uploaded == 4) break;
        }
        return uploaded;
    }
}
