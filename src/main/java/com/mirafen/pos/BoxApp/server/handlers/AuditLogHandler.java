/*
 * Serves read-only audit-log queries over HTTP. Each GET must first present a staff session with
 * transaction-report permission, and then the URI picks one of three results: a plain-text export,
 * a paged and filtered JSON list, or a single entry looked up by id. The list and the export read
 * the same six query filters, normalized by first and clean. Both run a count and a search with
 * those same filters against the order DAO. JSON bodies are serialized in response, and handle
 * maps each kind of failure to an HTTP status.
 */
package com.mirafen.pos.BoxApp.server.handlers;

import com.google.gson.Gson;
import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.BoxApp.server.RouteHandler;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.auth.PermissionPolicy;
import com.mirafen.pos.auth.StaffAuthException;
import com.mirafen.pos.auth.StaffAuthService;
import com.mirafen.pos.auth.StaffAuthorizationException;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.order.audit.AuditLogApiResponse;
import com.mirafen.pos.order.audit.AuditLogTextFormatter;
import com.mirafen.pos.order.persistence.entity.PosOperationLogEntity;

import fi.iki.elonen.NanoHTTPD;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class AuditLogHandler implements RouteHandler {
    /**
     * Base path for the list route and the prefix for single-entry lookups.
     */
    private static final String PATH = "/audit-logs";
    private static final String JSON = "application/json";
    /**
     * Page sizes run from 1 to MAX_PAGE_SIZE, and an export returns at most MAX_EXPORT_ROWS rows.
     */
    private static final int DEFAULT_PAGE_SIZE = 50;
    private static final int MAX_PAGE_SIZE = 200;
    private static final int MAX_EXPORT_ROWS = 1000;
    private final Gson gson = new Gson();

    @Override
    public NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session) {
        // Failures map to a JSON error: authorization to 403 and authentication to 401. An
        // IllegalArgumentException is logged and returns 400 with its own message. Anything else
        // is logged and returns 500 with a generic message.
        try {
            // Other methods get 404, not 405.
            if (!NanoHTTPD.Method.GET.equals(session.getMethod())) return response(NanoHTTPD.Response.Status.NOT_FOUND, AuditLogApiResponse.error(404, "Audit log route not found"));
            BoxAppDatabase boxAppDatabase = MyApp.getInstance().getBoxAppDatabase();
            // The session and permission check runs before route matching, so even an unknown path
            // under this handler needs a valid session first.
            PermissionPolicy.require(new StaffAuthService(boxAppDatabase).requireSession(session.getHeaders().get("x-staff-session")), "pos.report.transaction");
            String uri = session.getUri();
            // This check must come before the prefix match below, because this URI also starts
            // with "/audit-logs/" and would otherwise be looked up as log id "export.txt".
            if ("/audit-logs/export.txt".equals(uri)) return exportText(session, boxAppDatabase);
            if (PATH.equals(uri)) return list(session, boxAppDatabase);
            if (uri.startsWith(PATH + "/")) {
                // The id is the rest of the path, e.g. "/audit-logs/ab%20c" yields "ab%20c", which
                // is URL-decoded to "ab c" before the lookup.
                String id = uri.substring((PATH + "/").length());
                // An empty id or a nested path such as "/audit-logs/a/b" becomes a 400.
                if (id.isEmpty() || id.contains("/")) throw new IllegalArgumentException("log_id is required");
                PosOperationLogEntity entity = boxAppDatabase.orderDao().getOperationLog(URLDecoder.decode(id, StandardCharsets.UTF_8));
                if (entity == null) return response(NanoHTTPD.Response.Status.NOT_FOUND, AuditLogApiResponse.error(404, "Audit log not found"));
                return response(NanoHTTPD.Response.Status.OK, AuditLogApiResponse.detail(entity));
            }
            return response(NanoHTTPD.Response.Status.NOT_FOUND, AuditLogApiResponse.error(404, "Audit log route not found"));
        } catch (StaffAuthorizationException e) { return response(NanoHTTPD.Response.Status.FORBIDDEN, AuditLogApiResponse.error(403, e.getMessage()));
        } catch (StaffAuthException e) { return response(NanoHTTPD.Response.Status.UNAUTHORIZED, AuditLogApiResponse.error(401, e.getMessage()));
        } catch (IllegalArgumentException e) { DiagnosticLog.event("API_HANDLER_FAILURE", "BOXAPP_POS_API_SERVER", "AuditLogHandler", e); return response(NanoHTTPD.Response.Status.BAD_REQUEST, AuditLogApiResponse.error(400, e.getMessage())); }
        catch (Exception e) { DiagnosticLog.event("API_HANDLER_FAILURE", "BOXAPP_POS_API_SERVER", "AuditLogHandler", e); return response(NanoHTTPD.Response.Status.INTERNAL_ERROR, AuditLogApiResponse.error(500, "Audit logs could not be loaded")); }
    }

    /**
     * Applies the same filters as list but always returns the first MAX_EXPORT_ROWS matches from
     * offset 0. The full match count is passed to the formatter next to the rows, so it can exceed
     * the number of rows sent.
     */
    private NanoHTTPD.Response exportText(NanoHTTPD.IHTTPSession session, BoxAppDatabase boxAppDatabase) {
        Map<String, List<String>> params = session.getParameters();
        String eventType = clean(first(params, "event_type")), staffId = clean(first(params, "staff_id")), deviceId = clean(first(params, "device_id"));
        String orderId = clean(first(params, "order_id")), startAt = clean(first(params, "start_at")), endAt = clean(first(params, "end_at"));
        int total = boxAppDatabase.orderDao().countOperationLogs(eventType, staffId, deviceId, orderId, startAt, endAt);
        String body = AuditLogTextFormatter.format(boxAppDatabase.orderDao().searchOperationLogs(eventType, staffId, deviceId, orderId, startAt, endAt, MAX_EXPORT_ROWS, 0), total, MyApp.getInstance().getStoreCode(), startAt, endAt, new Date());
        NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain; charset=utf-8", body);
        // Marks the body as a download named pos-audit-log.txt rather than as inline text.
        response.addHeader("Content-Disposition", "attachment; filename=pos-audit-log.txt");
        return response;
    }

    /**
     * Pages are 1-based, and total counts every match so the client can work out how many pages
     * there are.
     */
    private NanoHTTPD.Response list(NanoHTTPD.IHTTPSession session, BoxAppDatabase boxAppDatabase) {
        Map<String, List<String>> params = session.getParameters();
        int page = positiveInt(first(params, "page"), 1, "page"), pageSize = positiveInt(first(params, "page_size"), DEFAULT_PAGE_SIZE, "page_size");
        // positiveInt already enforces the lower bound of 1, so only the upper bound is checked
        // here.
        if (pageSize > MAX_PAGE_SIZE) throw new IllegalArgumentException("page_size must be between 1 and " + MAX_PAGE_SIZE);
        String eventType = clean(first(params, "event_type")), staffId = clean(first(params, "staff_id")), deviceId = clean(first(params, "device_id"));
        String orderId = clean(first(params, "order_id")), startAt = clean(first(params, "start_at")), endAt = clean(first(params, "end_at"));
        int total = boxAppDatabase.orderDao().countOperationLogs(eventType, staffId, deviceId, orderId, startAt, endAt);
        int offset;
        try {
            // offset is (page - 1) * pageSize, e.g. page 3 of size 50 gives offset 100. Page
            // 50,000,000 with size 200 would need 9,999,999,800, which overflows int, so
            // multiplyExact throws and the request becomes a 400.
            offset = Math.multiplyExact(page - 1, pageSize);
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException("page is too large");
        }
        List<PosOperationLogEntity> rows = boxAppDatabase.orderDao().searchOperationLogs(eventType, staffId, deviceId, orderId, startAt, endAt, pageSize, offset);
        return response(NanoHTTPD.Response.Status.OK, AuditLogApiResponse.list(rows, page, pageSize, total));
    }
    /**
     * A missing or blank value returns the fallback, and the value is trimmed before parsing, so "
     * 7 " gives 7. Values such as "0", "-2" or "abc" become a 400 that names the parameter.
     */
    private static int positiveInt(String value, int fallback, String name) { if (value == null || value.trim().isEmpty()) return fallback; try { int parsed = Integer.parseInt(value.trim()); if (parsed < 1) throw new NumberFormatException(); return parsed; } catch (NumberFormatException e) { throw new IllegalArgumentException(name + " must be a positive integer"); } }
    /**
     * Returns only the first value of a repeated parameter, and null when the map or the parameter
     * is absent.
     */
    private static String first(Map<String, List<String>> params, String name) { List<String> values = params == null ? null : params.get(name); return values == null || values.isEmpty() ? null : values.get(0); }
    /**
     * Blank filters become null, so the DAO gets null instead of an empty or whitespace string.
     */
    private static String clean(String value) { return value == null || value.trim().isEmpty() ? null : value.trim(); }
    private NanoHTTPD.Response response(NanoHTTPD.Response.Status status, Object body) { return NanoHTTPD.newFixedLengthResponse(status, JSON, gson.toJson(body)); }
}
