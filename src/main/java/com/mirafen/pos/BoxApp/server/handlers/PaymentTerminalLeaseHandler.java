/*
 * Handles POST /payment-terminals/lease/acquire and /release, through which a POS device takes and
 * gives back an expiring lease on a configured payment terminal. Each request needs a valid staff
 * session, then a JSON body whose terminal_id and device_id are checked before the route is
 * matched; lease_id is also required on release. Acquire additionally checks that the terminal
 * exists and is enabled, then asks WizarPosTerminalLeaseStore for a decision at the current time,
 * while release asks the store to end the given lease. Responses are JSON maps carrying code and
 * status, plus message on errors.
 */
package com.mirafen.pos.BoxApp.server.handlers;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mirafen.pos.BoxApp.server.RouteHandler;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.auth.StaffAuthException;
import com.mirafen.pos.auth.StaffAuthService;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.payment.wizarpos.WizarPosTerminalConfiguration;
import com.mirafen.pos.payment.wizarpos.WizarPosTerminalLeasePolicy;
import com.mirafen.pos.payment.wizarpos.WizarPosTerminalLeaseStore;
import com.mirafen.pos.payment.wizarpos.WizarPosTerminalStore;

import fi.iki.elonen.NanoHTTPD;

import java.util.HashMap;
import java.util.Map;

/** Acquires and releases exclusive, expiring payment-terminal leases. */
public final class PaymentTerminalLeaseHandler implements RouteHandler {
    private static final String ROOT = "/payment-terminals/lease/";
    private static final String JSON = "application/json";

    private final Gson gson = new Gson();

    /**
     * Kept separate from IllegalArgumentException so an unconfigured terminal maps to 404 while a
     * disabled one maps to 400.
     */
    private static final class TerminalNotFound extends RuntimeException {
        TerminalNotFound(String message) { super(message); }
    }

    @Override
    public NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session) {
        try {
            if (!NanoHTTPD.Method.POST.equals(session.getMethod())) {
                return error(NanoHTTPD.Response.Status.NOT_FOUND, 404,
                        "Payment terminal lease route not found");
            }
            // The session check runs before the body is parsed, so an unauthenticated caller gets
            // 401 even with a malformed body.
            new StaffAuthService(MyApp.getInstance().getBoxAppDatabase())
                    .requireSession(session.getHeaders().get("x-staff-session"));
            LeaseRequest body = parse(session);
            requireText(body.terminal_id, "Terminal");
            requireText(body.device_id, "POS device");
            // A null label skips the check, so lease_id is validated only on paths ending in
            // /release.
            requireText(body.lease_id, session.getUri().endsWith("/release") ? "Lease" : null);
            // Validation has already run before these exact-path checks, so an unknown POST path
            // with a bad body answers 400 rather than 404.
            if (session.getUri().equals(ROOT + "acquire")) return acquire(body);
            if (session.getUri().equals(ROOT + "release")) return release(body);
            return error(NanoHTTPD.Response.Status.NOT_FOUND, 404,
                    "Payment terminal lease route not found");
        } catch (StaffAuthException e) {
            return error(NanoHTTPD.Response.Status.UNAUTHORIZED, 401, e.getMessage());
        } catch (TerminalNotFound e) {
            return error(NanoHTTPD.Response.Status.NOT_FOUND, 404, e.getMessage());
        } catch (IllegalArgumentException e) {
            return error(NanoHTTPD.Response.Status.BAD_REQUEST, 400, e.getMessage());
        } catch (Exception e) {
            DiagnosticLog.event("API_HANDLER_FAILURE", "BOXAPP_POS_API_SERVER",
                    "PaymentTerminalLeaseHandler", e);
            return error(NanoHTTPD.Response.Status.INTERNAL_ERROR, 500,
                    "Payment terminal lease operation failed");
        }
    }

    private NanoHTTPD.Response acquire(LeaseRequest body) {
        requireText(body.order_id, "Order");
        requireText(body.request_id, "Request");
        requireTerminal(body.terminal_id);
        long now = System.currentTimeMillis();
        WizarPosTerminalLeasePolicy.AcquireDecision decision = leaseStore().acquire(
                body.terminal_id.trim(), body.device_id.trim(), body.order_id.trim(),
                body.request_id.trim(), now);
        if (decision instanceof WizarPosTerminalLeasePolicy.AcquireDecision.Busy) {
            WizarPosTerminalLeasePolicy.AcquireDecision.Busy busy =
                    (WizarPosTerminalLeasePolicy.AcquireDecision.Busy) decision;
            // Clamps the store's retry hint to between 250 and 2000 ms: 50 becomes 250, 800 stays
            // 800, and 5000 becomes 2000.
            long retry = Math.min(2_000L, Math.max(250L, busy.getRetryAfterMs()));
            Map<String, Object> map = base(409, "BUSY");
            map.put("terminal_id", body.terminal_id.trim());
            map.put("expires_at", busy.getExpiresAt());
            map.put("retry_after_ms", retry);
            return response(NanoHTTPD.Response.Status.CONFLICT, map);
        }
        WizarPosTerminalLeasePolicy.AcquireDecision.Acquired acquired =
                (WizarPosTerminalLeasePolicy.AcquireDecision.Acquired) decision;
        WizarPosTerminalLeasePolicy.Lease lease = acquired.getLease();
        Map<String, Object> map = base(200, "ACQUIRED");
        map.put("terminal_id", lease.getTerminalConfigurationId());
        map.put("lease_id", lease.getLeaseId());
        map.put("acquired_at", lease.getAcquiredAt());
        map.put("expires_at", lease.getExpiresAt());
        map.put("server_time", System.currentTimeMillis());
        map.put("replayed", acquired.getReplayed());
        map.put("lease_duration_ms", WizarPosTerminalLeasePolicy.LEASE_DURATION_MS);
        return response(NanoHTTPD.Response.Status.OK, map);
    }

    private NanoHTTPD.Response release(LeaseRequest body) {
        // All three ids are trimmed, and a false result from the store becomes 409 with a fixed
        // message.
        boolean released = leaseStore().release(body.terminal_id.trim(), body.lease_id.trim(),
                body.device_id.trim(), System.currentTimeMillis());
        if (!released) {
            return error(NanoHTTPD.Response.Status.CONFLICT, 409,
                    "This terminal lease is no longer current");
        }
        return response(NanoHTTPD.Response.Status.OK, base(200, "RELEASED"));
    }

    /**
     * Compares the trimmed id with each stored terminal: a disabled match gives 400, and no match
     * gives 404 through TerminalNotFound.
     */
    private void requireTerminal(String terminalId) {
        for (WizarPosTerminalConfiguration terminal
                : new WizarPosTerminalStore(MyApp.getInstance()).getAll()) {
            if (terminal.getId().equals(terminalId.trim())) {
                if (terminal.getDisabled()) {
                    throw new IllegalArgumentException("Payment terminal is disabled");
                }
                return;
            }
        }
        throw new TerminalNotFound("Payment terminal is not configured on the Main POS");
    }

    private WizarPosTerminalLeaseStore leaseStore() {
        return new WizarPosTerminalLeaseStore(MyApp.getInstance());
    }

    /**
     * A missing or blank body and text that Gson cannot parse both give 400. A body of JSON null
     * also gives 400, because fromJson then returns null.
     */
    private LeaseRequest parse(NanoHTTPD.IHTTPSession session) throws Exception {
        Map<String, String> files = new HashMap<>();
        session.parseBody(files);
        String body = files.get("postData");
        if (body == null || body.trim().isEmpty()) {
            throw new IllegalArgumentException("Request body is required");
        }
        LeaseRequest parsed;
        try {
            parsed = gson.fromJson(body, LeaseRequest.class);
        } catch (JsonParseException e) {
            throw new IllegalArgumentException("Request body must be a JSON object");
        }
        if (parsed == null) throw new IllegalArgumentException("Request body is required");
        return parsed;
    }

    private static void requireText(String value, String label) {
        // The length limit counts the untrimmed value, so 128 characters pass and 129 fail even
        // when some are surrounding spaces, and the message still says "is required".
        if (label != null && (value == null || value.trim().isEmpty() || value.length() > 128)) {
            throw new IllegalArgumentException(label + " is required");
        }
    }

    private Map<String, Object> base(int code, String status) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("status", status);
        return map;
    }

    /**
     * A null message, as from an exception created without one, falls back to the generic failure
     * text.
     */
    private NanoHTTPD.Response error(NanoHTTPD.Response.Status status, int code,
                                     String message) {
        Map<String, Object> map = base(code, "ERROR");
        map.put("message", message == null
                ? "Payment terminal lease operation failed" : message);
        return response(status, map);
    }

    private NanoHTTPD.Response response(NanoHTTPD.Response.Status status, Object body) {
        return NanoHTTPD.newFixedLengthResponse(status, JSON, gson.toJson(body));
    }

    /**
     * Field names match the snake_case JSON keys so Gson fills them directly; absent keys stay
     * null and are then rejected by requireText.
     */
    private static final class LeaseRequest {
        String terminal_id;
        String device_id;
        String order_id;
        String request_id;
        String lease_id;
    }
}
