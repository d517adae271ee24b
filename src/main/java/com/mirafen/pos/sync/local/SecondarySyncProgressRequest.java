/*
 * Body that a secondary device posts to report the outcome of syncing one module within a given
 * run.
 */
package com.mirafen.pos.sync.local;

public class SecondarySyncProgressRequest {

    public String deviceId;
    public String syncRunId;
    public String dataModule;
    public Long version;
    public String stamp;
    public String syncStatus;
    public String appliedAt;
    public String errorMessage;
}
