/*
 * Answers an exact GET /payment-methods request with the catalogue's active payment methods,
 * wrapped in a PaymentMethodsResponse and serialized with Gson. A valid staff session from the
 * x-staff-session header is required before the catalogue is read. Any other method or path gets
 * 404, an authentication failure gets 401 with its message, and any other failure is logged and
 * answered with 500.
 */
package com.mirafen.pos.BoxApp.server.handlers;

import com.google.gson.Gson;
import com.mirafen.pos.BoxApp.server.RouteHandler;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.auth.StaffAuthException;
import com.mirafen.pos.auth.StaffAuthService;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.order.PaymentMethodCatalog;
import com.mirafen.pos.order.api.PaymentMethodsResponse;

import fi.iki.elonen.NanoHTTPD;

/** Serves the active payment-method catalogue. */
public final class PaymentMethodHandler implements RouteHandler {

    private static final String JSON = "application/json";
    private static final String PATH = "/payment-methods";

    private final Gson gson = new Gson();

    @Override
    public NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session) {
        try {
            // The URI must equal the path exactly, so a trailing slash also produces 404.
            if (!NanoHTTPD.Method.GET.equals(session.getMethod()) || !PATH.equals(session.getUri())) {
                return response(NanoHTTPD.Response.Status.NOT_FOUND,
                        PaymentMethodsResponse.error(404, "Payment method route not found"));
            }
            new StaffAuthService(MyApp.getInstance().getBoxAppDatabase())
                    .requireSession(session.getHeaders().get("x-staff-session"));
            PaymentMethodCatalog catalog = new PaymentMethodCatalog(
                    MyApp.getInstance().getBoxAppDatabase().syncDataDao()
            );
            return response(NanoHTTPD.Response.Status.OK, PaymentMethodsResponse.success(catalog.activeMethods()));
        } catch (StaffAuthException e) {
            return response(NanoHTTPD.Response.Status.UNAUTHORIZED, PaymentMethodsResponse.error(401, e.getMessage()));
        } catch (Exception e) {
            // Only unexpected failures are logged, and the caller sees a fixed message instead of
            // the exception text.
            DiagnosticLog.event("API_HANDLER_FAILURE", "BOXAPP_POS_API_SERVER", "PaymentMethodHandler", e);
            return response(NanoHTTPD.Response.Status.INTERNAL_ERROR,
                    PaymentMethodsResponse.error(500, "Payment methods could not be loaded"));
        }
    }

    private NanoHTTPD.Response response(NanoHTTPD.Response.Status status, Object body) {
        return NanoHTTPD.newFixedLengthResponse(status, JSON, gson.toJson(body));
    }
}
