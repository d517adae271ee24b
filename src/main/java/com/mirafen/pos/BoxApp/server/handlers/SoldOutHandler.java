/*
 * Exposes the sold-out catalog state over HTTP. GET /catalog/sold-out returns the sold-out product
 * ids and modifier-item ids. POST sets one entity's sold-out flag and returns the refreshed lists
 * plus a "changed" flag. Every request, unknown routes included, needs a valid staff session
 * first, and updates also need the "pos.order.sold_out" permission. A real change is announced on
 * local MQTT and, when the event module exists, as a data-updated event. Exceptions map to 403,
 * 401, 400 or 500 JSON bodies.
 */
package com.mirafen.pos.BoxApp.server.handlers;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.mirafen.pos.BoxApp.server.RouteHandler;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.auth.PermissionPolicy;
import com.mirafen.pos.auth.StaffAuthException;
import com.mirafen.pos.auth.StaffAuthService;
import com.mirafen.pos.auth.StaffAuthorizationException;
import com.mirafen.pos.auth.StaffIdentity;
import com.mirafen.pos.catalog.SoldOutService;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.mqtt.SharedLocalMqttClient;
import com.mirafen.pos.order.OrderValidationException;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SoldOutHandler implements RouteHandler {
    private static final String PATH = "/catalog/sold-out";
    private static final String JSON = "application/json";
    private final Gson gson = new Gson();

    @Override
    public NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session) {
        try {
            // The session is checked before routing. An unknown path sent without a valid session
            // therefore gets 401, not 404.
            StaffIdentity staff = requireStaff(session);
            SoldOutService service = new SoldOutService(MyApp.getInstance().getBoxAppDatabase());
            if (NanoHTTPD.Method.GET.equals(session.getMethod()) && PATH.equals(session.getUri())) {
                return response(NanoHTTPD.Response.Status.OK, snapshot(service));
            }
            if (NanoHTTPD.Method.POST.equals(session.getMethod()) && PATH.equals(session.getUri())) {
                UpdateRequest request = gson.fromJson(requestBody(session), UpdateRequest.class);
                // Only entityId and soldOut are checked here. entityType is passed to setSoldOut
                // as given, even when it is null.
                if (request == null || request.entityId == null || request.soldOut == null) {
                    throw new OrderValidationException("entity_type, entity_id and sold_out are required");
                }
                // The permission is checked after the body is validated. A malformed body from
                // staff who lack the permission gets 400 rather than 403.
                PermissionPolicy.require(staff, "pos.order.sold_out");
                boolean changed = service.setSoldOut(request.entityType, request.entityId,
                        request.soldOut, staff);
                // Notifications go out only when the service reports a change. Setting a flag to
                // the value it already has publishes nothing.
                if (changed) {
                    SharedLocalMqttClient.publish("boxapp", "sold_out_changed");
                    if (MyApp.mqttEventModule != null) {
                        MyApp.mqttEventModule.emitDataUpdated();
                    }
                }
                // The snapshot is read again after the update so the lists include the change.
                // "changed" is added last.
                Map<String, Object> out = snapshot(service);
                out.put("changed", changed);
                return response(NanoHTTPD.Response.Status.OK, out);
            }
            return response(NanoHTTPD.Response.Status.NOT_FOUND, error(404, "Sold-out route not found"));
        } catch (StaffAuthorizationException permissionDenied) {
            return response(NanoHTTPD.Response.Status.FORBIDDEN, error(403, permissionDenied.getMessage()));
        } catch (StaffAuthException unauthorized) {
            return response(NanoHTTPD.Response.Status.UNAUTHORIZED, error(401, unauthorized.getMessage()));
        } catch (OrderValidationException | JsonParseException invalid) {
            return response(NanoHTTPD.Response.Status.BAD_REQUEST, error(400, invalid.getMessage()));
        } catch (Exception failure) {
            DiagnosticLog.event("API_HANDLER_FAILURE", "BOXAPP_POS_API_SERVER", "SoldOutHandler", failure);
            return response(NanoHTTPD.Response.Status.INTERNAL_ERROR, error(500, "Sold-out operation failed"));
        }
    }

    private StaffIdentity requireStaff(NanoHTTPD.IHTTPSession session) {
        return new StaffAuthService(MyApp.getInstance().getBoxAppDatabase())
                .requireSession(session.getHeaders().get("x-staff-session"));
    }

    private Map<String, Object> snapshot(SoldOutService service) {
        SoldOutService.Snapshot snapshot = service.snapshot();
        // LinkedHashMap keeps the insertion order, so the JSON always lists code, message,
        // product_ids and modifier_item_ids in that order.
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", 200);
        out.put("message", "OK");
        out.put("product_ids", snapshot.productIds);
        out.put("modifier_item_ids", snapshot.modifierItemIds);
        return out;
    }

    private Map<String, Object> error(int code, String message) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", code);
        out.put("message", message);
        return out;
    }

    /**
     * Reads exactly Content-Length bytes from the raw stream. It falls back to NanoHTTPD's parsed
     * "postData" when the header is absent, the length is zero or less, or the bytes read are
     * blank. For example, a length of 20000 gives an 8192-byte buffer and reads of at most 8192,
     * 8192 and 3616 bytes until the length is used up or the stream ends.
     */
    private String requestBody(NanoHTTPD.IHTTPSession session) throws Exception {
        String lengthValue = session.getHeaders().get("content-length");
        if (lengthValue != null) {
            // A non-numeric header throws NumberFormatException. No specific catch handles it, so
            // the request ends as a 500.
            int contentLength = Integer.parseInt(lengthValue.trim());
            if (contentLength > 0) {
                InputStream stream = session.getInputStream();
                ByteArrayOutputStream output = new ByteArrayOutputStream(contentLength);
                byte[] buffer = new byte[Math.min(contentLength, 8192)];
                int remaining = contentLength;
                while (remaining > 0) {
                    int read = stream.read(buffer, 0, Math.min(buffer.length, remaining));
                    // If the stream ends early, the bytes read so far are kept and decoded rather
                    // than failing.
                    if (read < 0) {
                        break;
                    }
                    output.write(buffer, 0, read);
                    remaining -= read;
                }
                String body = output.toString(StandardCharsets.UTF_8.name());
                if (!body.trim().isEmpty()) {
                    return body;
                }
            }
        }
        // Fall back to the body parsed by NanoHTTPD.
        Map<String, String> files = new HashMap<>();
        session.parseBody(files);
        String body = files.get("postData");
        if (body == null || body.trim().isEmpty()) {
            // Both sources came up empty, so the request is rejected as a 400 validation error.
            throw new OrderValidationException("JSON request body is required");
        }
        return body;
    }

    private NanoHTTPD.Response response(NanoHTTPD.Response.Status status, Object value) {
        return NanoHTTPD.newFixedLengthResponse(status, JSON, gson.toJson(value));
    }

    /**
     * The fields are boxed types so that fields missing from the JSON stay null and the
     * required-field check can detect them.
     */
    private static final class UpdateRequest {
        @SerializedName("entity_type") String entityType;
        @SerializedName("entity_id") Long entityId;
        @SerializedName("sold_out") Boolean soldOut;
    }
}
