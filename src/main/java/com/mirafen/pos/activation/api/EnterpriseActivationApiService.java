/*
 * Retrofit interface for the enterprise server's device activation calls: register a device with a
 * code, log in for a token, list devices and send a heartbeat. Retrofit builds the implementation.
 * Each method returns a Call that runs only when the caller executes it.
 */
package com.mirafen.pos.activation.api;

import com.mirafen.pos.activation.dto.DevicesResponse;
import com.mirafen.pos.activation.dto.HeartbeatResponse;
import com.mirafen.pos.activation.dto.LoginBoxAppRequest;
import com.mirafen.pos.activation.dto.LoginBoxAppResponse;
import com.mirafen.pos.activation.dto.RegisterDeviceRequest;
import com.mirafen.pos.activation.dto.RegisterDeviceResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface EnterpriseActivationApiService {
    @POST("enterprise/service/boxapp/auth/register/device")
    Call<RegisterDeviceResponse> registerDevice(@Body RegisterDeviceRequest request);

    @POST("enterprise/service/boxapp/auth/login")
    Call<LoginBoxAppResponse> loginBoxApp(@Body LoginBoxAppRequest request);

    /**
     * The token travels in a request header named "token", not in the body.
     */
    @GET("enterprise/service/boxapp/auth/devices")
    Call<DevicesResponse> getDevices(@Header("token") String token);

    /**
     * The heartbeat combines the token header with the device identifier as a query parameter.
     */
    @POST("enterprise/service/boxapp/sync/heartbeat")
    Call<HeartbeatResponse> heartbeat(
            @Header("token") String token,
            @Query("deviceId") String deviceId
    );
}
