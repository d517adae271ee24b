/*
 * Fetches a module snapshot from the host at hostIp:port, or posts sync progress to it, through
 * LocalApiClient.sync. Each call runs through ApiCallExecutor.execute with a fixed failure
 * message, and errors reach the caller through the declared Exception.
 */
package com.mirafen.pos.sync.local;

import com.mirafen.pos.network.ApiCallExecutor;
import com.mirafen.pos.network.LocalApiClient;

public class LocalSyncRepository {

    public LocalSyncSnapshotResponse getSnapshot(
            final String hostIp,
            final int port,
            final String deviceId,
            final String module
    ) throws Exception {
        // The module name goes into the failure message, so callers can tell which snapshot
        // failed.
        return ApiCallExecutor.execute(
                LocalApiClient.sync(hostIp, port).getSnapshot(module, deviceId),
                "BoxApp " + module + " snapshot failed"
        );
    }

    public SecondarySyncProgressResponse reportProgress(
            final String hostIp,
            final int port,
            final SecondarySyncProgressRequest request
    ) throws Exception {
        return ApiCallExecutor.execute(
                LocalApiClient.sync(hostIp, port).reportProgress(request),
                "BoxApp secondary sync acknowledgement failed"
        );
    }
}
