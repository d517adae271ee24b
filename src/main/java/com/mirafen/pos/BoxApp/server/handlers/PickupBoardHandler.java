/*
 * Serves the pickup display. GET /pickup/board lists today's tickets as JSON, and POST
 * /pickup/{id}/ready or /pickup/{id}/clear changes one order's pickup state once a staff session
 * is confirmed. Each request builds a fresh PickupBoard over the database taken from the supplier.
 * Every outcome, errors included, is a JSON object whose "code" field matches the HTTP status.
 */
package com.mirafen.pos.BoxApp.server.handlers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.BoxApp.server.RouteHandler;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.auth.StaffAuthException;
import com.mirafen.pos.auth.StaffAuthService;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.order.OrderNotFoundException;
import com.mirafen.pos.order.PickupBoard;

import fi.iki.elonen.NanoHTTPD;

import java.util.Date;
import java.util.HashMap;
import java.util.function.Supplier;

public final class PickupBoardHandler implements RouteHandler {
    private final Gson gson = new Gson();
    /**
     * The supplier is called on every request, not at construction, so the no-argument constructor
     * reads the application database only when a request arrives.
     */
    private final Supplier<BoxAppDatabase> databaseSupplier;

    public PickupBoardHandler(Supplier<BoxAppDatabase> databaseSupplier) {
        this.databaseSupplier = databaseSupplier;
    }

    public PickupBoardHandler() {
        this(() -> MyApp.getInstance().getBoxAppDatabase());
    }

    @Override
    public NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session) {
        JsonObject result = new JsonObject();
        // The default of 404 stays for an unknown route and for OrderNotFoundException, whose
        // catch block never changes the code.
        int code = 404;
        try {
            if (NanoHTTPD.Method.POST.equals(session.getMethod())) {
                // This reads the POST body off the stream, and the parsed map is thrown away. The
                // routes below use only the URI and headers.
                session.parseBody(new HashMap<>());
            }
            BoxAppDatabase database = databaseSupplier.get();
            PickupBoard board = new PickupBoard(database);
            String uri = session.getUri();
            if (NanoHTTPD.Method.GET.equals(session.getMethod()) && "/pickup/board".equals(uri)) {
                JsonArray tickets = new JsonArray();
                // PickupBoard.today decides which tickets count as today for the current time.
                // Each ticket becomes one JSON object in the "tickets" array.
                for (PickupBoard.Ticket ticket : board.today(new Date())) {
                    JsonObject item = new JsonObject();
                    item.addProperty("order_id", ticket.orderId);
                    item.addProperty("ticket_number", ticket.ticketNumber);
                    item.addProperty("status", ticket.status);
                    item.addProperty("ready_at", ticket.readyAt);
                    item.addProperty("created_at", ticket.createdAt);
                    tickets.add(item);
                }
                result.add("tickets", tickets);
                code = 200;
            } else if (NanoHTTPD.Method.POST.equals(session.getMethod()) && uri.matches("/pickup/[^/]+/(ready|clear)")) {
                // Only the mutating route checks the staff session. A failed check throws
                // StaffAuthException, which the handler answers with 401.
                new StaffAuthService(database).requireSession(session.getHeaders().get("x-staff-session"));
                // "/pickup/A17/ready".split("/") gives ["", "pickup", "A17", "ready"]. So parts[2]
                // is the order id and parts[3] is the action.
                String[] parts = uri.split("/");
                Date now = new Date();
                boolean changed = "ready".equals(parts[3])
                        ? board.markReady(parts[2], now)
                        : board.clear(parts[2], now);
                result.addProperty("changed", changed);
                // The status is re-read from the stored order after the update. The response
                // therefore shows the persisted state even when "changed" is false.
                result.addProperty("pickup_status", PickupBoard.status(database.orderDao().getOrder(parts[2])));
                code = 200;
            } else {
                result.addProperty("message", "Pickup route not found");
            }
        } catch (StaffAuthException error) {
            result.addProperty("message", "Staff session required");
            code = 401;
        } catch (OrderNotFoundException error) {
            result.addProperty("message", "Order not found");
        } catch (Exception error) {
            DiagnosticLog.event("API_HANDLER_FAILURE", "BOXAPP_POS_API_SERVER", "PickupBoardHandler", error);
            result.addProperty("message", "Pickup display update failed");
            code = 500;
        }
        result.addProperty("code", code);
        // Status.lookup turns the integer code back into the NanoHTTPD status, so the HTTP status
        // and the body's "code" always agree.
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.lookup(code), "application/json",
                gson.toJson(result));
    }
}
