/*
 * Exposes the order, payment, refund and kitchen routes under /orders as JSON over NanoHTTPD. A
 * request passes through handle, which holds TerminalPurchaseSafety.LOCK for anything but GET.
 * handleRequest then authenticates the staff session, applies the route-level permission from
 * permissionFor, refuses changes while a refund session, terminal transaction or terminal reversal
 * is pending for the order, and picks a branch by method and path suffix. Each branch parses the
 * body with the shared Gson instance, writes the authenticated staff onto the request, and calls
 * OrderService, RefundService or RefundSessionService against MyApp's database. Thrown exceptions
 * become 400, 401, 403, 404, 409 or 500 responses.
 */
package com.mirafen.pos.BoxApp.server.handlers;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mirafen.pos.BoxApp.server.RouteHandler;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.auth.ActionAuthorization;
import com.mirafen.pos.auth.OrderPermissionChecks;
import com.mirafen.pos.auth.PermissionPolicy;
import com.mirafen.pos.auth.RefundAccess;
import com.mirafen.pos.auth.StaffAuthException;
import com.mirafen.pos.auth.StaffAuthService;
import com.mirafen.pos.auth.StaffAuthorizationException;
import com.mirafen.pos.auth.StaffIdentity;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.diagnostics.DiagnosticStore;
import com.mirafen.pos.order.OrderNotFoundException;
import com.mirafen.pos.order.OrderService;
import com.mirafen.pos.order.OrderValidationException;
import com.mirafen.pos.order.RefundService;
import com.mirafen.pos.order.RefundSessionService;
import com.mirafen.pos.order.TerminalPurchaseSafety;
import com.mirafen.pos.order.api.AdjustOrderDiscountRequest;
import com.mirafen.pos.order.api.AdjustOrderItemRequest;
import com.mirafen.pos.order.api.AdjustServiceChargeRequest;
import com.mirafen.pos.order.api.AdjustTaxExemptionRequest;
import com.mirafen.pos.order.api.ChangeServiceTypeRequest;
import com.mirafen.pos.order.api.CompletePaymentRequest;
import com.mirafen.pos.order.api.CreateOrderRequest;
import com.mirafen.pos.order.api.KitchenActionRequest;
import com.mirafen.pos.order.api.OrderActionRequest;
import com.mirafen.pos.order.api.OrderApiResponse;
import com.mirafen.pos.order.api.OrderSnapshot;
import com.mirafen.pos.order.api.PrintOrderRequest;
import com.mirafen.pos.order.api.RecallPreview;
import com.mirafen.pos.order.api.RefundOrderRequest;
import com.mirafen.pos.order.api.RefundSessionCommand;
import com.mirafen.pos.order.api.SplitOrderItemRequest;
import com.mirafen.pos.order.api.SplitOrderRequest;
import com.mirafen.pos.order.api.UpdateOrderDraftRequest;
import com.mirafen.pos.order.api.VoidCashPaymentRequest;
import com.mirafen.pos.order.persistence.OrderWithItems;
import com.mirafen.pos.order.persistence.entity.RefundSessionEntity;
import com.mirafen.pos.payment.wizarpos.WizarPosReversalStore;
import com.mirafen.pos.payment.wizarpos.WizarPosTransactionStore;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides three constants, the Gson instance is the only field, and each request builds fresh
 * service objects over MyApp's database. State shared between requests therefore lives in the
 * database, in RefundAccess and in the two terminal stores, not in this object.
 */
public class OrderHandler implements RouteHandler {
    /**
     * Content type of every response built here, including the direct responses that bypass
     * response().
     */
    private static final String JSON = "application/json";
    /**
     * Used both as the route-level permission for /void paths in permissionFor and as the
     * authority lookup in voidOrder, so changing it moves both checks together.
     */
    private static final String ORDER_VOID_PERMISSION = "pos.order.void";
    private static final String TAX_EXEMPT_PERMISSION = "pos.order.tax_exempt";
    /**
     * Parses request bodies into the api request classes and serializes every response body, both
     * wrapped OrderApiResponse objects and raw maps or entities.
     */
    private final Gson gson = new Gson();

    /**
     * The lock is held for the whole of handleRequest, so the pending-refund and pending-terminal
     * checks and the change that follows them all happen inside the same critical section. A slow
     * service call on one mutating request delays every other mutating request behind it.
     */
    @Override
    public Response handle(IHTTPSession session) {
        /* Mutating requests are serialized with terminal purchases;
         * reads are not. */
        if (!Method.GET.equals(session.getMethod())) {
            synchronized (TerminalPurchaseSafety.LOCK) {
                return handleRequest(session);
            }
        }
        return handleRequest(session);
    }

    /**
     * Steps run in a fixed order: authenticate, check the route permission, apply the
     * pending-state guard, then dispatch. Dispatch is a chain of suffix tests where the first
     * match wins, so inserting a route means checking that no earlier test also matches its
     * suffix. Every failure is turned into a status code by the catch blocks at the end.
     */
    private Response handleRequest(IHTTPSession session) {
        try {
            // Authentication runs before routing, so even an unknown route gets 401 or 403 rather
            // than 404 when the x-staff-session header does not resolve.
            StaffIdentity staff = requireStaff(session);
            // A null permission means the route either needs none beyond a session or checks its
            // own, as the refund routes and GET by id do further down.
            String requiredPermission = permissionFor(session);
            if (requiredPermission != null) {
                PermissionPolicy.require(staff, requiredPermission);
            }
            String path = session.getUri();
            // The guard covers every non-GET path with something after /orders/{id}, including PUT
            // drafts and the refund session routes. POST /orders does not start with "/orders/"
            // and is skipped, and payment completion is exempt so that an in-progress terminal
            // payment can still be completed.
            if (!Method.GET.equals(session.getMethod())
                    && path.startsWith("/orders/")
                    && !path.endsWith("/payment/complete")) {
                // Example: "/orders/A%2F7/items/adjust" gives routeOrderId "A%2F7/items/adjust",
                // slash at 5, and a decoded lockedOrderId of "A/7". A path with no slash after the
                // id, or with an empty id segment (slash at 0), skips the guard entirely.
                String routeOrderId = path.substring("/orders/".length());
                int slash = routeOrderId.indexOf('/');
                if (slash > 0) {
                    String lockedOrderId = java.net.URLDecoder.decode(
                            routeOrderId.substring(0, slash), StandardCharsets.UTF_8);
                    // Refund session routes are exempt from the active-refund check because they
                    // are the operations that drive or release that very session; without the
                    // exemption an open refund could never be finished.
                    boolean releasingRefund = path.contains("/refund/session/")
                            || path.endsWith("/refund/session");
                    // An active refund session blocks every other change to the order with a 400
                    // until it is finished, cancelled or released.
                    if (!releasingRefund && MyApp.getInstance().getBoxAppDatabase()
                            .orderDao().activeRefundSession(lockedOrderId) != null) {
                        throw new OrderValidationException(
                                "Finish the active refund before changing this order");
                    }
                    // A pending terminal transaction blocks all guarded routes, refund session
                    // ones included, and the IllegalStateException maps to 409 in the catch below.
                    if (new WizarPosTransactionStore(MyApp.getInstance())
                            .pendingForOrder(lockedOrderId) != null) {
                        throw new IllegalStateException(
                                "Check the terminal payment before changing this order");
                    }
                    /* Card voids may proceed while a terminal reversal
                     * is still pending. */
                    boolean cardReversalChanged = path.endsWith("/payment/void-card")
                            || path.endsWith("/refund/session/void-card");
                    // Only the two card-void routes may run while a reversal is pending, since
                    // voiding the card leg is how that reversal is resolved; every other guarded
                    // change gets 409.
                    if (!cardReversalChanged
                            && new WizarPosReversalStore(MyApp.getInstance())
                            .pending(lockedOrderId) != null) {
                        throw new IllegalStateException(
                                "Check the terminal reversal before changing this order");
                    }
                }
            }
            // Tested before the refund block and the GET-by-id fallback, which would otherwise
            // take "recoverable" as an order id. permissionFor requires pos.order.create here, and
            // results are narrowed by the device_id query value (null when absent or blank) and
            // the acting staff id as a string.
            if (Method.GET.equals(session.getMethod())
                    && "/orders/recoverable".equals(session.getUri())) {
                return response(Response.Status.OK, OrderApiResponse.list(
                        new OrderService(MyApp.getInstance().getBoxAppDatabase())
                                .recoverableOrders(
                                        parameter(session, "device_id"),
                                        Long.toString(staff.staffId))));
            }
            /* Refund session routes: read state, open, run legs, void,
             * cancel, release and finish a stateful refund. */
            if (path.contains("/refund/session")
                    && (Method.GET.equals(session.getMethod())
                    || Method.POST.equals(session.getMethod()))) {
                // Suffixes are matched against the end of the path, with the bare
                // "/refund/session" tested last. A path that contains "/refund/session" but ends
                // in anything else is rejected with 400 instead of falling through to later
                // routes.
                String operation = null;
                if (path.endsWith("/refund/session/open")) operation = "/refund/session/open";
                else if (path.endsWith("/refund/session/leg")) operation = "/refund/session/leg";
                else if (path.endsWith("/refund/session/approve")) operation = "/refund/session/approve";
                else if (path.endsWith("/refund/session/decline")) operation = "/refund/session/decline";
                else if (path.endsWith("/refund/session/reset")) operation = "/refund/session/reset";
                else if (path.endsWith("/refund/session/void-cash")) operation = "/refund/session/void-cash";
                else if (path.endsWith("/refund/session/void-card")) operation = "/refund/session/void-card";
                else if (path.endsWith("/refund/session/cancel")) operation = "/refund/session/cancel";
                else if (path.endsWith("/refund/session/release")) operation = "/refund/session/release";
                else if (path.endsWith("/refund/session/finish")) operation = "/refund/session/finish";
                else if (path.endsWith("/refund/session")) operation = "/refund/session";
                if (operation == null) throw new OrderValidationException("Unknown refund operation");
                // orderIdForSuffix rejects an empty id or one containing a raw slash, so the order
                // id used for access checks matches the one the guard above decoded.
                String orderId = orderIdForSuffix(path, operation);
                com.mirafen.pos.BoxApp.BoxAppDatabase db =
                        MyApp.getInstance().getBoxAppDatabase();
                RefundSessionService refunds = new RefundSessionService(db);
                // The same header that authenticated the staff member is the token RefundAccess
                // uses to record which session holder may act on this order's refund.
                String token = session.getHeaders().get("x-staff-session");
                // Reading state calls RefundAccess.ensure, while every other operation, release
                // included, calls RefundAccess.require with the same token, order and staff.
                if (Method.GET.equals(session.getMethod())
                        && operation.equals("/refund/session")) {
                    RefundAccess.ensure(db, token, orderId, staff);
                } else {
                    RefundAccess.require(db, token, orderId, staff);
                }
                // Release needs no body: it revokes the token's refund access and answers with an
                // empty JSON object before any session id is parsed or checked.
                if (operation.endsWith("/release")
                        && Method.POST.equals(session.getMethod())) {
                    RefundAccess.revoke(token, orderId);
                    return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, JSON, "{} ");
                }
                if (Method.GET.equals(session.getMethod())
                        && operation.equals("/refund/session")) {
                    java.util.Map<String, Object> state = new java.util.HashMap<>();
                    // The active session may be null when none is open; it is placed in the map as
                    // is, next to the remaining quantities.
                    state.put("session", db.orderDao().activeRefundSession(orderId));
                    /* Remaining quantities are the sale's lines minus
                     * everything already refunded against them. */
                    com.mirafen.pos.order.persistence.OrderWithItems sale =
                            db.orderDao().getOrder(orderId);
                    // A missing sale is reported as 400, not 404, because OrderValidationException
                    // is thrown rather than OrderNotFoundException.
                    if (sale == null) throw new OrderValidationException("Sale not found");
                    // Totals the returned quantity per original sale line id across all refunds of
                    // the order. Refund lines carry negative quantities, so abs() lets them add
                    // up: quantities -1 and -2 against line "i1" give returned["i1"] = 3. Lines
                    // without an original id or quantity are skipped.
                    java.util.Map<String, BigDecimal> returned = new java.util.HashMap<>();
                    for (com.mirafen.pos.order.persistence.OrderWithItems refund :
                            db.orderDao().refundsForOrder(orderId)) {
                        for (com.mirafen.pos.order.persistence.entity.OrderItemEntity refundLine :
                                refund.items) {
                            if (refundLine.originalOrderItemId == null
                                    || refundLine.quantity == null) continue;
                            returned.merge(refundLine.originalOrderItemId,
                                    refundLine.quantity.abs(), BigDecimal::add);
                        }
                    }
                    // The map is keyed by clientLineId but subtracts using orderItemId. Example: a
                    // line with orderItemId "i1", clientLineId "c1" and quantity 3, against
                    // returned["i1"] = 2, gives remaining["c1"] = 1. Lines in other statuses, or
                    // with a null client id or quantity, are left out of the map.
                    java.util.Map<String, BigDecimal> remaining = new java.util.HashMap<>();
                    for (com.mirafen.pos.order.persistence.entity.OrderItemEntity line :
                            sale.items) {
                        if ("ACTIVE".equals(line.itemStatus)
                                || "RETURNED".equals(line.itemStatus)) {
                            if (line.clientLineId == null || line.quantity == null) continue;
                            remaining.put(line.clientLineId,
                                    line.quantity.subtract(returned.getOrDefault(
                                            line.orderItemId, BigDecimal.ZERO)));
                        }
                    }
                    state.put("remaining", remaining);
                    return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, JSON,
                            gson.toJson(state));
                }
                // Past this point each operation needs POST. A GET on a suffix such as /leg
                // reaches here and gets 400.
                if (!Method.POST.equals(session.getMethod())) {
                    throw new OrderValidationException("Invalid refund operation");
                }
                // Used only by the finish path at the end of this block; the leg operations go
                // through RefundSessionService.
                RefundService recorder = new RefundService(db);
                // Opening takes a RefundOrderRequest rather than a session command, so it is
                // handled before the session id check that every later operation needs.
                if (operation.endsWith("/open")) {
                    RefundOrderRequest open = gson.fromJson(requestBody(session),
                            RefundOrderRequest.class);
                    return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, JSON,
                            gson.toJson(refunds.open(orderId, open)));
                }
                // Every remaining operation reads the same command shape. An empty body is already
                // rejected by requestBody, and a literal JSON null or a missing sessionId is
                // rejected here.
                RefundSessionCommand command = gson.fromJson(requestBody(session),
                        RefundSessionCommand.class);
                if (command == null || command.sessionId == null) {
                    throw new OrderValidationException("Refund session is required");
                }
                com.mirafen.pos.order.persistence.entity.RefundSessionEntity refundSession =
                        db.orderDao().refundSession(command.sessionId);
                // Checked before any operation runs, so a session id belonging to another order
                // cannot be driven through this order's path, where RefundAccess was checked
                // against the path's order.
                if (refundSession == null || !orderId.equals(refundSession.orderId)) {
                    throw new OrderValidationException("Refund session does not belong to this order");
                }
                // Each leg operation passes the client's session id, version and leg id through,
                // and the entity the service returns is serialized without an OrderApiResponse
                // wrapper.
                if (operation.endsWith("/leg")) {
                    return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, JSON,
                            gson.toJson(refunds.beginLeg(command.sessionId, command.version,
                                    command.legId, command.paymentMethodId, command.amount)));
                }
                if (operation.endsWith("/approve")) {
                    return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, JSON,
                            gson.toJson(refunds.approveCardLeg(command.sessionId,
                                    command.version, command.legId, command.approvalToken,
                                    command.reference)));
                }
                if (operation.endsWith("/decline")) {
                    return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, JSON,
                            gson.toJson(refunds.declineCardLeg(command.sessionId,
                                    command.version, command.legId, command.approvalToken)));
                }
                if (operation.endsWith("/reset")) {
                    return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, JSON,
                            gson.toJson(refunds.cancelUnsentLeg(command.sessionId,
                                    command.version, command.legId)));
                }
                if (operation.endsWith("/void-cash")) {
                    return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, JSON,
                            gson.toJson(refunds.voidCashLeg(command.sessionId,
                                    command.version, command.legId)));
                }
                // If voidCardLeg throws, the catch blocks handle it and the approved reversal
                // record for the attempt is left in place. The clear runs only after the leg was
                // voided, and it removes records for that attempt id whose state is in the given
                // set.
                if (operation.endsWith("/void-card")) {
                    /* Void the card leg first, then clear the approved
                     * reversal record for that attempt. */
                    RefundSessionEntity voidedSession = refunds.voidCardLeg(
                            command.sessionId, command.version, command.legId,
                            command.attemptId);
                    new WizarPosReversalStore(MyApp.getInstance())
                            .clear(command.attemptId,
                                    java.util.Collections.singleton("APPROVED"));
                    return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, JSON,
                            gson.toJson(voidedSession));
                }
                if (operation.endsWith("/cancel")) {
                    return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, JSON,
                            gson.toJson(refunds.cancelEmptySession(
                                    command.sessionId, command.version)));
                }
                // Both "/finish" and a POST to the bare "/refund/session" reach this fallback. The
                // staff id and name come from the authenticated session, while device id and
                // reason come from the command. The response reloads the refund order as a
                // snapshot and marks it applied.
                OrderWithItems refunded = recorder.finalizeSession(command.sessionId,
                        command.deviceId, Long.toString(staff.staffId),
                        staff.displayName, command.reason);
                return response(Response.Status.OK, OrderApiResponse.updated(
                        new OrderService(db).get(refunded.order.orderId), true));
            }
            // This is tested after the refund session block, so "/refund/session/void-cash" never
            // reaches it. Staff fields from the body are overwritten with the authenticated staff
            // member.
            if (Method.POST.equals(session.getMethod()) && path.endsWith("/payment/void-cash")) {
                VoidCashPaymentRequest request = gson.fromJson(requestBody(session),
                        VoidCashPaymentRequest.class);
                if (request == null) throw new OrderValidationException("Payment request is required");
                request.staffId = Long.toString(staff.staffId);
                request.staffName = staff.displayName;
                OrderService.UpdateOutcome outcome = new OrderService(
                        MyApp.getInstance().getBoxAppDatabase())
                        .voidCashPayment(orderIdForSuffix(path, "/payment/void-cash"), request);
                return response(Response.Status.OK, OrderApiResponse.updated(
                        outcome.order, outcome.applied));
            }
            // Reuses the cash void request class; the request's own requestId is passed separately
            // to voidCardPayment.
            if (Method.POST.equals(session.getMethod()) && path.endsWith("/payment/void-card")) {
                VoidCashPaymentRequest request = gson.fromJson(requestBody(session),
                        VoidCashPaymentRequest.class);
                if (request == null) throw new OrderValidationException("Payment request is required");
                request.staffId = Long.toString(staff.staffId);
                request.staffName = staff.displayName;
                OrderService.UpdateOutcome outcome = new OrderService(
                        MyApp.getInstance().getBoxAppDatabase())
                        .voidCardPayment(orderIdForSuffix(path, "/payment/void-card"),
                                request, request.requestId);
                return response(Response.Status.OK, OrderApiResponse.updated(
                        outcome.order, outcome.applied));
            }
            // permissionFor returns null for these paths, so the refund permission is decided
            // inside this branch once the body is known.
            if (Method.POST.equals(session.getMethod()) && (session.getUri().endsWith("/refund")
                    || session.getUri().endsWith("/refund/quote"))) {
                boolean refundQuote = session.getUri().endsWith("/refund/quote");
                String orderId = orderIdForSuffix(session.getUri(),
                        refundQuote ? "/refund/quote" : "/refund");
                RefundOrderRequest request = gson.fromJson(requestBody(session),
                        RefundOrderRequest.class);
                if (request == null) throw new OrderValidationException("Refund request is required");
                // A quote, or a record without a non-blank gatewayApprovalToken, needs
                // pos.payment.refund. A record that carries a token skips this check.
                if (refundRequiresFreshApproval(
                        refundQuote, request.gatewayApprovalToken)) {
                    PermissionPolicy.require(staff, "pos.payment.refund");
                }
                request.staffId = Long.toString(staff.staffId);
                request.staffName = staff.displayName;
                com.mirafen.pos.BoxApp.BoxAppDatabase refundDb =
                        MyApp.getInstance().getBoxAppDatabase();
                RefundService refunds = new RefundService(refundDb);
                if (refundQuote) {
                    // When itemQuantities is present, the selection planner's plan is returned as
                    // is. Otherwise prepare builds the refund order and its finalTotal is negated
                    // into "amount", so a total of -12.50 is reported as 12.50.
                    if (request.itemQuantities != null) {
                        com.mirafen.pos.order.RefundSelectionPlanner.Plan plan =
                                refunds.quoteSelection(orderId, request);
                        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, JSON,
                                gson.toJson(plan));
                    }
                    OrderWithItems quoted = refunds.prepare(orderId, request);
                    java.util.Map<String, BigDecimal> quote = new java.util.HashMap<>();
                    quote.put("amount", quoted.order.finalTotal.negate());
                    return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, JSON,
                            gson.toJson(quote));
                }
                // A recorded refund is answered with a fresh snapshot of the refund order, loaded
                // again through OrderService, marked applied.
                OrderWithItems refunded = refunds.record(
                        orderId, request);
                return response(Response.Status.OK, OrderApiResponse.updated(
                        new OrderService(refundDb).get(refunded.order.orderId), true));
            }
            // permissionFor has no entry for "/print", so beyond authentication the only check is
            // the print kind's permission, which applies to RESEND alone.
            if (Method.POST.equals(session.getMethod()) && session.getUri().endsWith("/print")) {
                PrintOrderRequest request = gson.fromJson(requestBody(session),
                        PrintOrderRequest.class);
                if (request == null) throw new OrderValidationException("Print request is required");
                String printPermission = permissionForPrintKind(request.printKind);
                if (printPermission != null) {
                    PermissionPolicy.require(staff, printPermission);
                }
                request.staffId = Long.toString(staff.staffId);
                request.staffName = staff.displayName;
                OrderService.UpdateOutcome outcome = new OrderService(
                        MyApp.getInstance().getBoxAppDatabase()).requestPrint(
                        orderIdForSuffix(session.getUri(), "/print"), request);
                return response(Response.Status.OK, OrderApiResponse.updated(outcome.order, outcome.applied));
            }
            // Exact match only; the route permission is pos.order.create.
            if (Method.POST.equals(session.getMethod()) && "/orders".equals(session.getUri())) {
                return create(session, staff);
            }
            // The route permission depends on the status query: pos.order.unhold for HOLD and
            // pos.report.transaction for anything else.
            if (Method.GET.equals(session.getMethod()) && "/orders".equals(session.getUri())) {
                return list(session);
            }
            if (Method.POST.equals(session.getMethod()) && session.getUri().endsWith("/hold")) {
                return hold(session, orderIdForSuffix(session.getUri(), "/hold"), staff);
            }
            if (Method.POST.equals(session.getMethod()) && session.getUri().endsWith("/resume")) {
                return resume(session, orderIdForSuffix(session.getUri(), "/resume"), staff);
            }
            // The preview is serialized directly rather than wrapped in OrderApiResponse, so the
            // no-store header is added by hand here.
            if (Method.POST.equals(session.getMethod())
                    && session.getUri().endsWith("/recall/preview")) {
                RecallPreview preview = new OrderService(
                        MyApp.getInstance().getBoxAppDatabase())
                        .recallPreview(orderIdForSuffix(
                                session.getUri(), "/recall/preview"));
                Response response = NanoHTTPD.newFixedLengthResponse(
                        Response.Status.OK, JSON, gson.toJson(preview));
                response.addHeader("Cache-Control", "no-store");
                return response;
            }
            if (Method.POST.equals(session.getMethod()) && session.getUri().endsWith("/recall")) {
                return recall(
                        session, orderIdForSuffix(session.getUri(), "/recall"), staff);
            }
            // Must stay ahead of the "/void" test below, because "/items/void" also ends with
            // "/void" and would otherwise void the whole order.
            if (Method.POST.equals(session.getMethod()) && session.getUri().endsWith("/items/void")) {
                return voidItems(session, orderIdForSuffix(session.getUri(), "/items/void"), staff);
            }
            if (Method.POST.equals(session.getMethod()) && session.getUri().endsWith("/items/adjust")) {
                return adjustItem(session, orderIdForSuffix(session.getUri(), "/items/adjust"), staff);
            }
            // Both suffixes are tested together and "/preview" selects a dry run. The body lists
            // every child snapshot, sets the first child as the order and marks applied only when
            // not a dry run. For example, a preview yielding two children returns both with
            // applied false.
            if (Method.POST.equals(session.getMethod()) && (session.getUri().endsWith("/split-order")
                    || session.getUri().endsWith("/split-order/preview"))) {
                boolean dryRun = session.getUri().endsWith("/preview");
                String suffix = dryRun ? "/split-order/preview" : "/split-order";
                SplitOrderRequest request = gson.fromJson(
                        requestBody(session), SplitOrderRequest.class);
                if (request == null) throw new OrderValidationException(
                        "Split Order request is required");
                request.staffId = Long.toString(staff.staffId);
                request.staffName = staff.displayName;
                List<OrderSnapshot> children = new OrderService(
                        MyApp.getInstance().getBoxAppDatabase())
                        .splitOrder(orderIdForSuffix(session.getUri(), suffix),
                                request, dryRun);
                OrderApiResponse body = OrderApiResponse.list(children);
                body.order = children.get(0);
                body.applied = !dryRun;
                return response(Response.Status.OK, body);
            }
            // A preview is tested before undo; the suffix picked must match the path exactly for
            // orderIdForSuffix to strip it. A preview response is marked not applied.
            if (Method.POST.equals(session.getMethod()) && (session.getUri().endsWith("/items/split")
                    || session.getUri().endsWith("/items/split/preview")
                    || session.getUri().endsWith("/items/split/undo"))) {
                boolean preview = session.getUri().endsWith("/preview");
                boolean undo = session.getUri().endsWith("/undo");
                String suffix = preview ? "/items/split/preview"
                        : undo ? "/items/split/undo" : "/items/split";
                SplitOrderItemRequest request = gson.fromJson(
                        requestBody(session), SplitOrderItemRequest.class);
                if (request == null) throw new OrderValidationException("Split request is required");
                request.staffId = Long.toString(staff.staffId);
                request.staffName = staff.displayName;
                OrderSnapshot snapshot = new OrderService(MyApp.getInstance().getBoxAppDatabase())
                        .splitItem(orderIdForSuffix(session.getUri(), suffix), request, undo, preview);
                return response(Response.Status.OK, OrderApiResponse.updated(snapshot, !preview));
            }
            // Each of these four routes has its permission decided in permissionFor or in its
            // handler method, not in this dispatch chain.
            if (Method.POST.equals(session.getMethod()) && session.getUri().endsWith("/tax-exemption")) {
                return adjustTaxExemption(session, orderIdForSuffix(session.getUri(), "/tax-exemption"), staff);
            }
            if (Method.POST.equals(session.getMethod()) && session.getUri().endsWith("/service-charge")) {
                return adjustServiceCharge(session, orderIdForSuffix(session.getUri(), "/service-charge"), staff);
            }
            if (Method.POST.equals(session.getMethod()) && session.getUri().endsWith("/service-type")) {
                return changeServiceType(session, orderIdForSuffix(session.getUri(), "/service-type"), staff);
            }
            if (Method.POST.equals(session.getMethod()) && session.getUri().endsWith("/discount")) {
                return adjustOrderDiscount(session, orderIdForSuffix(session.getUri(), "/discount"), staff);
            }
            // Reached only after the refund session and "/items/void" tests, which also match
            // paths ending in "/void".
            if (Method.POST.equals(session.getMethod()) && session.getUri().endsWith("/void")) {
                return voidOrder(session, orderIdForSuffix(session.getUri(), "/void"), staff);
            }
            // A refund session cancel ends with "/cancel" too, but the refund block above has
            // already taken it.
            if (Method.POST.equals(session.getMethod()) && session.getUri().endsWith("/cancel")) {
                return cancelOrder(session, orderIdForSuffix(session.getUri(), "/cancel"), staff);
            }
            // Payment completion is the route exempted from the pending-state guard at the top.
            if (Method.POST.equals(session.getMethod()) && session.getUri().endsWith("/payment/complete")) {
                return completePayment(session, orderIdForSuffix(session.getUri(), "/payment/complete"), staff);
            }
            // Send and manual marking share one handler, with the boolean choosing between
            // sendKitchen and markManualKitchen.
            if (Method.POST.equals(session.getMethod()) && session.getUri().endsWith("/kitchen/send")) {
                return kitchen(
                        session, orderIdForSuffix(session.getUri(), "/kitchen/send"), true, staff);
            }
            if (Method.POST.equals(session.getMethod()) && session.getUri().endsWith("/kitchen/manual-k")) {
                return kitchen(
                        session, orderIdForSuffix(session.getUri(), "/kitchen/manual-k"), false, staff);
            }
            if (Method.POST.equals(session.getMethod()) && session.getUri().endsWith("/kitchen/unsend")) {
                return undoManualKitchen(
                        session, orderIdForSuffix(session.getUri(), "/kitchen/unsend"), staff);
            }
            // The id here is everything between "/orders/" and "/draft", decoded in replaceDraft;
            // unlike orderIdForSuffix, this path does not reject an empty id or one containing a
            // slash.
            if (Method.PUT.equals(session.getMethod()) && session.getUri().startsWith("/orders/")
                    && session.getUri().endsWith("/draft")) {
                return replaceDraft(session,
                        session.getUri().substring("/orders/".length(),
                                session.getUri().length() - "/draft".length()), staff);
            }
            // Any GET under /orders/ not matched above ends here, with the whole remainder taken
            // as an encoded order id.
            if (Method.GET.equals(session.getMethod()) && session.getUri().startsWith("/orders/")) {
                return get(session.getUri().substring("/orders/".length()), staff);
            }
            return response(Response.Status.NOT_FOUND, OrderApiResponse.error(404, "Order route not found"));
        } catch (StaffAuthorizationException e) {
            // Each rejection is logged as ORDER_REQUEST_REJECTED with the method and the
            // DiagnosticStore form of the URI before a status is chosen. Authorization failures
            // answer 403 with the exception's message.
            DiagnosticLog.event("ORDER_REQUEST_REJECTED", "BOXAPP_POS_API_SERVER",
                    session.getMethod().name() + " " + DiagnosticStore.endpoint(session.getUri()), e);
            return response(Response.Status.FORBIDDEN, OrderApiResponse.error(403, e.getMessage()));
        } catch (StaffAuthException e) {
            DiagnosticLog.event("ORDER_REQUEST_REJECTED", "BOXAPP_POS_API_SERVER",
                    session.getMethod().name() + " " + DiagnosticStore.endpoint(session.getUri()), e);
            // Authentication failures answer 401 with the exception's message.
            return response(Response.Status.UNAUTHORIZED, OrderApiResponse.error(401, e.getMessage()));
        } catch (com.mirafen.pos.order.OrderRevisionConflictException e) {
            DiagnosticLog.event("ORDER_REQUEST_REJECTED", "BOXAPP_POS_API_SERVER",
                    session.getMethod().name() + " " + DiagnosticStore.endpoint(session.getUri()), e);
            // A revision conflict answers 409 and includes the authoritative order from the
            // exception next to the message.
            return response(Response.Status.CONFLICT,
                    OrderApiResponse.conflict(e.getMessage(), e.getAuthoritativeOrder()));
        } catch (OrderNotFoundException e) {
            DiagnosticLog.event("ORDER_REQUEST_REJECTED", "BOXAPP_POS_API_SERVER",
                    session.getMethod().name() + " " + DiagnosticStore.endpoint(session.getUri()), e);
            // Answers 404 for orders the services report as missing; get() below builds its own
            // 404 without throwing.
            return response(Response.Status.NOT_FOUND, OrderApiResponse.error(404, e.getMessage()));
        } catch (OrderValidationException | JsonParseException e) {
            DiagnosticLog.event("ORDER_REQUEST_REJECTED", "BOXAPP_POS_API_SERVER",
                    session.getMethod().name() + " " + DiagnosticStore.endpoint(session.getUri()), e);
            // Validation failures, and malformed JSON thrown by gson.fromJson, both answer 400
            // with the message.
            return response(Response.Status.BAD_REQUEST, OrderApiResponse.error(400, e.getMessage()));
        } catch (IllegalStateException e) {
            DiagnosticLog.event("ORDER_REQUEST_REJECTED", "BOXAPP_POS_API_SERVER",
                    session.getMethod().name() + " " + DiagnosticStore.endpoint(session.getUri()), e);
            // IllegalStateException answers 409; this covers the pending terminal transaction and
            // reversal checks at the top.
            return response(Response.Status.CONFLICT, OrderApiResponse.error(409, e.getMessage()));
        } catch (Exception e) {
            // Anything else is logged under a different event name, and the client gets a fixed
            // message instead of the exception text.
            DiagnosticLog.event("ORDER_OPERATION_FAILED", "BOXAPP_POS_API_SERVER",
                    session.getMethod().name() + " " + DiagnosticStore.endpoint(session.getUri()), e);
            return response(Response.Status.INTERNAL_ERROR, OrderApiResponse.error(500, "Order operation failed"));
        }
    }

    /** Route-level permission for a request, or null when the route
     *  checks nothing up front. GET /orders needs the unhold permission
     *  for the HOLD list and the transaction report permission otherwise. */
    private static String permissionFor(IHTTPSession session) {
        // For GET, only the list and recoverable routes have a route-level permission; refund
        // session state and GET by id return null and check access themselves.
        if (Method.GET.equals(session.getMethod())) {
            if ("/orders/recoverable".equals(session.getUri())) {
                return "pos.order.create";
            }
            if (!"/orders".equals(session.getUri())) return null;
            return "HOLD".equals(session.getParms().get("status"))
                    ? "pos.order.unhold" : "pos.report.transaction";
        }
        String path = session.getUri();
        // Both split forms, including preview and undo, need the same permission as creating an
        // order.
        if (path.endsWith("/split-order")
                || path.endsWith("/split-order/preview")
                || path.endsWith("/items/split")
                || path.endsWith("/items/split/preview")
                || path.endsWith("/items/split/undo")) {
            return "pos.order.create";
        }
        /* Refund routes check the refund permission themselves when
         * no gateway approval token is supplied. */
        if (path.endsWith("/refund") || path.endsWith("/refund/quote")) return null;
        // Payment completion and both payment void routes share the pay permission.
        if (path.endsWith("/payment/complete")
                || path.endsWith("/payment/void-cash")
                || path.endsWith("/payment/void-card")) {
            return "pos.payment.pay";
        }
        // Tested before "/void" for the same reason as in dispatch: "/items/void" ends with
        // "/void".
        if (path.endsWith("/items/void")) return "pos.order.delete_item";
        if (path.endsWith("/hold")) return "pos.order.hold";
        if (path.endsWith("/resume")) return "pos.order.unhold";
        if (path.endsWith("/recall") || path.endsWith("/recall/preview")) {
            return "pos.order.recall";
        }
        // Only "/kitchen/send" yields a permission here; "/kitchen/manual-k" and "/kitchen/unsend"
        // reach the end and return null.
        String kitchenPermission = permissionForKitchenPath(path);
        if (kitchenPermission != null) return kitchenPermission;
        if (path.endsWith("/tax-exemption")) return "pos.price.tax_free";
        if (path.endsWith("/service-charge")) return "pos.price.change";
        // Refund session void routes end in "/void-cash" or "/void-card", not "/void", so this
        // test does not match them.
        if (path.endsWith("/void")) return ORDER_VOID_PERMISSION;
        // A refund session cancel path also ends with "/cancel" and so needs pos.order.create. The
        // other refund session POST routes match nothing above and return null.
        if (path.equals("/orders") || path.endsWith("/draft")
                || path.endsWith("/cancel") || path.endsWith("/service-type")) {
            return "pos.order.create";
        }
        return null;
    }

    /** Only sending to the kitchen needs the send permission; other
     *  kitchen routes have no route-level permission here. */
    static String permissionForKitchenPath(String path) {
        // A null path returns null instead of throwing.
        return path != null && path.endsWith("/kitchen/send")
                ? "pos.order.send_kitchen" : null;
    }

    /** Resending to the kitchen needs its own permission; other print
     *  kinds need none beyond the route. */
    static String permissionForPrintKind(String printKind) {
        // A null or any other print kind returns null, leaving only the route's own checks.
        return "RESEND".equals(printKind) ? "pos.order.resend_kitchen" : null;
    }

    /** Quotes always need the refund permission; otherwise a non-blank
     *  gateway approval token stands in for it. */
    static boolean refundRequiresFreshApproval(
            boolean quote, String gatewayApprovalToken) {
        // Examples: (true, "abc") gives true; (false, null) and (false, "  ") give true; (false,
        // "tok") gives false, so only a non-quote with a non-blank token skips the fresh
        // permission check.
        return quote || gatewayApprovalToken == null
                || gatewayApprovalToken.trim().isEmpty();
    }

    /**
     * The item permission checks run before any staff stamping, against a null existing order
     * because the order does not exist yet. firstItems takes precedence over firstItem; when
     * neither is set, the check receives a one-element list holding null.
     */
    private Response create(IHTTPSession session, StaffIdentity staff) throws Exception {
        CreateOrderRequest request = gson.fromJson(requestBody(session), CreateOrderRequest.class);
        OrderPermissionChecks.items(staff, request.firstItems != null
                ? request.firstItems : java.util.Collections.singletonList(request.firstItem),
                null);
        // Creator and per-item adjuster are both set to the authenticated staff member, replacing
        // whatever the body sent.
        request.createdByStaffId = Long.toString(staff.staffId);
        request.createdByStaffName = staff.displayName;
        if (request.firstItems != null) {
            for (CreateOrderRequest.Item item : request.firstItems) {
                item.adjustedByStaffId = Long.toString(staff.staffId);
                item.adjustedByStaffName = staff.displayName;
            }
        }
        if (request.firstItem != null) {
            request.firstItem.adjustedByStaffId = Long.toString(staff.staffId);
            request.firstItem.adjustedByStaffName = staff.displayName;
        }
        MyApp app = MyApp.getInstance();
        String storeCode = app.getStoreCode();
        com.mirafen.pos.BoxApp.BoxAppDatabase db = app.getBoxAppDatabase();
        OrderService.CreateOutcome outcome = new OrderService(db).create(storeCode, request);
        // A newly created order answers 201; an outcome with created false answers 200, and the
        // same flag goes into the body.
        return response(outcome.created ? Response.Status.CREATED : Response.Status.OK,
                OrderApiResponse.success(outcome.order, outcome.created));
    }

    /**
     * The item permission checks run only when the draft carries items, and they compare against
     * the order as currently stored, which may be null if it does not exist.
     */
    private Response replaceDraft(IHTTPSession session, String encodedOrderId,
            StaffIdentity staff) throws Exception {
        String orderId = java.net.URLDecoder.decode(encodedOrderId, StandardCharsets.UTF_8);
        UpdateOrderDraftRequest request = gson.fromJson(requestBody(session), UpdateOrderDraftRequest.class);
        if (request.items != null) {
            com.mirafen.pos.BoxApp.BoxAppDatabase db = MyApp.getInstance().getBoxAppDatabase();
            OrderPermissionChecks.items(staff, request.items,
                    db.orderDao().getOrder(orderId));
            for (CreateOrderRequest.Item item : request.items) {
                item.adjustedByStaffId = Long.toString(staff.staffId);
                item.adjustedByStaffName = staff.displayName;
            }
        }
        OrderService.UpdateOutcome outcome =
                new OrderService(MyApp.getInstance().getBoxAppDatabase()).replaceDraft(orderId, request);
        return response(Response.Status.OK, OrderApiResponse.updated(
                outcome.order, outcome.applied));
    }

    /**
     * The client line id in the body selects the stored line whose current state the price and
     * discount checks compare against.
     */
    private Response adjustItem(IHTTPSession session, String orderId, StaffIdentity staff) throws Exception {
        AdjustOrderItemRequest request = gson.fromJson(requestBody(session), AdjustOrderItemRequest.class);
        /* Find the line being adjusted so the price permission checks
         * see its current state. */
        com.mirafen.pos.BoxApp.BoxAppDatabase db = MyApp.getInstance().getBoxAppDatabase();
        com.mirafen.pos.order.persistence.OrderWithItems order =
                db.orderDao().getOrder(orderId);
        com.mirafen.pos.order.persistence.entity.OrderItemEntity baseLine = null;
        if (order != null) {
            for (com.mirafen.pos.order.persistence.entity.OrderItemEntity line : order.items) {
                // The loop does not break, so when several lines share a client line id the last
                // one wins. baseLine stays null if the order or the line is missing.
                if (java.util.Objects.equals(line.clientLineId, request.clientLineId)) {
                    baseLine = line;
                }
            }
        }
        OrderPermissionChecks.adjustments(staff, baseLine,
                request.priceOverrideUnitPrice, request.itemDiscountType,
                request.itemDiscountValue, request.itemDiscountTemplateId);
        request.adjustedByStaffId = Long.toString(staff.staffId);
        request.adjustedByStaffName = staff.displayName;
        OrderService.UpdateOutcome outcome =
                new OrderService(MyApp.getInstance().getBoxAppDatabase()).adjustItem(orderId, request);
        return response(Response.Status.OK, OrderApiResponse.updated(
                outcome.order, outcome.applied));
    }

    /**
     * A template id is validated against ORDER scope and the requested type and value before any
     * permission check, so an invalid template fails with its own error first.
     */
    private Response adjustOrderDiscount(IHTTPSession session, String orderId, StaffIdentity staff) throws Exception {
        AdjustOrderDiscountRequest request = gson.fromJson(requestBody(session), AdjustOrderDiscountRequest.class);
        if (request.orderDiscountTemplateId != null) {
            com.mirafen.pos.auth.DiscountTemplates.validate(
                    MyApp.getInstance().getBoxAppDatabase(),
                    request.orderDiscountTemplateId, "ORDER",
                    request.orderDiscountType, request.orderDiscountValue);
        }
        /* An open-value discount needs the open order price permission;
         * choosing a template, or dropping one the order already has,
         * needs the order price permission. */
        com.mirafen.pos.BoxApp.BoxAppDatabase db = MyApp.getInstance().getBoxAppDatabase();
        com.mirafen.pos.order.persistence.OrderWithItems existing =
                db.orderDao().getOrder(orderId);
        // A template id needs pos.price.order. Without one, a type means an open-value discount
        // and needs pos.price.order_open. With neither, removing an existing template needs
        // pos.price.order, while an order with no template, or one not found, needs
        // pos.price.order_open.
        String requiredDiscount = request.orderDiscountTemplateId == null
                && (request.orderDiscountType != null || existing == null
                || existing.order.orderDiscountTemplateId == null)
                ? "pos.price.order_open"
                : "pos.price.order";
        PermissionPolicy.require(staff, requiredDiscount);
        request.adjustedByStaffId = Long.toString(staff.staffId);
        request.adjustedByStaffName = staff.displayName;
        OrderService.UpdateOutcome outcome =
                new OrderService(MyApp.getInstance().getBoxAppDatabase()).adjustOrderDiscount(orderId, request);
        return response(Response.Status.OK, OrderApiResponse.updated(
                outcome.order, outcome.applied));
    }

    /**
     * There is no check beyond the route-level pos.price.change; the adjuster fields are stamped
     * and the service applies the change.
     */
    private Response adjustServiceCharge(IHTTPSession session, String orderId, StaffIdentity staff) throws Exception {
        AdjustServiceChargeRequest request = gson.fromJson(requestBody(session), AdjustServiceChargeRequest.class);
        request.adjustedByStaffId = Long.toString(staff.staffId);
        request.adjustedByStaffName = staff.displayName;
        OrderService.UpdateOutcome outcome =
                new OrderService(MyApp.getInstance().getBoxAppDatabase()).adjustServiceCharge(orderId, request);
        return response(Response.Status.OK, OrderApiResponse.updated(
                outcome.order, outcome.applied));
    }

    /**
     * Route-level permission is pos.order.create; a literal JSON null body is rejected before
     * stamping.
     */
    private Response changeServiceType(IHTTPSession session, String orderId,
            StaffIdentity staff) throws Exception {
        ChangeServiceTypeRequest request = gson.fromJson(
                requestBody(session), ChangeServiceTypeRequest.class);
        if (request == null) {
            throw new OrderValidationException("Order type request is required");
        }
        request.changedByStaffId = Long.toString(staff.staffId);
        request.changedByStaffName = staff.displayName;
        OrderService.UpdateOutcome outcome = new OrderService(
                MyApp.getInstance().getBoxAppDatabase())
                .changeServiceType(orderId, request);
        return response(Response.Status.OK, OrderApiResponse.updated(
                outcome.order, outcome.applied));
    }

    /**
     * Reached only from "/tax-exemption" paths, so the authority lookup uses
     * TAX_EXEMPT_PERMISSION. The acting staff goes into staffId and the resolved authority into
     * the approved-by fields.
     */
    private Response adjustTaxExemption(IHTTPSession session, String orderId, StaffIdentity staff) throws Exception {
        AdjustTaxExemptionRequest request = gson.fromJson(
                requestBody(session), AdjustTaxExemptionRequest.class);
        /* The approving staff member may differ from the one acting. */
        boolean voidAction = session.getUri().endsWith("/void");
        StaffIdentity authority = ActionAuthorization.authority(staff,
                voidAction ? ORDER_VOID_PERMISSION : TAX_EXEMPT_PERMISSION);
        applyStaff(request, staff);
        request.approvedByStaffId = Long.toString(authority.staffId);
        request.approvedByStaffName = authority.displayName;
        OrderService.UpdateOutcome outcome = new OrderService(MyApp.getInstance().getBoxAppDatabase())
                .adjustTaxExemption(orderId, request);
        return response(Response.Status.OK, OrderApiResponse.updated(
                outcome.order, outcome.applied));
    }

    /**
     * The acting staff is stamped onto the request; the route-level pos.order.hold was checked
     * before dispatch.
     */
    private Response hold(IHTTPSession session, String orderId, StaffIdentity staff) throws Exception {
        OrderActionRequest request = gson.fromJson(requestBody(session), OrderActionRequest.class);
        applyStaff(request, staff);
        OrderService.UpdateOutcome outcome =
                new OrderService(MyApp.getInstance().getBoxAppDatabase()).hold(orderId, request);
        return response(Response.Status.OK, OrderApiResponse.updated(
                outcome.order, outcome.applied));
    }

    /**
     * The route-level check for resume is pos.order.unhold, the same permission that governs
     * listing HOLD orders.
     */
    private Response resume(IHTTPSession session, String orderId, StaffIdentity staff) throws Exception {
        OrderActionRequest request = gson.fromJson(requestBody(session), OrderActionRequest.class);
        applyStaff(request, staff);
        OrderService.UpdateOutcome outcome =
                new OrderService(MyApp.getInstance().getBoxAppDatabase()).resume(orderId, request);
        return response(Response.Status.OK, OrderApiResponse.updated(
                outcome.order, outcome.applied));
    }

    /**
     * Unlike hold and resume, a literal JSON null body gets 400 here instead of failing on the
     * staff stamping.
     */
    private Response recall(IHTTPSession session, String orderId, StaffIdentity staff) throws Exception {
        OrderActionRequest request = gson.fromJson(requestBody(session), OrderActionRequest.class);
        if (request == null) {
            throw new OrderValidationException("Recall request is required");
        }
        applyStaff(request, staff);
        OrderService.UpdateOutcome outcome =
                new OrderService(MyApp.getInstance().getBoxAppDatabase()).recall(orderId, request);
        return response(Response.Status.OK, OrderApiResponse.updated(
                outcome.order, outcome.applied));
    }

    /**
     * Reached only from "/void" paths, so the authority is looked up for ORDER_VOID_PERMISSION.
     * The acting staff goes into staffId and the authority into the void-by fields.
     */
    private Response voidOrder(IHTTPSession session, String orderId, StaffIdentity staff) throws Exception {
        OrderActionRequest request = gson.fromJson(requestBody(session), OrderActionRequest.class);
        boolean voidAction = session.getUri().endsWith("/void");
        StaffIdentity authority = ActionAuthorization.authority(staff,
                voidAction ? ORDER_VOID_PERMISSION : TAX_EXEMPT_PERMISSION);
        applyStaff(request, staff);
        request.voidByStaffId = Long.toString(authority.staffId);
        request.voidByStaffName = authority.displayName;
        OrderService.UpdateOutcome outcome = new OrderService(MyApp.getInstance().getBoxAppDatabase())
                .voidOrder(orderId, request);
        return response(Response.Status.OK, OrderApiResponse.updated(
                outcome.order, outcome.applied));
    }

    /**
     * Cancelling records the acting staff member both as actor and as void-by, without a separate
     * authority lookup.
     */
    private Response cancelOrder(IHTTPSession session, String orderId, StaffIdentity staff) throws Exception {
        OrderActionRequest request = gson.fromJson(requestBody(session), OrderActionRequest.class);
        applyVoidStaff(request, staff);
        OrderService.UpdateOutcome outcome = new OrderService(MyApp.getInstance().getBoxAppDatabase())
                .cancelOrder(orderId, request);
        return response(Response.Status.OK, OrderApiResponse.updated(
                outcome.order, outcome.applied));
    }

    /**
     * The acting staff is recorded as void-by; route-level pos.order.delete_item was checked
     * before dispatch.
     */
    private Response voidItems(IHTTPSession session, String orderId,
            StaffIdentity staff) throws Exception {
        KitchenActionRequest request = gson.fromJson(requestBody(session), KitchenActionRequest.class);
        request.voidByStaffId = Long.toString(staff.staffId);
        request.voidByStaffName = staff.displayName;
        OrderService.UpdateOutcome outcome = new OrderService(MyApp.getInstance().getBoxAppDatabase())
                .voidItems(orderId, request);
        return response(Response.Status.OK, OrderApiResponse.updated(
                outcome.order, outcome.applied));
    }

    /**
     * Both the void-by and the staff fields are set to the acting staff member. The send flag
     * chooses sendKitchen (route permission pos.order.send_kitchen) or markManualKitchen (no route
     * permission).
     */
    private Response kitchen(IHTTPSession session, String orderId, boolean send,
            StaffIdentity staff) throws Exception {
        KitchenActionRequest request = gson.fromJson(requestBody(session), KitchenActionRequest.class);
        request.voidByStaffId = Long.toString(staff.staffId);
        request.voidByStaffName = staff.displayName;
        request.staffId = Long.toString(staff.staffId);
        request.staffName = staff.displayName;
        OrderService service = new OrderService(MyApp.getInstance().getBoxAppDatabase());
        OrderService.UpdateOutcome outcome = send
                ? service.sendKitchen(orderId, request)
                : service.markManualKitchen(orderId, request);
        return response(Response.Status.OK, OrderApiResponse.updated(
                outcome.order, outcome.applied));
    }

    /**
     * Only the void-by fields are stamped here; there is no route-level permission for
     * "/kitchen/unsend".
     */
    private Response undoManualKitchen(IHTTPSession session, String orderId,
            StaffIdentity staff) throws Exception {
        KitchenActionRequest request = gson.fromJson(requestBody(session), KitchenActionRequest.class);
        request.voidByStaffId = Long.toString(staff.staffId);
        request.voidByStaffName = staff.displayName;
        OrderService.UpdateOutcome outcome = new OrderService(MyApp.getInstance().getBoxAppDatabase())
                .undoManualKitchen(orderId, request);
        return response(Response.Status.OK, OrderApiResponse.updated(
                outcome.order, outcome.applied));
    }

    /**
     * This route skips the pending-state guard, but it still runs under the terminal lock and
     * needs pos.payment.pay.
     */
    private Response completePayment(IHTTPSession session, String orderId, StaffIdentity staff) throws Exception {
        CompletePaymentRequest request = gson.fromJson(requestBody(session), CompletePaymentRequest.class);
        applyStaff(request, staff);
        OrderService.UpdateOutcome outcome = new OrderService(MyApp.getInstance().getBoxAppDatabase())
                .completePayment(orderId, request);
        return response(Response.Status.OK, OrderApiResponse.updated(
                outcome.order, outcome.applied));
    }

    /**
     * Examples: "/orders/A%201/hold" with suffix "/hold" gives "A 1"; "/orders//hold" gives an
     * empty id and "/orders/a/b/hold" contains a slash, and both fail with 400. A slash encoded as
     * %2F passes the check and is decoded afterwards.
     */
    private String orderIdForSuffix(String path, String suffix) {
        if (!path.startsWith("/orders/") || !path.endsWith(suffix)) {
            throw new OrderValidationException("Invalid order action path");
        }
        String encoded = path.substring("/orders/".length(),
                path.length() - suffix.length());
        if (encoded.isEmpty() || encoded.contains("/")) {
            throw new OrderValidationException("order_id is required");
        }
        return java.net.URLDecoder.decode(encoded, StandardCharsets.UTF_8);
    }

    /**
     * The staff session token comes from the x-staff-session header, the same value RefundAccess
     * uses in the refund session routes.
     */
    private StaffIdentity requireStaff(IHTTPSession session) {
        return new StaffAuthService(MyApp.getInstance().getBoxAppDatabase())
                .requireSession(session.getHeaders().get("x-staff-session"));
    }

    /**
     * Overwrites any staff fields supplied in the body with the authenticated identity.
     */
    private void applyStaff(OrderActionRequest request, StaffIdentity staff) {
        request.staffId = Long.toString(staff.staffId);
        request.staffName = staff.displayName;
    }

    /**
     * Used by cancelOrder, where the actor and the void-by staff are the same person.
     */
    private void applyVoidStaff(OrderActionRequest request, StaffIdentity staff) {
        applyStaff(request, staff);
        request.voidByStaffId = Long.toString(staff.staffId);
        request.voidByStaffName = staff.displayName;
    }

    /**
     * With a positive Content-Length, reads exactly that many bytes from the stream. If no length
     * was sent, the length is zero or negative, or the bytes read are blank, it falls back to
     * NanoHTTPD's parseBody. A non-numeric length is a 400.
     */
    private String requestBody(IHTTPSession session) throws Exception {
        String length = session.getHeaders().get("content-length");
        if (length != null) {
            int byteCount;
            try {
                byteCount = Integer.parseInt(length.trim());
            } catch (NumberFormatException e) {
                throw new OrderValidationException("Invalid Content-Length header");
            }
            if (byteCount > 0) {
                InputStream in = session.getInputStream();
                java.io.ByteArrayOutputStream out =
                        new java.io.ByteArrayOutputStream(Math.min(byteCount, 8192));
                // Both buffers are capped at 8192 bytes; for Content-Length 20000, the loop reads
                // chunks of up to 8192, 8192 and 3616 bytes.
                byte[] buffer = new byte[Math.min(byteCount, 8192)];
                int remaining = byteCount;
                while (remaining > 0) {
                    int read = in.read(buffer, 0, Math.min(buffer.length, remaining));
                    // If the stream ends before the declared length, the bytes read so far are
                    // used as the body.
                    if (read < 0) break;
                    out.write(buffer, 0, read);
                    remaining -= read;
                }
                String body = out.toString(StandardCharsets.UTF_8.name());
                if (!body.trim().isEmpty()) return body;
            }
        }
        // parseBody puts a raw non-form body under "postData"; an absent or blank value ends the
        // request with 400.
        Map<String, String> files = new HashMap<>();
        session.parseBody(files);
        String postData = files.get("postData");
        if (postData == null || postData.trim().isEmpty()) {
            throw new OrderValidationException("JSON request body is required");
        }
        return postData;
    }

    /**
     * The id is decoded here because the GET fallback passes the raw remainder of the path.
     */
    private Response get(String encodedOrderId, StaffIdentity staff) {
        String orderId = java.net.URLDecoder.decode(encodedOrderId, StandardCharsets.UTF_8);
        OrderSnapshot snapshot = new OrderService(MyApp.getInstance().getBoxAppDatabase()).get(orderId);
        if (snapshot == null) {
            return response(Response.Status.NOT_FOUND, OrderApiResponse.error(404, "Order not found"));
        }
        // The status check runs after loading, so a missing order answers 404 before any
        // permission is checked, and a failed check returns no snapshot.
        if (!"OPEN".equals(snapshot.orderStatus) && !"HOLD".equals(snapshot.orderStatus)) {
            /* Orders that are neither OPEN nor HOLD need the transaction
             * report permission to be read by id. */
            PermissionPolicy.require(staff, "pos.report.transaction");
        }
        return response(Response.Status.OK, OrderApiResponse.success(snapshot, false));
    }

    private Response list(IHTTPSession session) {
        String status = parameter(session, "status");
        OrderService service = new OrderService(MyApp.getInstance().getBoxAppDatabase());
        /* A bare status filter returns the plain status list; anything
         * else goes through the paged search. */
        boolean statusOnly = status != null
                && parameter(session, "order_no") == null
                && parameter(session, "start_at") == null
                && parameter(session, "end_at") == null
                && parameter(session, "page") == null
                && parameter(session, "page_size") == null;
        // Example: "?status=HOLD" gives the plain list capped at 100, while "?status=HOLD&page=2",
        // or no status at all, goes through the paged search. A sort parameter alone does not turn
        // the paged search on.
        if (statusOnly) {
            return response(Response.Status.OK, OrderApiResponse.list(
                    service.listByStatus(status, 100)));
        }
        // page defaults to 1 and page_size to 12; a value that is present but not a positive
        // integer ends the request with 400.
        OrderApiResponse body = OrderApiResponse.search(service.searchOrders(status,
                parameter(session, "order_no"), parameter(session, "start_at"),
                parameter(session, "end_at"), positiveIntegerParameter(session, "page", 1),
                positiveIntegerParameter(session, "page_size", 12),
                parameter(session, "sort")));
        /* The current accounting date comes from the server. */
        body.currentAccountingDate = service.currentAccountingDate();
        return response(Response.Status.OK, body);
    }

    /**
     * Takes the first value of a query parameter, trimmed; a missing, null or blank value all read
     * as null.
     */
    private String parameter(IHTTPSession session, String name) {
        List<String> values = session.getParameters().get(name);
        if (values == null || values.isEmpty() || values.get(0) == null
                || values.get(0).trim().isEmpty()) return null;
        return values.get(0).trim();
    }

    /**
     * Examples: absent gives the fallback, "3" gives 3, and "0", "-2" or "abc" throw the
     * validation error.
     */
    private int positiveIntegerParameter(IHTTPSession session, String name,
                                         int fallback) {
        String value = parameter(session, name);
        if (value == null) return fallback;
        try {
            int parsed = Integer.parseInt(value);
            if (parsed > 0) return parsed;
        } catch (NumberFormatException ignored) {
            /* Falls through to the validation error below. */
        }
        throw new OrderValidationException(name + " must be a positive integer");
    }

    /**
     * Every wrapped response is marked no-store so clients never cache order state.
     */
    private Response response(Response.Status status, OrderApiResponse body) {
        Response response = NanoHTTPD.newFixedLengthResponse(status, JSON, gson.toJson(body));
        response.addHeader("Cache-Control", "no-store");
        return response;
    }
}
