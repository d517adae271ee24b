/*
 * Plain records tracking sync progress at three levels: a whole run, each task in a run, and each
 * data module's latest state.
 */
package com.mirafen.pos.sync.persistence.entity;

public final class SyncControlEntities {
    private SyncControlEntities() {
    }

    public static class SyncRunEntity {
        public String runId;
        public String deviceId;
        public String syncType;
        public String status;
        public Integer totalTasks;
        public Integer completedTasks;
        public String startedAt;
        public String completedAt;
        public String errorMessage;
    }

    /**
     * Linked to a run only through runId, matched by value; status is free text, and displayOrder
     * is kept apart from taskKey for ordering.
     */
    public static class SyncTaskStateEntity {
        public String taskKey;
        public String runId;
        public String status;
        public Integer attemptCount;
        public Integer recordCount;
        public String startedAt;
        public String completedAt;
        public String errorMessage;
        public String sourceStamp;
        public Integer displayOrder;
    }

    /**
     * Keyed by dataModule name; lastRunId refers back to a run only by value.
     */
    public static class SyncModuleStateEntity {
        public String dataModule;
        public String stamp;
        public String status;
        public Long version;
        public String lastAttemptAt;
        public String lastCompletedAt;
        public String lastRunId;
        public Integer recordCount;
        public String lastError;
    }
}
