/*
 * Serves the authoritative menu selection to secondary devices when this BoxApp acts as the main
 * POS. A request passes through fixed gates in order: only a GET on the exact path is accepted,
 * then activation, a completed initial sync and the main role are required, and finally the
 * deviceId query parameter must name a registered active device. Only then is
 * MenuSelectionCoordinator asked for its response. Gate failures give 404 or 403, and coordinator
 * failures are logged and returned as 500.
 */
package com.mirafen.pos.BoxApp.server.handlers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mirafen.pos.BoxApp.server.RouteHandler;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.bridge.ActivationStateStore;
import com.mirafen.pos.catalog.selection.MenuSelectionCoordinator;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.network.ApiResponse;
import com.mirafen.pos.sync.local.LocalSyncSnapshotRepository;

import fi.iki.elonen.NanoHTTPD;

/** Menu-selection endpoint served by the main BoxApp POS to registered secondary devices. */
public final class MenuSelectionHandler implements RouteHandler {
    private static final String PATH = "/catalog/menu-selection";
    private static final String ROLE_MAIN_BOXAPP_POS = "MAIN_BOXAPP_POS";
    /**
     * serializeNulls keeps null fields in the JSON output, so they appear explicitly rather than
     * being omitted.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    @Override
    public NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session) {
        // Any other method or path gets a plain-text 404 rather than a JSON error.
        if (!(NanoHTTPD.Method.GET.equals(session.getMethod()) && PATH.equals(session.getUri()))) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND,
                    "text/plain", "404 Not Found");
        }
        Context context = MyApp.getInstance().getApplicationContext();
        ActivationStateStore state = new ActivationStateStore(context);
        if (!state.isActivated() || !state.isInitialSyncComplete()
                || !ROLE_MAIN_BOXAPP_POS.equals(state.getRole())) {
            return json(NanoHTTPD.Response.Status.FORBIDDEN,
                    error(403, "BoxApp initial synchronization is not complete"));
        }
        // The device check reads the local sync snapshot, so a secondary device unknown to the
        // last sync is refused.
        if (!new LocalSyncSnapshotRepository(MyApp.getInstance().getBoxAppDatabase())
                .isRegisteredActiveDevice(session.getParms().get("deviceId"))) {
            return json(NanoHTTPD.Response.Status.FORBIDDEN,
                    error(403, "Secondary device is not registered and active"));
        }
        try {
            MenuSelectionCoordinator coordinator =
                    new MenuSelectionCoordinator(MyApp.getInstance().getApplicationContext());
            return json(NanoHTTPD.Response.Status.OK,
                    coordinator.authoritativeResponse("http-reconcile"));
        } catch (Exception e) {
            DiagnosticLog.event("API_HANDLER_FAILURE", "BOXAPP_POS_API_SERVER", "MenuSelectionHandler", e);
            // The exception message is appended to the 500 text returned to the secondary device.
            return json(NanoHTTPD.Response.Status.INTERNAL_ERROR,
                    error(500, "BoxApp menu selection reconciliation failed: " + e.getMessage()));
        }
    }

    private static NanoHTTPD.Response json(NanoHTTPD.Response.Status status, Object body) {
        return NanoHTTPD.newFixedLengthResponse(status, "application/json", GSON.toJson(body));
    }

    /**
     * Wraps a code and message in ApiResponse so errors share the shape of the coordinator's
     * success responses.
     */
    private static ApiResponse error(int code, String message) {
        ApiResponse response = new ApiResponse();
        response.code = code;
        response.msg = message;
        return response;
    }
}
