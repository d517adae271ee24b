/*
 * Retrofit interface for calls to the main BoxApp POS on the local network: read its activation
 * status, check or register a secondary device, and send a secondary heartbeat. The paths are
 * relative, so the base URL given when the service is built decides which host answers.
 */
package com.mirafen.pos.activation.api;

import com.mirafen.pos.activation.dto.HeartbeatResponse;
import com.mirafen.pos.activation.dto.LocalActivationStatusResponse;
import com.mirafen.pos.activation.dto.RegisterDeviceResponse;
import com.mirafen.pos.activation.dto.SecondaryDeviceStatusResponse;
import com.mirafen.pos.activation.dto.SecondaryHeartbeatRequest;
import com.mirafen.pos.activation.dto.SecondaryRegistrationRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LocalActivationApiService {

    @GET("activation/status")
    Call<LocalActivationStatusResponse> checkActivationStatus();

    /**
     * The device identifier goes in the query string; registration and heartbeat send it in a JSON
     * body instead.
     */
    @GET("activation/device/status")
    Call<SecondaryDeviceStatusResponse> checkSecondaryDeviceStatus(@Query("deviceId") String deviceId);

    @POST("activation/pos/register")
    Call<RegisterDeviceResponse> registerSecondaryDevice(@Body SecondaryRegistrationRequest request);

    @POST("activation/device/heartbeat")
    Call<HeartbeatResponse> heartbeatSecondaryDevice(@Body SecondaryHeartbeatRequest request);
}
