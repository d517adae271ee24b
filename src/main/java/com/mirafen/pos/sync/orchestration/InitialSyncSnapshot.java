/*
 * Plain mutable holder filled from stored run and task rows and handed to progress listeners and
 * callers; null counts arrive as 0 and tasks follow the order of the stored tasks.
 */
package com.mirafen.pos.sync.orchestration;

import java.util.ArrayList;
import java.util.List;

public class InitialSyncSnapshot {
    public String runId;
    public String status;
    public int totalTasks;
    public int completedTasks;
    public String errorMessage;
    public final List<Task> tasks = new ArrayList<>();

    /**
     * Only the run-level status decides the result; the individual task statuses are not checked.
     */
    public boolean isSuccessful() {
        return "SUCCEEDED".equals(status);
    }

    public static class Task {
        public String taskKey;
        public String status;
        public int attemptCount;
        public String startedAt;
        public String completedAt;
        public String sourceStamp;
        public Integer recordCount;
        public String errorMessage;
    }
}
