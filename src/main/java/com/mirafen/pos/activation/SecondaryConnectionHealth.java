/*
 * Counts failed probes, at most one per 10-second interval and capped at three, and reports
 * offline once three are counted; a success resets the count.
 */
package com.mirafen.pos.activation;

public final class SecondaryConnectionHealth {
    public static final long PROBE_INTERVAL_MS = 10_000L;
    private int failures;
    private long lastFailureAt = -1L;

    public SecondaryConnectionHealth(boolean previouslyOffline) {
        failures = previouslyOffline ? 3 : 0;
    }

    public boolean failed(long elapsedRealtime) {
        if (lastFailureAt < 0 || elapsedRealtime - lastFailureAt >= PROBE_INTERVAL_MS) {
            failures = Math.min(3, failures + 1);
            lastFailureAt = elapsedRealtime;
        }
        return failures >= 3;
    }

    public void succeeded() {
        failures = 0;
        lastFailureAt = -1L;
    }

    public int failureCount() {
        return failures;
    }
}
