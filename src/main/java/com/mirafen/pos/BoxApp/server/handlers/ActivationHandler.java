/*
 * Serves the activation routes of the box's local HTTP server, where the box acting as the main
 * BoxApp reports its own activation and license state and manages secondary POS devices. `handle`
 * matches URI and method, then hands off to a static helper. Each secondary-device call first
 * checks through `isMainBoxAppActivated` that a fresh `ActivationStateStore` shows an activated
 * main role with store code and enterprise token. It then calls Enterprise through
 * `EnterpriseActivationRepository` and, in some cases, updates `DeviceSnapshotCache` for the
 * store. Results and errors are written as JSON, and failures to reach Enterprise are reported as
 * errors rather than as approvals.
 */
package com.mirafen.pos.BoxApp.server.handlers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mirafen.pos.BoxApp.helpers.DeviceSnapshotCache;
import com.mirafen.pos.BoxApp.server.RouteHandler;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.activation.ActivationDeviceStateMapper;
import com.mirafen.pos.activation.DeviceNameRules;
import com.mirafen.pos.activation.HeartbeatFailures;
import com.mirafen.pos.activation.LicenseState;
import com.mirafen.pos.activation.LocalProtocol;
import com.mirafen.pos.activation.SecondaryDeviceSnapshotResolver;
import com.mirafen.pos.activation.dto.DeviceDto;
import com.mirafen.pos.activation.dto.DevicesResponse;
import com.mirafen.pos.activation.dto.HeartbeatResponse;
import com.mirafen.pos.activation.dto.LocalActivationStatusResponse;
import com.mirafen.pos.activation.dto.RegisterDeviceRequest;
import com.mirafen.pos.activation.dto.RegisterDeviceResponse;
import com.mirafen.pos.activation.dto.SecondaryDeviceStatusResponse;
import com.mirafen.pos.activation.dto.SecondaryHeartbeatRequest;
import com.mirafen.pos.activation.dto.SecondaryRegistrationRequest;
import com.mirafen.pos.activation.repository.EnterpriseActivationRepository;
import com.mirafen.pos.bridge.ActivationStateStore;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.mqtt.BoxAPPMqttManager;
import com.mirafen.pos.mqtt.SharedLocalMqttClient;
import com.mirafen.pos.network.ApiException;
import com.mirafen.pos.network.ApiResponse;
import com.mirafen.pos.sync.dto.StoreProfileResponse;
import com.mirafen.pos.sync.persistence.SyncStorageRepository;
import com.mirafen.pos.sync.persistence.entity.StoreProfileEntity;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ActivationHandler implements RouteHandler {
    private static final String TAG = "ActivationHandler";
    /**
     * Role string the state store must hold for this box to answer as the main POS; it is also
     * echoed as `role` in the status response.
     */
    private static final String ROLE_MAIN_BOXAPP_POS = "MAIN_BOXAPP_POS";
    /**
     * Role reported back to every secondary in `secondaryStatus` replies, whether or not the
     * device is allowed.
     */
    private static final String ROLE_SECONDARY_POS = "SECONDARY_POS";
    /**
     * Shared Gson instance used for both request parsing and response serialisation.
     */
    private static final Gson GSON = new Gson();

    /**
     * Dispatches on exact URI equality plus HTTP method, so a known path called with the wrong
     * method, or with a trailing slash, falls through to the plain-text 404.
     */
    @Override
    public Response handle(IHTTPSession session) {
        String uri = session.getUri();
        Method method = session.getMethod();
        if ("/activation/status".equals(uri) && Method.GET.equals(method)) {
            return jsonResponse(Response.Status.OK, buildStatusResponse());
        }
        if ("/activation/license".equals(uri) && Method.GET.equals(method)) {
            return licenseResponse(stateStore());
        }
        if ("/activation/enterprise-status".equals(uri) && Method.GET.equals(method)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", 200);
            m.put("connected", BoxAPPMqttManager.isEnterpriseConnected());
            // Reports only whether the Enterprise MQTT link is up; no activation check is made, so
            // an unactivated box still answers 200.
            return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json", new Gson().toJson(m));
        }
        if ("/activation/license/refresh".equals(uri) && Method.POST.equals(method)) {
            return refreshLicense();
        }
        if ("/activation/device/status".equals(uri) && Method.GET.equals(method)) {
            // The device id comes from the query or form parameters, not from a header; a missing
            // parameter reaches the helper as null and yields a 400 once the box is activated.
            return checkSecondaryDeviceStatus(session.getParms().get("deviceId"));
        }
        if ("/activation/device/heartbeat".equals(uri) && Method.POST.equals(method)) {
            // The helper catches its own Enterprise errors, so this catch mainly handles body
            // parsing failures such as invalid JSON, which come back as HTTP 500 with code 500.
            try {
                SecondaryHeartbeatRequest request = parseBody(session, SecondaryHeartbeatRequest.class);
                return heartbeatSecondaryDevice(request);
            } catch (Exception e) {
                DiagnosticLog.event("API_HANDLER_FAILURE", "BOXAPP_POS_API_SERVER", "ActivationHandler", e);
                return jsonResponse(Response.Status.INTERNAL_ERROR, errorResponse(500, "secondary heartbeat failed: " + e.getMessage()));
            }
        }
        if ("/activation/pos/register".equals(uri) && Method.POST.equals(method)) {
            try {
                SecondaryRegistrationRequest request = parseBody(session, SecondaryRegistrationRequest.class);
                return registerSecondaryDeviceWithEnterprise(request);
            } catch (Exception e) {
                DiagnosticLog.event("API_HANDLER_FAILURE", "BOXAPP_POS_API_SERVER", "ActivationHandler", e);
                return jsonResponse(Response.Status.INTERNAL_ERROR, errorResponse(500, "secondary activation failed: " + e.getMessage()));
            }
        }
        // Any unmatched route returns a plain-text 404 rather than the JSON error shape used
        // elsewhere.
        return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "404 Not Found");
    }

    /** Returns the current license state. */
    private static Response licenseResponse(ActivationStateStore stateStore) {
        // Reads the license state once and copies its status name, end date, remaining days, grace
        // days and read-only flag into a flat JSON object, always with HTTP 200.
        LicenseState ls = stateStore.currentLicenseState();
        JsonObject out = new JsonObject();
        out.addProperty("code", 200);
        out.addProperty("status", ls.status.name());
        out.addProperty("endDate", ls.endDate);
        out.addProperty("daysRemaining", ls.daysRemaining);
        out.addProperty("graceDaysRemaining", ls.graceDaysRemaining);
        out.addProperty("readOnly", ls.readOnly);
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json", out.toString());
    }

    /** On-demand license re-check against Enterprise. */
    private static Response refreshLicense() {
        ActivationStateStore stateStore = stateStore();
        // Only an activated main box may re-check its license; other boxes get HTTP 403 with body
        // code 40001.
        if (!isMainBoxAppActivated(stateStore)) {
            return jsonResponse(Response.Status.FORBIDDEN, errorResponse(40001, "this device is not an activated main BoxApp"));
        }
        try {
            EnterpriseActivationRepository repository = new EnterpriseActivationRepository();
            DevicesResponse devices = repository.getDevices(stateStore.getEnterpriseToken());
            // Looks up this box's own device id in the Enterprise device list so its end date and
            // grace days can be stored locally.
            DeviceDto d = devices.findDevice(stateStore.getOrCreateDeviceId());
            // An absent or inactive device entry leaves the stored license window as it was; only
            // an active entry updates it, together with the list's stamp.
            if (d != null && !ActivationDeviceStateMapper.isInactive(d.status)) {
                stateStore.updateLicenseWindow(d.endDate, d.graceDays, devices.stamp);
            }
        } catch (Exception e) {
            // A failed Enterprise call is only logged; the reply still carries the previously
            // stored license state.
            Log.w(TAG, "License re-check failed: " + e.getMessage());
        }
        return licenseResponse(stateStore); // reply with the (possibly refreshed) state
    }

    /**
     * Builds the discovery reply that secondaries read; every activation-dependent field is null,
     * 0 or "UNKNOWN" unless the main-role check passes.
     */
    private static LocalActivationStatusResponse buildStatusResponse() {
        ActivationStateStore stateStore = stateStore();
        boolean activated = isMainBoxAppActivated(stateStore);
        LocalActivationStatusResponse response = new LocalActivationStatusResponse();
        response.code = 200;
        response.msg = "success";
        response.activated = activated;
        response.role = activated ? ROLE_MAIN_BOXAPP_POS : null;
        // Numeric mirror of `activated`, 1 when activated and 0 otherwise.
        response.boxAppEnabled = activated ? 1 : 0;
        // Store code is trimmed and lower-cased, the same form used as the snapshot cache key.
        response.storeCode = activated ? normalizedStoreCode(stateStore.getStoreCode()) : null;
        response.boxAppIp = localIpAddress();
        // Fixed port advertised alongside the detected local IPv4 address.
        response.boxAppPort = 9999;
        // Local license protocol fields
        response.licenseStatus = activated ? stateStore.currentLicenseState().status.name() : "UNKNOWN";
        response.protocolVersion = LocalProtocol.VERSION;
        response.appVersion = "0.0.6";
        if (activated) {
            response.storeName = hostStoreName(stateStore);
            response.deviceName = stateStore.getDeviceName();
        }
        return response;
    }

    /** Store name to show secondaries: the store profile the host synced, else the activation store name. */
    private static String hostStoreName(ActivationStateStore stateStore) {
        try {
            // Prefers `name1` from the synced store profile; a null entity, a null profile or a
            // blank name falls back to the store name held by the state store.
            StoreProfileEntity entity = MyApp.getInstance().getBoxAppDatabase().syncDataDao().getStoreProfile();
            StoreProfileResponse.StoreProfileDto profile = entity == null ? null : entity.profile();
            if (profile != null && !isBlank(profile.name1)) {
                return profile.name1;
            }
        } catch (RuntimeException ignored) {
            // fall through to the activation store name
        }
        return stateStore.getStoreName();
    }

    /**
     * Registers a secondary with Enterprise on its behalf. The checks run in order: main role,
     * store code, device id, protocol, then name. After that the name must be free in the store
     * and registration must succeed or be recovered. Local sync state is reset and the snapshot
     * cache refreshed before replying.
     */
    private static Response registerSecondaryDeviceWithEnterprise(SecondaryRegistrationRequest request) {
        ActivationStateStore stateStore = stateStore();
        if (!isMainBoxAppActivated(stateStore)) {
            return jsonResponse(Response.Status.FORBIDDEN, errorResponse(40001, "this device is not an activated main BoxApp"));
        }

        String storeCode = normalizedStoreCode(stateStore.getStoreCode());
        // The raw store code was checked by `isMainBoxAppActivated`, so this branch is reached
        // only if normalising still leaves it blank.
        if (isBlank(storeCode)) {
            return jsonResponse(Response.Status.BAD_REQUEST, errorResponse(40001, "main BoxApp store code is missing"));
        }
        if (request == null || isBlank(request.deviceId)) {
            return jsonResponse(Response.Status.BAD_REQUEST, errorResponse(400, "deviceId is required"));
        }
        // Refuse secondaries with an incompatible local protocol.
        if (!LocalProtocol.isCompatible(request.protocolVersion)) {
            // The body code 426 is paired with HTTP 400, not with HTTP status 426.
            return jsonResponse(Response.Status.BAD_REQUEST,
                    errorResponse(426, "PROTOCOL_INCOMPATIBLE: secondary protocol " + request.protocolVersion
                            + ", main protocol 1"));
        }

        // A non-null result is the validation message, returned verbatim with body code 400;
        // passing `true` makes the name mandatory.
        String nameError = DeviceNameRules.validate(request.deviceName, /*required=*/ true);
        if (nameError != null) {
            return jsonResponse(Response.Status.BAD_REQUEST, errorResponse(400, nameError));
        }
        // Trimmed only after validation passed, so the duplicate check and the Enterprise request
        // both see the trimmed name; for example " Till 2 " becomes "Till 2".
        request.deviceName = request.deviceName.trim();

        try {
            EnterpriseActivationRepository repository = new EnterpriseActivationRepository();
            // Reject names already used by another device in this store.
            DevicesResponse deviceList = repository.getDevices(stateStore.getEnterpriseToken());
            // The requesting device id is passed so a device re-registering under its own current
            // name is not treated as a conflict.
            if (DeviceNameRules.isTakenByOtherDevice(deviceList.data, request.deviceId, request.deviceName)) {
                return jsonResponse(Response.Status.CONFLICT,
                        errorResponse(409, "DEVICE_NAME_TAKEN: device name is already used in this store"));
            }
            RegisterDeviceResponse response;
            try {
                // The final argument is sent as false for every secondary registration made here.
                RegisterDeviceRequest registerRequest = new RegisterDeviceRequest(
                        storeCode,
                        request.deviceId,
                        request.deviceName,
                        false
                );
                response = repository.registerDevice(registerRequest);
            } catch (ApiException e) {
                // On 40005, recover when a fresh lookup already lists this device as active.
                if (e.getApiCode() != null && e.getApiCode() == 40005) {
                    // Re-fetches the device list instead of using `deviceList`, so the decision
                    // rests on state read after the failed registration.
                    DevicesResponse latest = repository.getDevices(stateStore.getEnterpriseToken());
                    DeviceDto existing = latest.findDevice(request.deviceId);
                    if (existing != null && !ActivationDeviceStateMapper.isInactive(existing.status)) {
                        response = recoveredRegistration(existing, latest.stamp);
                    } else {
                        // Any other outcome of the 40005 path, or any other API code, rethrows to
                        // the outer catch, which turns it into HTTP 500.
                        throw e;
                    }
                } else {
                    throw e;
                }
            }
            // Both a normal and a recovered response must carry a device; otherwise the outer
            // catch reports a failure instead of a half-approved registration.
            DeviceDto device = response.device();
            if (device == null) {
                throw new IllegalStateException("Enterprise response missing registered device");
            }
            // Reset the local sync state for the registered device under a fresh sync run id.
            String syncRunId = UUID.randomUUID().toString();
            new SyncStorageRepository(MyApp.getInstance().getBoxAppDatabase())
                    .resetRegisteredDeviceSync(device, syncRunId);
            // Ensures `data` exists so `syncRunId` can be attached even if Enterprise returned the
            // device without a data wrapper.
            if (response.data == null) {
                response.data = new RegisterDeviceResponse.RegistrationData();
                response.data.device = device;
            }
            response.data.syncRunId = syncRunId;
            // Cache refresh failures are logged inside the helper and do not affect the success
            // reply.
            refreshDeviceSnapshotCache(repository, stateStore.getEnterpriseToken(), storeCode,
                    "secondary registration");
            return jsonResponse(Response.Status.OK, response);
        } catch (Exception e) {
            // Catches Enterprise, database and state errors alike and folds their message into a
            // 500 body.
            DiagnosticLog.event("API_HANDLER_FAILURE", "BOXAPP_POS_API_SERVER", "ActivationHandler", e);
            // Fail closed: if Enterprise cannot confirm this device, do not return
            // an approved local registration.
            return jsonResponse(Response.Status.INTERNAL_ERROR, errorResponse(500, "Enterprise secondary registration failed: " + e.getMessage()));
        }
    }

    @SuppressWarnings("unused")
    private static DevicesResponse loadCachedOrFetchDevices(
            EnterpriseActivationRepository repository,
            String enterpriseToken,
            String storeCode) throws Exception {
        DevicesResponse cached = DeviceSnapshotCache.load(storeCode);
        if (cached != null) {
            return cached;
        }
        DevicesResponse fetched = repository.getDevices(enterpriseToken);
        DeviceSnapshotCache.save(fetched, storeCode);
        Log.i(TAG, "Device snapshot cache was empty; fetched Enterprise devices");
        return fetched;
    }

    /**
     * Builds a success response from a device already listed as active, so the 40005 recovery path
     * continues exactly like a fresh registration; the stamp comes from the device list.
     */
    private static RegisterDeviceResponse recoveredRegistration(
            DeviceDto device, String stamp) {
        RegisterDeviceResponse response = new RegisterDeviceResponse();
        response.code = 200;
        response.msg = "success";
        response.stamp = stamp;
        response.data = new RegisterDeviceResponse.RegistrationData();
        response.data.device = device;
        return response;
    }

    /**
     * Re-fetches the full device list and stores it under the normalised store code; any failure
     * is logged and swallowed, so callers never fail because of the cache.
     */
    private static void refreshDeviceSnapshotCache(
            EnterpriseActivationRepository repository,
            String enterpriseToken,
            String storeCode,
            String reason) {
        try {
            DeviceSnapshotCache.save(repository.getDevices(enterpriseToken), storeCode);
            Log.i(TAG, "Refreshed device snapshot cache after " + reason);
        } catch (Exception e) {
            DiagnosticLog.event("API_HANDLER_FAILURE",
                    "BOXAPP_POS_API_SERVER", "ActivationHandler", e);
            Log.w(TAG, "Device snapshot cache refresh failed after " + reason + ": " + e.getMessage());
        }
    }

    /**
     * Answers whether a secondary may operate. An unactivated main box answers HTTP 200 with
     * `allowed=false` and status "boxapp_unavailable", not an error. The device id is checked only
     * after that.
     */
    private static Response checkSecondaryDeviceStatus(String headerDeviceId) {
        ActivationStateStore stateStore = stateStore();
        if (!isMainBoxAppActivated(stateStore)) {
            return jsonResponse(Response.Status.OK, secondaryStatus(false, headerDeviceId, "boxapp_unavailable", "this device is not an activated main BoxApp", null));
        }
        if (isBlank(headerDeviceId)) {
            return jsonResponse(Response.Status.BAD_REQUEST, errorResponse(400, "deviceId is required"));
        }

        try {
            String storeCode = normalizedStoreCode(stateStore.getStoreCode());
            EnterpriseActivationRepository repository = new EnterpriseActivationRepository();
            // The resolver is handed a live fetch and a store-keyed cache; when `offline` is set,
            // the devices came from the cache instead of Enterprise.
            SecondaryDeviceSnapshotResolver.Result resolved =
                    SecondaryDeviceSnapshotResolver.resolve(
                            () -> repository.getDevices(stateStore.getEnterpriseToken()),
                            new SecondaryDeviceSnapshotResolver.Cache() {
                                @Override
                                public DevicesResponse load() {
                                    return DeviceSnapshotCache.load(storeCode);
                                }

                                @Override
                                public void save(DevicesResponse devices) {
                                    DeviceSnapshotCache.save(devices, storeCode);
                                }
                            });
            DevicesResponse devices = resolved.devices;
            if (resolved.offline) {
                // In offline mode the answer reflects the last snapshot, so a device removed since
                // then may still be reported as allowed.
                Log.w(TAG, "Enterprise unavailable; checking secondary binding against last verified snapshot");
            }
            DeviceDto device = devices.findDevice(headerDeviceId);
            // A device missing from the list is reported as "unbound" with HTTP 200, since the
            // status itself is the answer.
            if (device == null) {
                return jsonResponse(Response.Status.OK, secondaryStatus(false, headerDeviceId, "unbound", "device was not returned by Enterprise", null));
            }
            if (ActivationDeviceStateMapper.isInactive(device.status)) {
                // The device's own status is passed through when present, else "unbound" is used;
                // the device record is included for the caller.
                return jsonResponse(Response.Status.OK, secondaryStatus(false, headerDeviceId, ActivationDeviceStateMapper.firstNonBlank(device.status, "unbound"), "device is not active in Enterprise", device));
            }
            // Active path: status defaults to "active" when Enterprise left it blank, and the full
            // device record is returned.
            return jsonResponse(Response.Status.OK, secondaryStatus(true, headerDeviceId, ActivationDeviceStateMapper.firstNonBlank(device.status, "active"), "success", device));
        } catch (Exception e) {
            DiagnosticLog.event("API_HANDLER_FAILURE", "BOXAPP_POS_API_SERVER", "ActivationHandler", e);
            // Fail closed for POS: an unverifiable binding cannot be treated as active.
            return jsonResponse(Response.Status.INTERNAL_ERROR, errorResponse(502, "Enterprise device status check failed: " + e.getMessage()));
        }
    }

    /**
     * Forwards a secondary's heartbeat to Enterprise under the main box's token and returns
     * Enterprise's reply unchanged.
     */
    private static Response heartbeatSecondaryDevice(SecondaryHeartbeatRequest request) {
        ActivationStateStore stateStore = stateStore();
        if (!isMainBoxAppActivated(stateStore)) {
            return jsonResponse(Response.Status.FORBIDDEN, errorResponse(40001, "this device is not an activated main BoxApp"));
        }
        if (request == null || isBlank(request.deviceId)) {
            return jsonResponse(Response.Status.BAD_REQUEST, errorResponse(400, "deviceId is required"));
        }

        try {
            EnterpriseActivationRepository repository = new EnterpriseActivationRepository();
            HeartbeatResponse response = repository.heartbeat(stateStore.getEnterpriseToken(), request.deviceId);
            return jsonResponse(Response.Status.OK, response);
        } catch (Exception e) {
            DiagnosticLog.event("API_HANDLER_FAILURE", "BOXAPP_POS_API_SERVER", "ActivationHandler", e);
            // When the failure indicates the device is gone, refresh the local
            // snapshot cache and broadcast device_changed so secondaries re-check.
            if (HeartbeatFailures.indicatesDeviceGone(e)) {
                // A new repository is created here, because the one used for the heartbeat is
                // scoped to the try block.
                refreshDeviceSnapshotCache(new EnterpriseActivationRepository(), stateStore.getEnterpriseToken(),
                        normalizedStoreCode(stateStore.getStoreCode()), "secondary heartbeat device-not-found");
                SharedLocalMqttClient.publish("boxapp", "device_changed");
            }
            // The reply is still an error after the cache refresh and broadcast; the secondary is
            // not told to stop directly.
            return jsonResponse(Response.Status.INTERNAL_ERROR, errorResponse(502, "Enterprise secondary heartbeat failed: " + e.getMessage()));
        }
    }

    /**
     * `allowed` drives both `activated` and `licenseStatus`: true gives "ACTIVE", false gives
     * "REVOKED", even for the "boxapp_unavailable" case. The body code is always 200.
     */
    private static SecondaryDeviceStatusResponse secondaryStatus(boolean allowed, String deviceId, String deviceStatus, String msg, DeviceDto device) {
        SecondaryDeviceStatusResponse response = new SecondaryDeviceStatusResponse();
        response.code = 200;
        response.msg = msg;
        response.allowed = allowed;
        response.activated = allowed;
        response.role = ROLE_SECONDARY_POS;
        response.deviceId = deviceId;
        response.deviceStatus = deviceStatus;
        response.licenseStatus = allowed ? "ACTIVE" : "REVOKED";
        response.device = device;
        return response;
    }

    /**
     * All four conditions must hold; a whitespace-only store code or token counts as missing.
     */
    private static boolean isMainBoxAppActivated(ActivationStateStore stateStore) {
        return stateStore.isActivated()
                && ROLE_MAIN_BOXAPP_POS.equals(stateStore.getRole())
                && !isBlank(stateStore.getStoreCode())
                && !isBlank(stateStore.getEnterpriseToken());
    }

    /**
     * NanoHTTPD places a non-multipart request body under the "postData" key of the map filled by
     * `parseBody`.
     */
    private static <T> T parseBody(IHTTPSession session, Class<T> type) throws Exception {
        Map<String, String> files = new HashMap<>();
        session.parseBody(files);
        String body = files.get("postData");
        // An empty body parses as an empty object, so the handlers see null fields and answer
        // "deviceId is required" rather than a parse error.
        if (isBlank(body)) {
            body = "{}";
        }
        try {
            return GSON.fromJson(body, type);
        } catch (JsonSyntaxException e) {
            // Malformed JSON is re-thrown as `IllegalArgumentException`, which the callers in
            // `handle` turn into HTTP 500.
            throw new IllegalArgumentException("invalid JSON request", e);
        }
    }

    /**
     * Serialises any DTO with the shared Gson under the given HTTP status; Gson omits null fields
     * by default.
     */
    private static Response jsonResponse(Response.Status status, Object body) {
        return NanoHTTPD.newFixedLengthResponse(status, "application/json", GSON.toJson(body));
    }

    /**
     * The body code is independent of the HTTP status, for example 40001 under 403 or 502 under
     * 500.
     */
    private static ApiResponse errorResponse(int code, String msg) {
        ApiResponse response = new ApiResponse();
        response.code = code;
        response.msg = msg;
        return response;
    }

    /**
     * A new store is built on each call, so each request reads current persisted state and no
     * instance is shared between requests.
     */
    private static ActivationStateStore stateStore() {
        return new ActivationStateStore(MyApp.getInstance().getApplicationContext());
    }

    private static String normalizedStoreCode(String storeCode) {
        // Trims and lower-cases with `Locale.US`, so "  Store-A1 " becomes "store-a1"; null or
        // blank input gives null.
        return isBlank(storeCode) ? null : storeCode.trim().toLowerCase(Locale.US);
    }

    private static boolean isBlank(String value) {
        // Treats null, "" and whitespace-only strings alike.
        return value == null || value.trim().isEmpty();
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order; with several
     * interfaces the choice depends on that order.
     */
    private static String localIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            DiagnosticLog.event("API_HANDLER_FAILURE", "BOXAPP_POS_API_SERVER", "ActivationHandler", e);
        }
        // Used when no such address exists or enumeration throws, so `boxAppIp` is never null.
        return "127.0.0.1";
    }
}
