/*
 * Serves two routes for secondary devices, and only while this device is activated, has finished
 * its initial sync and holds the MAIN_BOXAPP_POS role. GET /sync/snapshot/{id} returns a stored
 * snapshot, and POST /sync/device/progress records the progress a device reports. Each request
 * passes that gate first, is then matched by method and path, and then has its device id checked
 * against the registered active devices before any repository work. Errors come back as an
 * ApiResponse whose code matches the HTTP status, and requests that match no route get a
 * plain-text 404.
 */
package com.mirafen.pos.BoxApp.server.handlers;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mirafen.pos.BoxApp.server.RouteHandler;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.bridge.ActivationStateStore;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.network.ApiResponse;
import com.mirafen.pos.sync.local.LocalSyncSnapshotRepository;
import com.mirafen.pos.sync.local.SecondarySyncProgressRepository;
import com.mirafen.pos.sync.local.SecondarySyncProgressRequest;

import fi.iki.elonen.NanoHTTPD;

import java.util.HashMap;
import java.util.Map;

/** Serves sync snapshots to registered secondary devices and records their sync progress. */
public class SyncSnapshotHandler implements RouteHandler {

    private static final Gson GSON = new Gson();
    private static final String SNAPSHOT_PREFIX = "/sync/snapshot/";
    private static final String PROGRESS_PATH = "/sync/device/progress";
    /**
     * The role check is a case-sensitive equals on this constant, so a null stored role fails the
     * gate.
     */
    private static final String ROLE_MAIN_BOXAPP_POS = "MAIN_BOXAPP_POS";

    @Override
    public NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session) {
        ActivationStateStore activationState = new ActivationStateStore(MyApp.getInstance().getApplicationContext());
        if (!activationState.isActivated()
                || !activationState.isInitialSyncComplete()
                || !ROLE_MAIN_BOXAPP_POS.equals(activationState.getRole())) {
            // The gate runs before route matching, so while it fails, even unknown paths get this
            // 403 and not a 404.
            return json(NanoHTTPD.Response.Status.FORBIDDEN,
                    error(403, "BoxApp initial synchronization is not complete"));
        }
        LocalSyncSnapshotRepository repository = new LocalSyncSnapshotRepository(MyApp.getInstance().getBoxAppDatabase());
        if (NanoHTTPD.Method.GET.equals(session.getMethod()) && session.getUri().startsWith(SNAPSHOT_PREFIX)) {
            // The id is whatever follows the prefix, trimmed: /sync/snapshot/abc gives abc, and
            // /sync/snapshot/ passes an empty id to the repository.
            String snapshotId = session.getUri().substring(SNAPSHOT_PREFIX.length()).trim();
            // The device id comes from the deviceId request parameter, and null is checked when
            // that parameter is absent.
            if (!repository.isRegisteredActiveDevice(session.getParms().get("deviceId"))) {
                return unregisteredDevice();
            }
            try {
                return json(NanoHTTPD.Response.Status.OK, repository.getSnapshot(snapshotId));
            } catch (IllegalArgumentException e) {
                DiagnosticLog.event("API_HANDLER_FAILURE", "BOXAPP_POS_API_SERVER", "SyncSnapshotHandler", e);
                return json(NanoHTTPD.Response.Status.BAD_REQUEST, error(400, e.getMessage()));
            } catch (Exception e) {
                DiagnosticLog.event("API_HANDLER_FAILURE", "BOXAPP_POS_API_SERVER", "SyncSnapshotHandler", e);
                return json(NanoHTTPD.Response.Status.INTERNAL_ERROR,
                        error(500, "BoxApp snapshot failed: " + e.getMessage()));
            }
        }
        if (NanoHTTPD.Method.POST.equals(session.getMethod()) && PROGRESS_PATH.equals(session.getUri())) {
            try {
                // Malformed JSON surfaces as IllegalArgumentException and lands in the 400 branch,
                // while an empty body parses as {} and reaches the registration check with a null
                // deviceId.
                SecondarySyncProgressRequest request = parseBody(session, SecondarySyncProgressRequest.class);
                if (!repository.isRegisteredActiveDevice(request.deviceId)) {
                    return unregisteredDevice();
                }
                SecondarySyncProgressRepository progressRepository =
                        new SecondarySyncProgressRepository(MyApp.getInstance().getBoxAppDatabase());
                return json(NanoHTTPD.Response.Status.OK, progressRepository.record(request));
            } catch (IllegalArgumentException exception) {
                DiagnosticLog.event("API_HANDLER_FAILURE", "BOXAPP_POS_API_SERVER", "SyncSnapshotHandler", exception);
                return json(NanoHTTPD.Response.Status.BAD_REQUEST, error(400, exception.getMessage()));
            } catch (Exception exception) {
                DiagnosticLog.event("API_HANDLER_FAILURE", "BOXAPP_POS_API_SERVER", "SyncSnapshotHandler", exception);
                return json(NanoHTTPD.Response.Status.INTERNAL_ERROR,
                        error(500, "BoxApp progress acknowledgement failed: " + exception.getMessage()));
            }
        }
        // Any other method and path pair, such as a POST to a snapshot path, ends here.
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "404 Not Found");
    }

    private static NanoHTTPD.Response unregisteredDevice() {
        return json(NanoHTTPD.Response.Status.FORBIDDEN, error(403, "Secondary device is not registered and active"));
    }

    /**
     * NanoHTTPD puts a non-form request body under the postData key of the map that parseBody
     * fills. A missing or blank body is replaced by {}, so Gson builds an object with default
     * field values.
     */
    private static <T> T parseBody(NanoHTTPD.IHTTPSession session, Class<T> bodyType) throws Exception {
        Map<String, String> files = new HashMap<>();
        session.parseBody(files);
        String body = files.get("postData");
        if (body == null || body.trim().isEmpty()) {
            body = "{}";
        }
        try {
            return GSON.fromJson(body, bodyType);
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException("invalid JSON request", e);
        }
    }

    private static NanoHTTPD.Response json(NanoHTTPD.Response.Status status, Object body) {
        return NanoHTTPD.newFixedLengthResponse(status, "application/json", GSON.toJson(body));
    }

    private static ApiResponse error(int code, String message) {
        ApiResponse response = new ApiResponse();
        response.code = code;
        response.msg = message;
        return response;
    }
}
