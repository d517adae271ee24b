/*
 * Holds the run id, module version and completion time that persistModule copies onto each
 * module-state row.
 */
package com.mirafen.pos.sync.persistence;

public class SyncWriteMetadata {
    public final String runId;
    public final Long version;
    public final String completedAt;

    public SyncWriteMetadata(String runId, Long version, String completedAt) {
        this.runId = runId;
        this.version = version;
        this.completedAt = completedAt;
    }
}
