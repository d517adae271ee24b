/*
 * Serves the BoxApp local HTTP API on all IPv4 addresses. Each request is wrapped by
 * LocalHttpCapture and tagged with the trace id from the x-pos-trace-id header. Protected paths
 * also pass through ActionAuthorization before route picks a handler by URI. route takes the first
 * matching branch, so the order of its checks decides which handler owns overlapping paths. Every
 * outcome is timed and logged through DiagnosticLog except support-log uploads, and any exception
 * becomes a generic 500 JSON reply.
 */
package com.mirafen.pos.BoxApp.server;

import com.mirafen.pos.BoxApp.server.handlers.ActivationHandler;
import com.mirafen.pos.BoxApp.server.handlers.AuditLogHandler;
import com.mirafen.pos.BoxApp.server.handlers.CashDrawerHandler;
import com.mirafen.pos.BoxApp.server.handlers.CashMovementHandler;
import com.mirafen.pos.BoxApp.server.handlers.DayEndHandler;
import com.mirafen.pos.BoxApp.server.handlers.MenuSelectionHandler;
import com.mirafen.pos.BoxApp.server.handlers.NativePermissionHandler;
import com.mirafen.pos.BoxApp.server.handlers.OrderHandler;
import com.mirafen.pos.BoxApp.server.handlers.PaymentMethodHandler;
import com.mirafen.pos.BoxApp.server.handlers.PaymentTerminalLeaseHandler;
import com.mirafen.pos.BoxApp.server.handlers.PickupBoardHandler;
import com.mirafen.pos.BoxApp.server.handlers.SoldOutHandler;
import com.mirafen.pos.BoxApp.server.handlers.StaffAuthHandler;
import com.mirafen.pos.BoxApp.server.handlers.SupportLogUploadHandler;
import com.mirafen.pos.BoxApp.server.handlers.SyncSnapshotHandler;
import com.mirafen.pos.BoxApp.server.handlers.TransactionHandler;
import com.mirafen.pos.BoxApp.server.handlers.TransactionReportHandler;
import com.mirafen.pos.auth.ActionAuthorization;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.diagnostics.LocalHttpCapture;

import fi.iki.elonen.NanoHTTPD;

/**
 * Local HTTP API server. Authorizes protected paths and routes requests to their handlers.
 */
public class MyHttpServer extends NanoHTTPD {

    /**
     * Handlers held in fields are built once and reused across requests; those created inside
     * route are built fresh for each request.
     */
    private final ActivationHandler activationHandler = new ActivationHandler();
    private final AuditLogHandler auditLogHandler = new AuditLogHandler();
    private final SupportLogUploadHandler supportLogUploadHandler = new SupportLogUploadHandler();
    private final MenuSelectionHandler menuSelectionHandler = new MenuSelectionHandler();
    private final SyncSnapshotHandler syncSnapshotHandler = new SyncSnapshotHandler();
    private final OrderHandler orderHandler = new OrderHandler();
    private final PaymentMethodHandler paymentMethodHandler = new PaymentMethodHandler();
    private final PaymentTerminalLeaseHandler paymentTerminalLeaseHandler =
            new PaymentTerminalLeaseHandler();
    private final StaffAuthHandler staffAuthHandler = new StaffAuthHandler();
    private final SoldOutHandler soldOutHandler = new SoldOutHandler();
    private final TransactionHandler transactionHandler = new TransactionHandler();

    public MyHttpServer(int port) {
        super("0.0.0.0", port); // 监听所有 IPv4 地址
    }

    @Override
    public Response serve(IHTTPSession session) {
        long startedAtNanos = System.nanoTime();
        LocalHttpCapture capture = new LocalHttpCapture(session);
        // NanoHTTPD lower-cases header names, so the lowercase key matches however the client
        // capitalized it. The trace opened here is closed in the finally block on every path.
        DiagnosticLog.beginTrace(session.getHeaders().get("x-pos-trace-id"));
        try {
            String uri = session.getUri();
            // These paths must pass ActionAuthorization. Anything else, such as /pickup/,
            // /auth/staff, /sync/ or /activation, goes straight to route.
            boolean authenticatedPath = uri.startsWith("/orders")
                    || uri.startsWith("/cash-movements")
                    || uri.equals("/cash-drawer/open")
                    || uri.startsWith("/reports/")
                    || uri.startsWith("/catalog/")
                    || uri.startsWith("/transaction")
                    || uri.startsWith("/permissions/native")
                    || uri.startsWith("/audit-logs");
            Response response;
            if (authenticatedPath) {
                // try-with-resources closes the authorization only after decorate has applied its
                // changes to the response. route sees the session returned by the authorization,
                // not the raw capture session.
                try (ActionAuthorization authorization =
                             new ActionAuthorization(capture.session())) {
                    response = route(authorization.session());
                    authorization.decorate(response);
                }
            } else {
                response = route(capture.session());
            }
            int status = response.getStatus().getRequestStatus();
            // Support-log uploads are left out of the HTTP diagnostic log.
            if (!session.getUri().startsWith("/support-logs/")) {
                // Elapsed time is logged in whole milliseconds by integer division, so 2,999,999
                // ns logs as 2 ms.
                DiagnosticLog.http("BOXAPP_POS_API_SERVER",
                        session.getMethod().name(), session.getUri(), status, null,
                        (System.nanoTime() - startedAtNanos) / 1_000_000L, null);
            }
            return capture.response(response);
        } catch (Exception e) {
            // This catches failures from authorization, routing and handlers. The exception is
            // logged with status 500, while the client gets only a fixed generic message.
            DiagnosticLog.http("BOXAPP_POS_API_SERVER",
                    session.getMethod().name(), session.getUri(), 500, null,
                    (System.nanoTime() - startedAtNanos) / 1_000_000L, e);
            Response failed = newFixedLengthResponse(
                    Response.Status.INTERNAL_ERROR,
                    "application/json",
                    "{\"code\":500,\"message\":\"BoxApp operation failed\"}");
            return capture.response(failed);
        } finally {
            DiagnosticLog.endTrace();
        }
    }

    /**
     * Checks run top to bottom and the first match wins; a path that matches none gets a
     * plain-text 404. Example: /permissions/native/other passes the protected-path check in serve
     * but matches no branch here, so it ends at 404.
     */
    private Response route(IHTTPSession session) {
        String uri = session.getUri();
        if (uri.equals("/permissions/native")
                || uri.equals("/permissions/native/consume")
                || uri.equals("/permissions/native/printer-assignments")
                || uri.equals("/permissions/native/payment-terminals")
                || uri.equals("/permissions/native/purchase-status")
                || uri.equals("/permissions/native/purchase-operation")) {
            return new NativePermissionHandler().handle(session);
        }
        if (uri.equals("/reports/day-end")) {
            return new DayEndHandler().handle(session);
        }
        if (uri.equals("/reports/pos-transactions")) {
            return new TransactionReportHandler().handle(session);
        }
        if (uri.startsWith("/pickup/")) {
            return new PickupBoardHandler().handle(session);
        }
        if (uri.equals("/cash-drawer/open")) {
            return new CashDrawerHandler().handle(session);
        }
        if (uri.equals("/cash-movements") || uri.equals("/cash-movements/reprint")) {
            return new CashMovementHandler().handle(session);
        }
        if (uri.startsWith("/auth/staff")) {
            return staffAuthHandler.handle(session);
        }
        if (uri.startsWith("/support-logs/")) {
            return supportLogUploadHandler.handle(session);
        }
        if (uri.startsWith("/audit-logs")) {
            return auditLogHandler.handle(session);
        }
        // Example: a POST to /orders/42/draft while the license is read-only gets LicenseGate's
        // 403 JSON and never reaches OrderHandler. Reads and unblocked writes go on to
        // orderHandler.
        if (uri.startsWith("/orders")) {
            // Order writes are blocked while the license is read-only.
            Response blocked = LicenseGate.check(session);
            return blocked != null ? blocked : orderHandler.handle(session);
        }
        if (uri.startsWith("/payment-methods")) {
            return paymentMethodHandler.handle(session);
        }
        if (uri.startsWith("/payment-terminals/lease/")) {
            return paymentTerminalLeaseHandler.handle(session);
        }
        if (uri.startsWith("/catalog/menu-selection")) {
            return menuSelectionHandler.handle(session);
        }
        if (uri.startsWith("/catalog/sold-out")) {
            return soldOutHandler.handle(session);
        }
        // Any path starting with /transaction, including /transactions, gets 410 here. It reaches
        // this point only after passing through ActionAuthorization in serve, because the same
        // prefix is protected.
        if (uri.startsWith("/transaction")) {
            return newFixedLengthResponse(Response.Status.GONE,
                    "application/json",
                    "{\"code\":410,\"message\":\"Use the authenticated orders API\"}");
        }
        if (uri.startsWith("/sync/")) {
            return syncSnapshotHandler.handle(session);
        }
        if (uri.startsWith("/activation")) {
            return activationHandler.handle(session);
        }
        // Protected paths that no branch routes also end here, such as a /reports/ path other than
        // day-end and pos-transactions, or a /catalog/ path other than menu-selection and
        // sold-out.
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Path not found");
    }
}
