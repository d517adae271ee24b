/*
 * Result of recording progress: how many initial-sync modules succeeded in the run, out of how
 * many in total.
 */
package com.mirafen.pos.sync.local;

import com.mirafen.pos.network.ApiResponse;

public class SecondarySyncProgressResponse extends ApiResponse {

    public String deviceId;
    public Integer completedModules;
    public Integer totalModules;
    public Boolean initialSyncComplete;
}
