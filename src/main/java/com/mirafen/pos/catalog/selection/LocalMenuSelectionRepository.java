/*
 * Builds a Retrofit call for the given host and port and hands it to ApiCallExecutor, together
 * with the message to use if the call fails.
 */
package com.mirafen.pos.catalog.selection;

import com.mirafen.pos.network.ApiCallExecutor;
import com.mirafen.pos.network.LocalApiClient;

import retrofit2.Call;

/** Fetches the BoxApp's menu selection over the local HTTP API. */
public class LocalMenuSelectionRepository {

    public MenuSelectionResponse getSelection(String hostIp, int port, String deviceId) throws Exception {
        // The host and port are passed on every call rather than kept in this class.
        Call<MenuSelectionResponse> call = LocalApiClient.menuSelection(hostIp, port).getSelection(deviceId);
        return ApiCallExecutor.execute(call, "BoxApp menu selection reconciliation failed");
    }
}
