/*
 * Authorizes native POS actions with single-use grant tokens, then runs the payment-terminal,
 * printer-assignment and pending-purchase operations those grants cover. A request whose path has
 * none of the listed suffixes issues a token: the x-staff-session header must name a valid
 * session, the action's permission is resolved, and the token is bound to the action, its args,
 * the session and the authorizing staff member. The other routes first check the action name
 * against their allowed set (the /consume route accepts any action), then pass the token, action
 * and args to NativeActionGrants.consume, and only after that read and validate their own fields.
 * Purchase routes build a WizarPosPurchaseCoordinator on the shared active terminal client and
 * return its results serialized with Gson.
 */
package com.mirafen.pos.BoxApp.server.handlers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirafen.pos.BoxApp.server.RouteHandler;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.auth.ActionAuthorization;
import com.mirafen.pos.auth.NativeActionGrants;
import com.mirafen.pos.auth.RefundAccess;
import com.mirafen.pos.auth.StaffAuthException;
import com.mirafen.pos.auth.StaffAuthService;
import com.mirafen.pos.auth.StaffAuthorizationException;
import com.mirafen.pos.auth.StaffIdentity;
import com.mirafen.pos.payment.wizarpos.WizarPosActiveTerminalOperation;
import com.mirafen.pos.payment.wizarpos.WizarPosDirectApprovalHandoff;
import com.mirafen.pos.payment.wizarpos.WizarPosPurchaseCoordinator;
import com.mirafen.pos.payment.wizarpos.WizarPosSocketClient;
import com.mirafen.pos.payment.wizarpos.WizarPosTerminalConfiguration;
import com.mirafen.pos.payment.wizarpos.WizarPosTerminalLeaseStore;
import com.mirafen.pos.payment.wizarpos.WizarPosTerminalStore;
import com.mirafen.pos.payment.wizarpos.WizarPosTransactionAttempt;
import com.mirafen.pos.payment.wizarpos.WizarPosTransactionStore;
import com.mirafen.pos.printer.PrinterAssignmentService;

import fi.iki.elonen.NanoHTTPD;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Issues and consumes staff-permission grant tokens for native actions. */
public final class NativePermissionHandler implements RouteHandler {
    /**
     * Routes by URI suffix and always answers JSON whose "code" field matches the HTTP status: 200
     * on success, 409 for concurrent modification and for the two coordinator errors, 403 and 401
     * for the two staff exceptions, and 400 for everything else.
     */
    @Override public NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session) {
        JsonObject body = new JsonObject();
        // Starts at 409 so the TerminalUnavailable and ResultUnknown handlers, which never set a
        // code, still answer 409 Conflict along with their error_kind.
        int code = 409;
        try {
            // A non-POST method throws here and ends as 400, like every other unexpected
            // exception.
            if (session.getMethod() != NanoHTTPD.Method.POST) throw new IllegalArgumentException();
            Map<String, String> files = new HashMap<>(); session.parseBody(files);
            JsonObject request = JsonParser.parseString(files.get("postData")).getAsJsonObject();
            String action = request.get("action").getAsString();
            // Matching on the suffix means any path ending in one of these segments reaches the
            // same branch, whatever its prefix.
            if (session.getUri().endsWith("/purchase-operation")) {
                handlePurchaseOperation(request, action, body);
            } else if (session.getUri().endsWith("/purchase-status")) {
                if (!action.equals("getPendingPaymentTerminalPurchase")) throw new IllegalArgumentException();
                // The grant is spent before args are checked, so a malformed args array still uses
                // up the token.
                NativeActionGrants.consume(request.get("grant_token").getAsString(), action, request.get("args"));
                JsonArray args = request.getAsJsonArray("args");
                // Exactly one non-null argument, the order id, is allowed: args ["  A17 "] gives
                // "A17" after trimming, while [""] or [null] gives 400.
                if (args == null || args.size() != 1 || args.get(0).isJsonNull()) throw new IllegalArgumentException();
                String orderId = args.get(0).getAsString().trim();
                if (orderId.isEmpty()) throw new IllegalArgumentException();
                WizarPosTransactionAttempt pending = new WizarPosTransactionStore(MyApp.getInstance()).pendingForOrder(orderId);
                // toJsonTree turns a null attempt into a JSON null element rather than failing.
                body.add("attempt", new Gson().toJsonTree(pending));
            } else if (session.getUri().endsWith("/payment-terminals")) {
                if (!action.equals("getPaymentTerminals")
                        && !action.equals("assignPaymentTerminal")
                        && !action.equals("getAssignedPaymentTerminalForPayment")) {
                    throw new IllegalArgumentException();
                }
                NativeActionGrants.consume(request.get("grant_token").getAsString(), action, request.get("args"));
                // The device id comes from the request object, not from args, and must be
                // non-blank after trimming.
                String deviceId = request.get("device_id").getAsString().trim();
                if (deviceId.isEmpty()) throw new IllegalArgumentException();
                WizarPosTerminalStore store = new WizarPosTerminalStore(MyApp.getInstance());
                List<WizarPosTerminalConfiguration> state;
                if (action.equals("assignPaymentTerminal")) {
                    JsonElement assigned = request.getAsJsonArray("args").get(0);
                    // A JSON-null first argument becomes an empty terminal id, which is passed to
                    // store.assign unchanged.
                    String terminalId = assigned == null || assigned.isJsonNull()
                            ? ""
                            : assigned.getAsString().trim();
                    state = store.assign(terminalId, deviceId);
                } else if (action.equals("getAssignedPaymentTerminalForPayment")) {
                    // Builds a list of at most one terminal: the first enabled one whose assigned
                    // device list contains deviceId or whose single assigned device id equals it.
                    // The list stays empty when none matches.
                    state = new ArrayList<>();
                    for (WizarPosTerminalConfiguration terminal : store.getAll()) {
                        if (!terminal.getDisabled()
                                && (terminal.getAssignedDeviceIds().contains(deviceId)
                                || deviceId.equals(terminal.getAssignedDeviceId()))) {
                            state.add(terminal);
                            break;
                        }
                    }
                } else {
                    state = store.getAll();
                }
                body.add("state", new Gson().toJsonTree(state));
            } else if (session.getUri().endsWith("/printer-assignments")) {
                if (!action.equals("getPrinterAssignmentState")
                        && !action.equals("savePrinterAssignments")) {
                    throw new IllegalArgumentException();
                }
                NativeActionGrants.consume(request.get("grant_token").getAsString(), action, request.get("args"));
                // PrinterAssignmentService interprets the action name itself, and its result is
                // returned as state.
                body.add("state", new PrinterAssignmentService(MyApp.getInstance())
                        .execute(action, request.getAsJsonArray("args")));
            } else if (session.getUri().endsWith("/consume")) {
                // Only spends the token, so a successful consume answers with just code 200.
                NativeActionGrants.consume(request.get("grant_token").getAsString(), action, request.get("args"));
            } else {
                // Token-issuing branch, reached for any URI not matched above; a missing or
                // invalid session header fails here with 401.
                String staffSessionId = session.getHeaders().get("x-staff-session");
                StaffIdentity authenticated = new StaffAuthService(MyApp.getInstance().getBoxAppDatabase())
                        .requireSession(staffSessionId);
                String permission = NativeActionGrants.permission(action);
                final StaffIdentity staff;
                // Refund permission is checked against a specific order, and every other
                // permission goes through ActionAuthorization.authority. Either way, the resulting
                // staff member is the one bound to the grant.
                if ("pos.payment.refund".equals(permission)) {
                    JsonArray actionArgs = request.getAsJsonArray("args");
                    if (actionArgs == null || actionArgs.size() == 0) throw new IllegalArgumentException();
                    JsonElement first = actionArgs.get(0);
                    // The order id is read from a first argument's orderId field when that
                    // argument is an object, or from the argument itself otherwise, so both
                    // [{"orderId":"A1"}] and ["A1"] resolve to A1.
                    String orderId = (first.isJsonObject() ? first.getAsJsonObject().get("orderId") : first).getAsString();
                    staff = RefundAccess.require(
                            MyApp.getInstance().getBoxAppDatabase(), staffSessionId, orderId, authenticated);
                } else staff = ActionAuthorization.authority(authenticated, permission);
                body.addProperty("grant_token", NativeActionGrants.issue(
                        action, request.get("args"), staffSessionId, staff));
            }
            // Reached only when every step above succeeded; any exception leaves the preset code
            // or the one set in its catch.
            code = 200;
        } catch (WizarPosPurchaseCoordinator.TerminalUnavailable ignored) {
            body.addProperty("error_kind", "TERMINAL_UNAVAILABLE");
        } catch (WizarPosPurchaseCoordinator.ResultUnknown ignored) {
            body.addProperty("error_kind", "RESULT_UNKNOWN");
        } catch (ConcurrentModificationException ignored) {
            code = 409;
        }
        catch (StaffAuthorizationException e) { code = 403; } catch (StaffAuthException e) { code = 401; } catch (Exception e) { code = 400; }
        body.addProperty("code", code);
        // Status.lookup converts the numeric code to the NanoHTTPD status, and the same number is
        // repeated in the body.
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.lookup(code), "application/json", body.toString());
    }

    /**
     * Direct-purchase actions are handed off before any grant is consumed, because
     * handleDirectPurchase consumes the grant itself. Remote actions take exactly two args: for a
     * query, an id string and a lease object; otherwise, a purchase payload object and a
     * generation string.
     */
    private void handlePurchaseOperation(JsonObject request, String action, JsonObject body) {
        if (action.equals("prepareDirectTerminalPurchase")
                || action.equals("markDirectTerminalPurchaseSent")
                || action.equals("finishDirectTerminalPurchase")
                || action.equals("retireUnapprovedTerminalPurchase")) {
            handleDirectPurchase(request, action, body);
            return;
        }
        if (!action.equals("prepareRemoteTerminalPurchase")
                && !action.equals("startRemoteTerminalPurchase")
                && !action.equals("cancelRemoteTerminalPurchase")
                && !action.equals("queryPaymentTerminalPurchase")) {
            throw new IllegalArgumentException();
        }
        NativeActionGrants.consume(request.get("grant_token").getAsString(), action, request.get("args"));
        JsonArray args = request.getAsJsonArray("args");
        String deviceId = request.get("device_id").getAsString().trim();
        if (deviceId.isEmpty() || args == null || args.size() != 2) throw new IllegalArgumentException();
        WizarPosPurchaseCoordinator coordinator = new WizarPosPurchaseCoordinator(
                MyApp.getInstance(), WizarPosActiveTerminalOperation.INSTANCE.getClient());
        // A query is refused with 400 unless the lease named in args[1] is still current for this
        // device at the present time.
        if (action.equals("queryPaymentTerminalPurchase")) {
            JsonObject lease = args.get(1).getAsJsonObject();
            String terminalId = lease.get("terminalConfigurationId").getAsString();
            String leaseId = lease.get("terminalLeaseId").getAsString();
            if (new WizarPosTerminalLeaseStore(MyApp.getInstance()).currentExpiry(
                    terminalId, leaseId, deviceId, System.currentTimeMillis()) == null) {
                throw new IllegalArgumentException("The terminal lease is no longer current");
            }
            body.add("recovery", new Gson().toJsonTree(coordinator.recover(
                    args.get(0).getAsString(), deviceId, terminalId, leaseId, Long.MAX_VALUE)));
            return;
        }
        JsonObject payload = args.get(0).getAsJsonObject();
        String generation = args.get(1).getAsString();
        // amountMinor must be a JSON number, so a quoted "1250" is rejected here even though
        // getAsBigDecimal could parse it.
        if (!payload.get("amountMinor").isJsonPrimitive() || !payload.getAsJsonPrimitive("amountMinor").isNumber()) {
            throw new IllegalArgumentException();
        }
        // longValueExact throws for a fractional or out-of-range value, so 1250 passes but 12.5
        // ends as 400. expectedRevision below follows the same rule.
        long amountMinor = payload.get("amountMinor").getAsBigDecimal().longValueExact();
        WizarPosPurchaseCoordinator.Request purchase = new WizarPosPurchaseCoordinator.Request(
                payload.get("orderId").getAsString(),
                deviceId,
                payload.get("terminalConfigurationId").getAsString(),
                payload.get("terminalLeaseId").getAsString(),
                Long.MAX_VALUE,
                payload.get("paymentMethodId").getAsString(),
                payload.get("paymentMethodName").getAsString(),
                payload.get("paymentType").getAsString(),
                amountMinor,
                payload.get("expectedRevision").getAsBigDecimal().longValueExact());
        if (action.equals("prepareRemoteTerminalPurchase")) {
            body.add("attempt", new Gson().toJsonTree(coordinator.prepareRemote(purchase, generation)));
        } else if (action.equals("startRemoteTerminalPurchase")) {
            body.add("outcome", new Gson().toJsonTree(coordinator.startPrepared(purchase, generation)));
        } else {
            body.addProperty("cancelled", coordinator.cancelRemote(
                    purchase.getOrderId(), deviceId, purchase.getTerminalId(),
                    purchase.getLeaseId(), generation));
        }
    }

    /**
     * Direct purchases take three args, with the device id third. That id is trimmed before it is
     * compared with the request's device_id, but the request value is compared as sent, so a
     * request device_id of " T1" never matches.
     */
    private void handleDirectPurchase(JsonObject request, String action, JsonObject body) {
        NativeActionGrants.consume(request.get("grant_token").getAsString(), action, request.get("args"));
        JsonArray args = request.getAsJsonArray("args");
        if (args == null || args.size() != 3) throw new IllegalArgumentException();
        String deviceId = args.get(2).getAsString().trim();
        if (deviceId.isEmpty() || !deviceId.equals(request.get("device_id").getAsString())) {
            throw new IllegalArgumentException();
        }
        WizarPosPurchaseCoordinator coordinator = new WizarPosPurchaseCoordinator(
                MyApp.getInstance(), WizarPosActiveTerminalOperation.INSTANCE.getClient());
        if (action.equals("retireUnapprovedTerminalPurchase")) {
            body.add("attempt", new Gson().toJsonTree(
                    coordinator.retireUnapproved(args.get(0).getAsString())));
            return;
        }
        if (action.equals("prepareDirectTerminalPurchase")) {
            JsonObject payload = args.get(0).getAsJsonObject();
            // Unlike the remote path, amountMinor is not type-checked first, so a numeric string
            // such as "1250" passes through getAsBigDecimal.
            long amountMinor = payload.get("amountMinor").getAsBigDecimal().longValueExact();
            // Passes the literal lease id "DIRECT" and 0L where the remote path passes the
            // caller's lease id and Long.MAX_VALUE; the generation comes from args[1].
            WizarPosPurchaseCoordinator.Request purchase = new WizarPosPurchaseCoordinator.Request(
                    payload.get("orderId").getAsString(), deviceId,
                    payload.get("terminalConfigurationId").getAsString(), "DIRECT", 0L,
                    payload.get("paymentMethodId").getAsString(),
                    payload.get("paymentMethodName").getAsString(),
                    payload.get("paymentType").getAsString(), amountMinor,
                    payload.get("expectedRevision").getAsBigDecimal().longValueExact());
            body.add("attempt", new Gson().toJsonTree(
                    coordinator.prepareDirect(purchase, args.get(1).getAsString())));
        } else if (action.equals("markDirectTerminalPurchaseSent")) {
            body.add("attempt", new Gson().toJsonTree(
                    coordinator.markDirectSent(args.get(0).getAsString(), deviceId)));
        } else {
            String attemptId = args.get(0).getAsString();
            // args[1] is either null, meaning no terminal result, or a JSON string that itself
            // holds a serialized PurchaseResult. A nested object instead of a string fails
            // getAsString and ends as 400.
            JsonElement raw = args.get(1);
            final WizarPosTransactionAttempt settled;
            if (raw == null || raw.isJsonNull()) {
                settled = coordinator.finishDirectFailure(attemptId, deviceId);
            } else {
                WizarPosSocketClient.PurchaseResult result = new Gson().fromJson(
                        raw.getAsString(), WizarPosSocketClient.PurchaseResult.class);
                // Approved results go to the approval handoff. Pending, retryable-inconclusive and
                // not-found results are finished as failures without passing the result, and any
                // other result is recorded as a decline together with its details.
                if (result.getApproved()) {
                    settled = new WizarPosDirectApprovalHandoff(MyApp.getInstance())
                            .register(attemptId, deviceId, result);
                } else if (result.getPending() || result.getRetryableInconclusive()
                        || result.getNotFound()) {
                    settled = coordinator.finishDirectFailure(attemptId, deviceId);
                } else {
                    settled = coordinator.finishDirectDecline(attemptId, deviceId, result);
                }
            }
            body.add("attempt", new Gson().toJsonTree(settled));
        }
    }
}
