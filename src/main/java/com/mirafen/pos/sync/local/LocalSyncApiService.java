package com.mirafen.pos.sync.local;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** Client for the BoxApp local sync API: per-module snapshots and progress reports. */
public interface LocalSyncApiService {

    @POST("sync/device/progress")
    Call<SecondarySyncProgressResponse> reportProgress(@Body SecondarySyncProgressRequest request);

    /**
     * The module name goes in the path, and deviceId is passed as a query parameter.
     */
    @GET("sync/snapshot/{module}")
    Call<LocalSyncSnapshotResponse> getSnapshot(@Path("module") String module, @Query("deviceId") String deviceId);
}
