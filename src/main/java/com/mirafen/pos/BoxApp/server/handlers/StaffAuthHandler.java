/*
 * Handles the staff authentication routes: current-session lookup, PIN login, logout, manager
 * approval by PIN, and exchange of a manager-approval intent token for the three price
 * permissions. A new StaffAuthService is created for each request, and the session token travels
 * in the "x-staff-session" header. Every login attempt, whether it succeeds or fails, is written
 * to the audit log before the response is returned or the exception is rethrown. Failures map to
 * 403, 409, 401, 404 or 500 JSON bodies.
 */
package com.mirafen.pos.BoxApp.server.handlers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mirafen.pos.BoxApp.server.RouteHandler;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.auth.PermissionPolicy;
import com.mirafen.pos.auth.StaffAuthException;
import com.mirafen.pos.auth.StaffAuthService;
import com.mirafen.pos.auth.StaffAuthorizationException;
import com.mirafen.pos.auth.StaffIdentity;
import com.mirafen.pos.auth.StaffNotSyncedException;
import com.mirafen.pos.auth.StaffSessionRegistry;
import com.mirafen.pos.auth.api.ManagerApprovalExchangeRequest;
import com.mirafen.pos.auth.api.ManagerApprovalRequest;
import com.mirafen.pos.auth.api.ManagerApprovalResponse;
import com.mirafen.pos.auth.api.StaffAuthResponse;
import com.mirafen.pos.auth.api.StaffLoginRequest;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.order.audit.AuditLogService;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public final class StaffAuthHandler implements RouteHandler {
    private static final String JSON = "application/json";
    private static final String ORDER_VOID_PERMISSION = "pos.order.void";
    private static final String TAX_EXEMPT_PERMISSION = "pos.order.tax_exempt";
    private final Gson gson = new Gson();

    @Override
    public NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session) {
        try {
            StaffAuthService service = new StaffAuthService(MyApp.getInstance().getBoxAppDatabase());
            // requireSession throws on a missing or invalid session, which becomes 401. On
            // success, the identity is reshaped into the public staff view.
            if (NanoHTTPD.Method.GET.equals(session.getMethod()) && "/auth/staff/current".equals(session.getUri())) {
                return response(NanoHTTPD.Response.Status.OK, StaffAuthResponse.Staff.from(
                        service.requireSession(session.getHeaders().get("x-staff-session"))));
            }
            if (NanoHTTPD.Method.POST.equals(session.getMethod()) && "/auth/staff/login".equals(session.getUri())) {
                // Gson returns null for an empty body. The null check below then passes a null PIN
                // to login, so the service decides how to reject it.
                StaffLoginRequest request = gson.fromJson(requestBody(session), StaffLoginRequest.class);
                StaffSessionRegistry.IssuedSession issued;
                // The inner catches exist only to write an audit record and rethrow. The outer
                // handlers still choose the status: 409 for an unsynced staff list and 401 for
                // other login failures.
                try {
                    issued = service.login(request == null ? null : request.pin);
                } catch (StaffNotSyncedException notSynced) {
                    auditLogin(request, null, "STAFF_NOT_SYNCED");
                    throw notSynced;
                } catch (StaffAuthException invalid) {
                    auditLogin(request, null, loginFailureReason(invalid));
                    throw invalid;
                }
                // The success response is returned even when a settings login lacks the required
                // permission. That case is only recorded in the audit log as NO_PERMISSION.
                auditLogin(request, issued, null);
                return response(NanoHTTPD.Response.Status.OK, StaffAuthResponse.success(issued));
            }
            if (NanoHTTPD.Method.POST.equals(session.getMethod()) && "/auth/staff/logout".equals(session.getUri())) {
                // The body is read and its content ignored. Logout depends only on the session
                // header.
                requestBody(session);
                service.logout(session.getHeaders().get("x-staff-session"));
                StaffAuthResponse out = new StaffAuthResponse();
                out.code = 200;
                out.message = "Staff logged out";
                return response(NanoHTTPD.Response.Status.OK, out);
            }
            if (NanoHTTPD.Method.POST.equals(session.getMethod())
                    && "/auth/staff/manager-approval".equals(session.getUri())) {
                // The requester's session is validated before the body is parsed. Any permission
                // that does not start with "pos.", or a missing one, is refused with 403 before
                // the manager PIN is checked.
                StaffIdentity requester = service.requireSession(session.getHeaders().get("x-staff-session"));
                String requesterSession = session.getHeaders().get("x-staff-session");
                ManagerApprovalRequest request = gson.fromJson(requestBody(session), ManagerApprovalRequest.class);
                if (request == null || request.permission == null
                        || !request.permission.startsWith("pos.")) {
                    throw new StaffAuthorizationException("Manager approval denied");
                }
                return response(NanoHTTPD.Response.Status.OK, ManagerApprovalResponse.success(service.approveManager(
                        request.pin, request.permission, request.contextId, requesterSession, requester)));
            }
            if (NanoHTTPD.Method.POST.equals(session.getMethod())
                    && "/auth/staff/manager-approval/exchange".equals(session.getUri())) {
                String requesterSession = session.getHeaders().get("x-staff-session");
                StaffIdentity requester = service.requireSession(requesterSession);
                ManagerApprovalExchangeRequest request = gson.fromJson(
                        requestBody(session), ManagerApprovalExchangeRequest.class);
                // Only the three price permissions accepted by isIntentExchangePermission can be
                // exchanged. A null permission fails the check because each equals call is made on
                // a literal.
                if (request == null || !isIntentExchangePermission(request.permission)) {
                    throw new StaffAuthorizationException("Manager approval denied");
                }
                return response(NanoHTTPD.Response.Status.OK, ManagerApprovalResponse.success(service.exchangeManagerApproval(
                        request.intentToken, request.permission, request.intentContextId,
                        request.actionContextId, requesterSession, requester)));
            }
            return response(NanoHTTPD.Response.Status.NOT_FOUND, StaffAuthResponse.error(404, "Staff auth route not found"));
        } catch (StaffAuthorizationException permissionDenied) {
            return response(NanoHTTPD.Response.Status.FORBIDDEN, ManagerApprovalResponse.error(403, permissionDenied.getMessage()));
        } catch (StaffNotSyncedException notSynced) {
            return response(NanoHTTPD.Response.Status.CONFLICT, StaffAuthResponse.error(409, notSynced.getMessage()));
        } catch (StaffAuthException invalid) {
            return response(NanoHTTPD.Response.Status.UNAUTHORIZED, StaffAuthResponse.error(401, invalid.getMessage()));
        } catch (Exception e) {
            DiagnosticLog.event("API_HANDLER_FAILURE", "BOXAPP_POS_API_SERVER", "StaffAuthHandler", e);
            return response(NanoHTTPD.Response.Status.INTERNAL_ERROR, StaffAuthResponse.error(500, "Staff authentication failed"));
        }
    }

    private boolean isIntentExchangePermission(String permission) {
        return "pos.price.change".equals(permission)
                || "pos.price.item".equals(permission)
                || "pos.price.item_open".equals(permission);
    }

    /**
     * Writes one audit record per login attempt. For example, if a request with purpose "settings"
     * logs in successfully but PermissionPolicy.allows returns false, the record is
     * SETTINGS_ENTRY_FAILED with status FAILED and failure_reason NO_PERMISSION. A failed login
     * without that purpose gives STAFF_LOGIN_FAILED with status FAILED.
     */
    private void auditLogin(StaffLoginRequest request, StaffSessionRegistry.IssuedSession issued,
                            String rejectReason) {
        // The whole body is guarded, so an audit failure can never change the login response or
        // replace the exception being rethrown.
        try {
            JsonObject payload = new JsonObject();
            if (request != null) {
                payload.addProperty("device_name", request.deviceName);
                payload.addProperty("station_number", request.stationNumber);
                payload.addProperty("device_role", request.deviceRole);
            }
            if (rejectReason != null) {
                payload.addProperty("failure_reason", rejectReason);
            }
            StaffIdentity identity = issued == null ? null : issued.identity;
            boolean settingsPurpose = request != null && "settings".equals(request.purpose);
            // permissionGranted is false whenever no session was issued, so every failed login is
            // stored with status FAILED. The settings permission is tested only when the purpose
            // is "settings" and a required permission was named.
            boolean permissionGranted = issued != null
                    && (!settingsPurpose || request.requiredPermission == null
                    || PermissionPolicy.allows(identity, request.requiredPermission));
            if (issued != null && !permissionGranted) {
                payload.addProperty("failure_reason", "NO_PERMISSION");
            }
            String eventType = settingsPurpose
                    ? (permissionGranted ? "SETTINGS_ENTRY_SUCCEEDED" : "SETTINGS_ENTRY_FAILED")
                    : (issued == null ? "STAFF_LOGIN_FAILED" : "STAFF_LOGIN_SUCCEEDED");
            // The staff id string fills two arguments of append. The id, the display name and the
            // device id are null when their sources are absent.
            new AuditLogService(MyApp.getInstance().getBoxAppDatabase()).append(
                    eventType, permissionGranted ? "SUCCEEDED" : "FAILED", null,
                    "STAFF_SESSION", identity == null ? null : Long.toString(identity.staffId),
                    identity == null ? null : Long.toString(identity.staffId),
                    identity == null ? null : identity.displayName,
                    request == null ? null : request.deviceId, null, gson.toJson(payload), new Date());
        } catch (RuntimeException auditError) {
            // Audit failures are ignored.
        }
    }

    /**
     * Maps an auth failure message to an audit reason. The checks run in order, so a message
     * containing "more than one" is classed DUPLICATE_PIN even if it also starts with "Invalid
     * staff PIN". A null message becomes "" and yields LOGIN_REJECTED.
     */
    static String loginFailureReason(StaffAuthException error) {
        String message = error.getMessage() == null ? "" : error.getMessage();
        if (message.contains("more than one")) {
            return "DUPLICATE_PIN";
        }
        if (message.startsWith("Invalid staff PIN")) {
            return "INVALID_PIN";
        }
        if (message.contains("valid staff PIN is required")) {
            return "PIN_MISSING";
        }
        return "LOGIN_REJECTED";
    }

    /**
     * Unlike the sold-out handler, this version has no fallback. A missing Content-Length gives a
     * length of 0 and an empty string. The header is not trimmed, so a value with spaces throws
     * NumberFormatException, which ends as a 500.
     */
    private String requestBody(NanoHTTPD.IHTTPSession session) throws Exception {
        String lengthValue = session.getHeaders().get("content-length");
        int contentLength = lengthValue == null ? 0 : Integer.parseInt(lengthValue);
        InputStream stream = session.getInputStream();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int remaining = contentLength;
        while (remaining > 0) {
            int read = stream.read(buffer, 0, Math.min(buffer.length, remaining));
            if (read < 0) {
                break;
            }
            output.write(buffer, 0, read);
            remaining -= read;
        }
        return output.toString(StandardCharsets.UTF_8.name());
    }

    private NanoHTTPD.Response response(NanoHTTPD.Response.Status status, Object value) {
        return NanoHTTPD.newFixedLengthResponse(status, JSON, gson.toJson(value));
    }
}
