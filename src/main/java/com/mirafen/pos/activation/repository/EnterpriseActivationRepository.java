/*
 * Wraps the enterprise activation API. Each method passes the Retrofit Call to
 * ApiCallExecutor.execute with a message naming the operation and returns its result, so failures
 * surface as whatever that executor throws. The public constructor takes the service from
 * EnterpriseApiClient. The package-private one accepts any implementation of the interface.
 */
package com.mirafen.pos.activation.repository;

import com.mirafen.pos.activation.api.EnterpriseActivationApiService;
import com.mirafen.pos.activation.dto.DevicesResponse;
import com.mirafen.pos.activation.dto.HeartbeatResponse;
import com.mirafen.pos.activation.dto.LoginBoxAppRequest;
import com.mirafen.pos.activation.dto.LoginBoxAppResponse;
import com.mirafen.pos.activation.dto.RegisterDeviceRequest;
import com.mirafen.pos.activation.dto.RegisterDeviceResponse;
import com.mirafen.pos.network.ApiCallExecutor;
import com.mirafen.pos.network.EnterpriseApiClient;

public class EnterpriseActivationRepository {
    private final EnterpriseActivationApiService api;

    public EnterpriseActivationRepository() {
        this(EnterpriseApiClient.activation());
    }

    /**
     * Package-private, so code in the same package can supply its own service implementation.
     */
    EnterpriseActivationRepository(EnterpriseActivationApiService api) {
        this.api = api;
    }

    public RegisterDeviceResponse registerDevice(RegisterDeviceRequest request) throws Exception {
        return ApiCallExecutor.execute(api.registerDevice(request), "Register device failed");
    }

    public LoginBoxAppResponse loginBoxApp(LoginBoxAppRequest request) throws Exception {
        return ApiCallExecutor.execute(api.loginBoxApp(request), "BoxApp login failed");
    }

    public DevicesResponse getDevices(String token) throws Exception {
        return ApiCallExecutor.execute(api.getDevices(token), "Get devices failed");
    }

    /**
     * The token and deviceId pass through unchanged to the header and the query parameter.
     */
    public HeartbeatResponse heartbeat(String token, String deviceId) throws Exception {
        return ApiCallExecutor.execute(api.heartbeat(token, deviceId), "Heartbeat failed");
    }
}
