/*
 * Talks to a main BoxApp POS whose address is given on every call instead of being stored. Each
 * method gets a service from LocalApiClient for that IP and port. It then hands the resulting Call
 * to ApiCallExecutor.execute with a failure message for that operation. The class holds no fields,
 * so one instance can serve any number of main POS addresses.
 */
package com.mirafen.pos.activation.repository;

import com.mirafen.pos.activation.api.LocalActivationApiService;
import com.mirafen.pos.activation.dto.HeartbeatResponse;
import com.mirafen.pos.activation.dto.LocalActivationStatusResponse;
import com.mirafen.pos.activation.dto.RegisterDeviceResponse;
import com.mirafen.pos.activation.dto.SecondaryDeviceStatusResponse;
import com.mirafen.pos.activation.dto.SecondaryHeartbeatRequest;
import com.mirafen.pos.activation.dto.SecondaryRegistrationRequest;
import com.mirafen.pos.network.ApiCallExecutor;
import com.mirafen.pos.network.LocalApiClient;

public class LocalActivationRepository {

    /**
     * Called afresh for each request, so the IP and port passed in always decide which host is
     * contacted.
     */
    private LocalActivationApiService api(String mainBoxAppIp, int mainBoxAppPort) {
        return LocalApiClient.activation(mainBoxAppIp, mainBoxAppPort);
    }

    public LocalActivationStatusResponse checkActivationStatus(String mainBoxAppIp, int mainBoxAppPort) throws Exception {
        return ApiCallExecutor.execute(
            api(mainBoxAppIp, mainBoxAppPort).checkActivationStatus(),
            "Activation status check failed"
        );
    }

    /**
     * The deviceId is sent as a query parameter of the status request.
     */
    public SecondaryDeviceStatusResponse checkSecondaryDeviceStatus(String mainBoxAppIp, int mainBoxAppPort, String deviceId) throws Exception {
        return ApiCallExecutor.execute(
            api(mainBoxAppIp, mainBoxAppPort).checkSecondaryDeviceStatus(deviceId),
            "Secondary device status check failed"
        );
    }

    public HeartbeatResponse heartbeatSecondaryDevice(String mainBoxAppIp, int mainBoxAppPort, SecondaryHeartbeatRequest request) throws Exception {
        return ApiCallExecutor.execute(
            api(mainBoxAppIp, mainBoxAppPort).heartbeatSecondaryDevice(request),
            "Secondary device heartbeat failed"
        );
    }

    /**
     * Returns the same RegisterDeviceResponse type as enterprise registration, so device(),
     * token() and syncRunId() read its payload the same way.
     */
    public RegisterDeviceResponse registerSecondaryDevice(String mainBoxAppIp, int mainBoxAppPort, SecondaryRegistrationRequest request) throws Exception {
        return ApiCallExecutor.execute(
            api(mainBoxAppIp, mainBoxAppPort).registerSecondaryDevice(request),
            "Secondary device registration failed"
        );
    }
}
