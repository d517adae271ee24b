/*
 * Builds and posts refund orders that reverse all or part of a paid sale. prepare turns a sale
 * into a negated copy of its remaining active items with one externally completed refund payment,
 * and record wraps that in a transaction keyed by request ID, checks payment-terminal approval
 * proof, stamps device, times and accounting date, and saves it with a request record and a sync
 * outbox row. quoteSelection prices a per-quantity selection through RefundSelectionPlanner.
 * finalizeSession re-quotes a stored refund session, prorates the chosen quantities into items,
 * taxes and one payment per successful leg, saves them and marks the session completed. Both
 * posting paths share the DAO save and the audit step, then kick the work-intent and sync
 * coordinators after their transaction returns.
 */
package com.mirafen.pos.order;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.order.api.RefundOrderRequest;
import com.mirafen.pos.order.audit.AuditLogService;
import com.mirafen.pos.order.persistence.OrderWithItems;
import com.mirafen.pos.order.persistence.entity.OrderEntity;
import com.mirafen.pos.order.persistence.entity.OrderItemEntity;
import com.mirafen.pos.order.persistence.entity.OrderItemTaxEntity;
import com.mirafen.pos.order.persistence.entity.OrderPaymentEntity;
import com.mirafen.pos.order.persistence.entity.OrderRequestEntity;
import com.mirafen.pos.order.persistence.entity.OrderSyncOutboxEntity;
import com.mirafen.pos.order.persistence.entity.OrderTaxEntity;
import com.mirafen.pos.order.persistence.entity.RefundSessionEntity;
import com.mirafen.pos.order.sync.OrderSyncCoordinator;
import com.mirafen.pos.order.work.OrderWorkIntentCoordinator;
import com.mirafen.pos.payment.wizarpos.WizarPosRefundApprovalStore;
import com.mirafen.pos.sync.persistence.entity.DeviceEntities;
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities;
import com.mirafen.pos.sync.persistence.entity.StoreProfileEntity;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Holds no state beyond the database handle and one Gson instance, so a new instance per call site
 * behaves the same as a shared one.
 */
public final class RefundService {
    private final BoxAppDatabase db;
    /**
     * Used for entity deep copies, for parsing session legs and selections, and handed to the
     * audit service.
     */
    private final Gson gson = new Gson();
    public RefundService(BoxAppDatabase db) { this.db = db; }
    /**
     * Every amount read from an entity passes through here, so a missing column counts as zero
     * rather than throwing in BigDecimal arithmetic.
     */
    private static BigDecimal nullToZero(BigDecimal value) { return value == null ? BigDecimal.ZERO : value; }
    /**
     * Strips tip and surcharge from the total only once the sale is settled, so a refund does not
     * return them through finalTotal. Example: a PAID sale with finalTotal 110, amountDue 0, tip 5
     * and surcharge 2 gives 103; with amountDue 10 it stays 110.
     */
    private static BigDecimal financialFinal(OrderEntity order) {
        BigDecimal total = nullToZero(order.finalTotal);
        return ("PAID".equals(order.orderStatus) || "REFUNDED".equals(order.orderStatus))
                && nullToZero(order.amountDue).signum() == 0
                ? total.subtract(nullToZero(order.tipTotal)).subtract(nullToZero(order.surchargeTotal))
                : total;
    }

    /**
     * Builds the refund in memory only and persists nothing; record calls it inside its
     * transaction. Checks run in order: revision present, sale exists, revision matches, sale is a
     * paid non-refund order, no order-level uplift, no line list.
     */
    public OrderWithItems prepare(String orderId, RefundOrderRequest request) {
        if (request == null || request.expectedRevision == null) {
            throw new OrderValidationException("Refund revision is required");
        }
        OrderWithItems original = db.orderDao().getOrder(orderId);
        if (original == null) throw new OrderValidationException("Sale not found");
        // The conflict carries the sale as it now stands so the caller can reload without a second
        // request.
        if (original.order.revision != request.expectedRevision) {
            throw new OrderRevisionConflictException("Sale changed; reload before refunding", new OrderService(db).get(orderId));
        }
        // Also rejects refunding a refund, since refund orders are stored with orderType REFUND.
        if (!"PAID".equals(original.order.orderStatus) || "REFUND".equals(original.order.orderType)) {
            throw new OrderValidationException("Only a paid sale can be refunded");
        }
        // Any non-zero tip, surcharge or service charge sends the caller to the quantity-based
        // path of quoteSelection and finalizeSession.
        boolean hasOrderLevelUplift = nullToZero(original.order.tipTotal).signum() != 0
                || nullToZero(original.order.surchargeTotal).signum() != 0
                || nullToZero(original.order.serviceChargeTotal).signum() != 0;
        if (hasOrderLevelUplift) {
            throw new OrderValidationException(
                    "Item-based refunds are required when the sale has tips, surcharges or service charges");
        }
        if (request.clientLineIds != null) {
            throw new OrderValidationException("Only full-order refunds are supported");
        }
        // Prior refunds point back to sale items through originalOrderItemId, which is how sale
        // items already reversed are recognised below.
        List<OrderWithItems> priorRefunds = db.orderDao().refundsForOrder(orderId);
        Set<String> alreadyRefundedOriginalItems = new HashSet<>();
        for (OrderWithItems prior : priorRefunds) {
            for (OrderItemEntity item : prior.items) {
                alreadyRefundedOriginalItems.add(item.originalOrderItemId);
            }
        }
        // full means the request named no lines; the selected set is then empty and the selection
        // checks below do not apply.
        boolean full = request.clientLineIds == null;
        Set<String> selectedLineIds = full ? new HashSet<>() : new HashSet<>(request.clientLineIds);
        if (!full && (selectedLineIds.isEmpty()
                || selectedLineIds.size() != request.clientLineIds.size())) {
            throw new OrderValidationException("Select distinct remaining sale items");
        }

        OrderWithItems refund = new OrderWithItems();
        // Starting from a copy keeps every sale field not reset below, such as store and customer
        // data, on the refund.
        refund.order = copy(original.order, OrderEntity.class);
        refund.order.originalOrderId = orderId;
        refund.order.orderId = id();
        refund.order.orderType = "REFUND";
        refund.order.schemaVersion = "2.5";
        refund.order.refundReason = request.reason;
        // A new refund starts at revision 1 and LOCAL_ONLY, matching the revision 1 outbox row
        // that record writes for it.
        refund.order.revision = 1L;
        refund.order.syncStatus = "LOCAL_ONLY";
        refund.order.syncedAt = null;
        refund.order.syncErrorMessage = null;
        refund.order.syncAttemptCount = 0;
        refund.order.createdByStaffId = request.staffId;
        refund.order.createdByStaffNameSnapshot = request.staffName;
        refund.order.closedByStaffId = request.staffId;
        refund.order.closedByStaffNameSnapshot = request.staffName;
        refund.order.sendKitchenAt = null;
        refund.order.holdAt = null;
        refund.items = new ArrayList<>();
        refund.itemTaxes = new ArrayList<>();
        refund.orderTaxes = new ArrayList<>();
        refund.payments = new ArrayList<>();
        Map<String, String> itemMap = new HashMap<>();

        // These running totals are filled by the item loop and, for a full refund, replaced
        // afterwards by totals derived from the sale.
        refund.order.itemsSubtotal = BigDecimal.ZERO;
        refund.order.discountTotal = BigDecimal.ZERO;
        refund.order.taxTotal = BigDecimal.ZERO;
        refund.order.finalTotal = BigDecimal.ZERO;
        // A full refund reverses an order-level discount, surcharge or cash
        // rounding exactly once. Partial refunds intentionally reverse only the
        // selected item financial amounts and never these order-level fields.
        refund.order.orderDiscountType = null;
        refund.order.orderDiscountValue = null;
        refund.order.orderDiscountAmount = BigDecimal.ZERO;
        refund.order.serviceChargeTotal = BigDecimal.ZERO;
        refund.order.tipTotal = BigDecimal.ZERO;
        refund.order.surchargeTotal = BigDecimal.ZERO;
        refund.order.cashRoundingAmount = BigDecimal.ZERO;
        // Items that are not ACTIVE, or that a prior refund already reversed, are skipped and stay
        // out of itemMap, so their taxes are skipped too.
        for (OrderItemEntity item : original.items) {
            if (!"ACTIVE".equals(item.itemStatus)
                    || alreadyRefundedOriginalItems.contains(item.orderItemId)) continue;
            if (!full && !selectedLineIds.remove(item.clientLineId)) continue;
            // Each copy gets a new ID but keeps originalOrderItemId so later refunds can exclude
            // it.
            OrderItemEntity copy = copy(item, OrderItemEntity.class);
            copy.originalOrderItemId = item.orderItemId;
            copy.orderItemId = id();
            copy.orderId = refund.order.orderId;
            // Quantities and amounts are negated, so a line of quantity 2 and total 18.00 becomes
            // quantity -2 and total -18.00.
            copy.quantity = nullToZero(copy.quantity).negate();
            copy.itemSubtotal = nullToZero(copy.itemSubtotal).negate();
            copy.itemTotal = nullToZero(copy.itemTotal).negate();
            copy.itemTaxTotal = nullToZero(copy.itemTaxTotal).negate();
            copy.itemDiscountAmount = nullToZero(copy.itemDiscountAmount).negate();
            copy.sendToKitchenAt = null;
            copy.kitchenStatus = "NEW";
            refund.items.add(copy);
            // Maps sale item ID to refund item ID so item-level taxes can be attached to the new
            // rows.
            itemMap.put(item.orderItemId, copy.orderItemId);
            refund.order.itemsSubtotal = refund.order.itemsSubtotal.add(copy.itemSubtotal);
            // Discount is subtotal minus total on the negated values: subtotal -20.00 and total
            // -18.00 add -2.00.
            refund.order.discountTotal = refund.order.discountTotal.add(
                    copy.itemSubtotal.subtract(copy.itemTotal));
            refund.order.taxTotal = refund.order.taxTotal.add(copy.itemTaxTotal);
            refund.order.finalTotal = refund.order.finalTotal.add(copy.itemTotal).add(copy.itemTaxTotal);
        }
        // Any ID still in the set matched no refundable item, because each match was removed at
        // selection time.
        if (!selectedLineIds.isEmpty()) {
            throw new OrderValidationException(
                    "One or more items were already refunded or are not active sale items");
        }
        if (refund.items.isEmpty() && !full) {
            throw new OrderValidationException("No refundable items selected");
        }
        // Only taxes of items copied above have an itemMap entry; the rest are dropped.
        for (OrderItemTaxEntity tax : original.itemTaxes) {
            String id = itemMap.get(tax.orderItemId);
            if (id == null) continue;
            OrderItemTaxEntity copy = copy(tax, OrderItemTaxEntity.class);
            copy.orderItemTaxId = id();
            copy.orderId = refund.order.orderId;
            copy.orderItemId = id;
            copy.taxAmount = nullToZero(copy.taxAmount).negate();
            copy.taxableAmount = nullToZero(copy.taxableAmount).negate();
            refund.itemTaxes.add(copy);
        }

        // order_taxes is an allocation of one sale-level tax event. Full
        // refunds always reverse that event exactly once; partial refunds
        // aggregate only remaining active item allocations.
        if (full) {
            // Full refunds take totals from the sale rather than summing copied items, so
            // order-level amounts are reversed too. Example: sale finalTotal 100 with one prior
            // refund of finalTotal -30 gives -100 - (-30) = -70.
            refund.order.itemsSubtotal = nullToZero(original.order.itemsSubtotal).negate();
            refund.order.discountTotal = nullToZero(original.order.discountTotal).negate();
            refund.order.taxTotal = nullToZero(original.order.taxTotal).negate();
            refund.order.finalTotal = financialFinal(original.order).negate();
            refund.order.serviceChargeTotal = nullToZero(original.order.serviceChargeTotal).negate();
            refund.order.tipTotal = nullToZero(original.order.tipTotal).negate();
            refund.order.surchargeTotal = nullToZero(original.order.surchargeTotal).negate();
            refund.order.cashRoundingAmount = nullToZero(original.order.cashRoundingAmount).negate();
            // Prior refunds already reversed part of the sale; only the remainder is refunded.
            for (OrderWithItems prior : priorRefunds) {
                refund.order.itemsSubtotal = refund.order.itemsSubtotal
                        .subtract(nullToZero(prior.order.itemsSubtotal));
                refund.order.discountTotal = refund.order.discountTotal
                        .subtract(nullToZero(prior.order.discountTotal));
                refund.order.taxTotal = refund.order.taxTotal
                        .subtract(nullToZero(prior.order.taxTotal));
                refund.order.finalTotal = refund.order.finalTotal
                        .subtract(nullToZero(prior.order.finalTotal));
                refund.order.serviceChargeTotal = refund.order.serviceChargeTotal
                        .subtract(nullToZero(prior.order.serviceChargeTotal));
                refund.order.tipTotal = refund.order.tipTotal
                        .subtract(nullToZero(prior.order.tipTotal));
                refund.order.surchargeTotal = refund.order.surchargeTotal
                        .subtract(nullToZero(prior.order.surchargeTotal));
                refund.order.cashRoundingAmount = refund.order.cashRoundingAmount
                        .subtract(nullToZero(prior.order.cashRoundingAmount));
            }
        }
        // Insertion order keeps sale-level tax rows in their original order on the refund.
        Map<String, OrderTaxEntity> taxMap = new LinkedHashMap<>();
        if (full) {
            for (OrderTaxEntity tax : original.orderTaxes) {
                OrderTaxEntity copy = copy(tax, OrderTaxEntity.class);
                copy.orderTaxId = id();
                copy.orderId = refund.order.orderId;
                copy.taxableAmount = nullToZero(copy.taxableAmount).negate();
                copy.taxAmount = nullToZero(copy.taxAmount).negate();
                // Keying by class, code and rate lets prior refund rows be matched to these rows
                // even though their IDs differ.
                taxMap.put(taxKey(copy.taxClassCode, copy.taxCode, copy.rateSnapshot), copy);
            }
            // Prior refund tax rows are negative, so subtracting them moves each reversed amount
            // back toward zero; rows with no matching key are ignored.
            for (OrderWithItems prior : priorRefunds) {
                for (OrderTaxEntity tax : prior.orderTaxes) {
                    OrderTaxEntity existing = taxMap.get(taxKey(
                            tax.taxClassCode, tax.taxCode, tax.rateSnapshot));
                    if (existing != null) {
                        existing.taxAmount = existing.taxAmount.subtract(nullToZero(tax.taxAmount));
                        existing.taxableAmount = existing.taxableAmount.subtract(nullToZero(tax.taxableAmount));
                    }
                }
            }
        } else {
            // Builds one order-level row per tax key by summing the refund item taxes, starting
            // each new key at zero.
            for (OrderItemTaxEntity tax : refund.itemTaxes) {
                String key = taxKey(tax.taxClassCode, tax.taxCode, tax.rateSnapshot);
                OrderTaxEntity total = taxMap.get(key);
                if (total == null) {
                    total = new OrderTaxEntity();
                    total.orderTaxId = id();
                    total.orderId = refund.order.orderId;
                    total.taxClassCode = tax.taxClassCode;
                    // A missing tax code is stored as TAX on the total row, while the lookup key
                    // still uses the item's own code.
                    total.taxCode = tax.taxCode == null ? "TAX" : tax.taxCode;
                    total.taxNameSnapshot = tax.taxNameSnapshot;
                    total.taxTypeSnapshot = tax.taxTypeSnapshot;
                    total.rateSnapshot = tax.rateSnapshot;
                    total.rateTypeSnapshot = tax.rateTypeSnapshot;
                    total.taxableAmount = BigDecimal.ZERO;
                    total.taxAmount = BigDecimal.ZERO;
                    taxMap.put(key, total);
                }
                total.taxAmount = total.taxAmount.add(nullToZero(tax.taxAmount));
                total.taxableAmount = total.taxableAmount.add(nullToZero(tax.taxableAmount));
            }
        }
        refund.orderTaxes.addAll(taxMap.values());

        // Refund amounts are negative, so a refundable balance means a negative sum. Example:
        // finalTotal -70, surcharge 0, tip 0 gives -70 and passes; 0 or more throws.
        BigDecimal refundAmount = refund.order.finalTotal
                .add(refund.order.surchargeTotal).add(refund.order.tipTotal);
        if (refundAmount.signum() >= 0) {
            throw new OrderValidationException("This sale has no refundable balance");
        }
        // The whole refund is treated as paid out in one step, leaving nothing due and no change.
        refund.order.amountCollected = refundAmount;
        refund.order.amountDue = BigDecimal.ZERO;
        refund.order.changeTotal = BigDecimal.ZERO;
        List<OrderPaymentEntity> successfulOriginalPayments = new ArrayList<>();
        for (OrderPaymentEntity payment : original.payments) {
            if ("SUCCESS".equals(payment.paymentStatus)) {
                successfulOriginalPayments.add(payment);
            }
        }
        OrderPaymentEntity originalPayment = null;
        // An explicit payment ID must name a successful sale payment; the match is an exact string
        // comparison.
        if (request.paymentId != null && !request.paymentId.trim().isEmpty()) {
            for (OrderPaymentEntity payment : successfulOriginalPayments) {
                if (request.paymentId.equals(payment.paymentId)) {
                    originalPayment = payment;
                    break;
                }
            }
            if (originalPayment == null) {
                throw new OrderValidationException("Original refund payment is not available");
            }
        } else if (full && priorRefunds.isEmpty() && successfulOriginalPayments.size() == 1) {
            originalPayment = successfulOriginalPayments.get(0);
        }
        // The request's method wins; otherwise the original payment's method is used, and a null
        // ID is passed on to the catalog check when neither exists.
        String methodId = request.paymentMethodId != null ? request.paymentMethodId
                : originalPayment != null ? originalPayment.paymentMethodId : null;
        PaymentMethodCatalog.Method method = new PaymentMethodCatalog(db.syncDataDao())
                .requireSupported(methodId, "refund");

        // The refund payment is sequence 1 and already SUCCESS, since the money was returned
        // outside this code.
        OrderPaymentEntity payment = new OrderPaymentEntity();
        payment.paymentId = id();
        payment.orderId = refund.order.orderId;
        payment.paymentSequence = 1;
        payment.paymentMethodId = method.id;
        payment.paymentMethodCode = method.code;
        payment.paymentMethodNameSnapshot = method.name;
        payment.paymentMethodType = method.paymentType;
        payment.revenue = method.revenue;
        payment.paymentStatus = "SUCCESS";
        payment.tenderedAmount = refundAmount;
        // Applied amount excludes tip and surcharge: tendered -73, tip -1 and surcharge -2 give
        // -70.
        payment.appliedAmount = refundAmount.subtract(refund.order.tipTotal)
                .subtract(refund.order.surchargeTotal);
        payment.changeAmount = BigDecimal.ZERO;
        payment.tipAmount = refund.order.tipTotal;
        payment.surchargeAmount = refund.order.surchargeTotal;
        payment.transactionRef = request.externalReference;
        // Surcharge snapshots are copied only when a surcharge is being refunded and an original
        // payment is known, with a default label when the original has none.
        if (refund.order.surchargeTotal.signum() != 0 && originalPayment != null) {
            payment.surchargeNameSnapshot = originalPayment.surchargeNameSnapshot != null
                    ? originalPayment.surchargeNameSnapshot : "Card Surcharge";
            payment.surchargeRateSnapshot = originalPayment.surchargeRateSnapshot;
            // The surcharge base is the applied refund amount, not the sale's original base.
            payment.surchargeBaseAmountSnapshot = payment.appliedAmount;
        }
        payment.createdByStaffId = request.staffId;
        payment.createdByStaffNameSnapshot = request.staffName;
        // No drawer or shift is linked to this refund payment.
        payment.cashDrawerId = null;
        payment.shiftId = null;
        JsonObject meta = new JsonObject();
        meta.addProperty("externally_completed_refund", true);
        // full_refund is true only for a first full refund; a full refund of the remainder after
        // earlier refunds is recorded as false.
        meta.addProperty("full_refund", full && priorRefunds.isEmpty());
        if (originalPayment != null) {
            meta.addProperty("original_payment_id", originalPayment.paymentId);
        }
        payment.metaJson = meta.toString();
        refund.payments.add(payment);
        return refund;
    }

    /** Quotes a refund amount from exact item quantities. */
    public RefundSelectionPlanner.Plan quoteSelection(String saleOrderId,
            RefundOrderRequest request) {
        // Input is checked before the transaction opens, so an empty selection never touches the
        // database.
        if (request == null || request.expectedRevision == null
                || request.itemQuantities == null || request.itemQuantities.isEmpty()) {
            throw new OrderValidationException("Select refundable items");
        }
        // Reads the sale, its prior refunds and their totals in one transaction so the quote
        // reflects a single consistent state.
        return db.runInTransaction(() -> {
            OrderWithItems sale = db.orderDao().getOrder(saleOrderId);
            if (sale == null) throw new OrderValidationException("Sale not found");
            if (sale.order.revision != request.expectedRevision) {
                throw new OrderRevisionConflictException(
                        "Sale changed; reload before refunding",
                        new OrderService(db).get(saleOrderId));
            }
            if (!"PAID".equals(sale.order.orderStatus) || "REFUND".equals(sale.order.orderType)) {
                throw new OrderValidationException("Only a paid sale can be refunded");
            }
            // Sums absolute quantities already refunded per sale item. Example: prior refund rows
            // of -1 and -2 for the same item give 3.
            Map<String, BigDecimal> alreadyRefunded = new HashMap<>();
            List<OrderWithItems> priorRefunds = db.orderDao().refundsForOrder(saleOrderId);
            for (OrderWithItems prior : priorRefunds) {
                for (OrderItemEntity item : prior.items) {
                    if (item.originalOrderItemId != null) {
                        alreadyRefunded.merge(item.originalOrderItemId,
                                nullToZero(item.quantity).abs(), BigDecimal::add);
                    }
                }
            }
            // RETURNED items are also refundable here; if two items share a client line ID, the
            // later one in the list wins.
            Map<String, OrderItemEntity> byClientLine = new HashMap<>();
            for (OrderItemEntity item : sale.items) {
                if (("ACTIVE".equals(item.itemStatus) || "RETURNED".equals(item.itemStatus))
                        && item.clientLineId != null) {
                    byClientLine.put(item.clientLineId, item);
                }
            }
            List<RefundSelectionPlanner.Item> requests = new ArrayList<>();
            // The expanded map is keyed by client line ID, which is how each entry is looked up in
            // byClientLine.
            Map<String, BigDecimal> expanded =
                    RefundItemSelection.expand(sale.items, request.itemQuantities);
            for (Map.Entry<String, BigDecimal> entry : expanded.entrySet()) {
                OrderItemEntity item = byClientLine.get(entry.getKey());
                BigDecimal requested = entry.getValue();
                // Unknown lines and zero, negative or null quantities all reject the whole quote.
                if (item == null || requested == null || requested.signum() <= 0) {
                    throw new OrderValidationException("Invalid selected item or quantity");
                }
                // Non-weighted items need whole quantities: 2.0 strips to scale 0 and passes, 1.5
                // keeps scale 1 and is rejected.
                if (!item.weighted && requested.stripTrailingZeros().scale() > 0) {
                    throw new OrderValidationException("Item quantity must be a whole number");
                }
                // Collects every tax amount of this sale item, one entry per item tax row, for the
                // planner's proration.
                List<BigDecimal> taxes = new ArrayList<>();
                for (OrderItemTaxEntity tax : sale.itemTaxes) {
                    if (item.orderItemId.equals(tax.orderItemId)) taxes.add(nullToZero(tax.taxAmount));
                }
                // The planner gets the sold quantity, the quantity already refunded, the requested
                // quantity, the line total and its taxes.
                requests.add(new RefundSelectionPlanner.Item(item.clientLineId,
                        item.quantity, alreadyRefunded.getOrDefault(item.orderItemId, BigDecimal.ZERO),
                        requested, item.itemTotal, taxes));
            }
            // Tax-inclusive value of all refundable sale items, used by the planner when applying
            // cash rounding.
            BigDecimal activeExclusive = BigDecimal.ZERO;
            for (OrderItemEntity item : sale.items) {
                if ("ACTIVE".equals(item.itemStatus) || "RETURNED".equals(item.itemStatus)) {
                    activeExclusive = activeExclusive.add(nullToZero(item.itemTotal))
                            .add(nullToZero(item.itemTaxTotal));
                }
            }
            BigDecimal priorRefunded = BigDecimal.ZERO;
            BigDecimal priorRounding = BigDecimal.ZERO;
            BigDecimal collectedAbs = BigDecimal.ZERO;
            // Prior refund totals are negative, so negating subtotal minus discount plus tax gives
            // a positive amount. Example: subtotal -20, discount -2, tax -1.80 add 19.80 to
            // priorRefunded.
            for (OrderWithItems prior : priorRefunds) {
                priorRefunded = priorRefunded.subtract(nullToZero(prior.order.itemsSubtotal)
                        .subtract(nullToZero(prior.order.discountTotal))
                        .add(nullToZero(prior.order.taxTotal)));
                priorRounding = priorRounding.subtract(nullToZero(prior.order.cashRoundingAmount));
                collectedAbs = collectedAbs.add(nullToZero(prior.order.amountCollected).abs());
            }
            // What the customer paid for goods, net of tip, surcharge and service charge, caps
            // what can be returned together with collectedAbs.
            BigDecimal collected = nullToZero(sale.order.amountCollected)
                    .subtract(nullToZero(sale.order.tipTotal))
                    .subtract(nullToZero(sale.order.surchargeTotal))
                    .subtract(nullToZero(sale.order.serviceChargeTotal));
            // Planner failures arrive as IllegalArgumentException and are shown to the user as
            // validation errors with the same message.
            try {
                return RefundSelectionPlanner.withRounding(
                        RefundSelectionPlanner.plan(requests), activeExclusive, priorRefunded,
                        nullToZero(sale.order.cashRoundingAmount), priorRounding,
                        collected, collectedAbs);
            } catch (IllegalArgumentException e) {
                throw new OrderValidationException(e.getMessage());
            }
        });
    }

    /**
     * Validates session legs against the quoted amount, then writes the
     * refund order, its request record and outbox entry, completes the
     * session and audits it, all in one transaction.
     */
    public OrderWithItems finalizeSession(String sessionId, String deviceId,
            String staffId, String staffName, String reason) {
        // Everything up to marking the session completed runs in one transaction, so a failure in
        // any step prevents the session from being completed.
        OrderWithItems result = db.runInTransaction(() -> {
            RefundSessionEntity session = db.orderDao().refundSession(sessionId);
            // A retried finalize finds the request record written under the session ID and returns
            // that refund instead of posting a second one.
            if (session != null && "COMPLETED".equals(session.state)) {
                // A retried finalize returns the already-posted refund for this session.
                OrderRequestEntity replay = db.orderDao().getRequest(sessionId);
                OrderWithItems completed = replay == null ? null : db.orderDao().getOrder(replay.orderId);
                // The stored record must be a REFUND whose refund order points back to this
                // session's sale.
                if (completed == null || !"REFUND".equals(replay.operation)
                        || !session.orderId.equals(completed.order.originalOrderId)) {
                    throw new OrderValidationException("Completed refund record is unavailable");
                }
                return completed;
            }
            if (session == null || !"IN_PROGRESS".equals(session.state)) {
                throw new OrderValidationException("Refund is not in progress");
            }
            Type legListType =
                    new TypeToken<List<RefundSettlement.Leg>>() {}.getType();
            // Legs and the quoted total come from the stored session; the settlement must report
            // every leg finished before posting.
            List<RefundSettlement.Leg> legs = gson.fromJson(session.legsJson, legListType);
            RefundSettlement settlement = new RefundSettlement(
                    new BigDecimal(session.totalAmount), legs);
            if (!settlement.complete()) {
                throw new OrderValidationException("Complete every refund payment before finishing");
            }
            // Rebuilding the request from the session replays the exact revision and selection
            // that were quoted.
            RefundOrderRequest request = new RefundOrderRequest();
            request.expectedRevision = session.saleRevision;
            request.itemQuantities = gson.fromJson(session.selectionJson,
                    new TypeToken<Map<String, BigDecimal>>() {}.getType());
            request.staffId = staffId;
            request.staffName = staffName;
            request.deviceId = deviceId;
            // A blank reason is stored as Not specified; otherwise the trimmed text.
            request.reason = blank(reason) ? "Not specified" : reason.trim();
            // Re-quoting also repeats the revision check, so a sale changed since the session
            // began is rejected.
            RefundSelectionPlanner.Plan plan = quoteSelection(session.orderId, request);
            // compareTo ignores scale, so 10.0 and 10.00 count as equal.
            if (plan.amount.compareTo(new BigDecimal(session.totalAmount)) != 0) {
                throw new OrderValidationException("Refund amount changed; contact support");
            }
            // Refunded quantities are recomputed here because RefundAllocation.portion needs them
            // for each item.
            OrderWithItems sale = db.orderDao().getOrder(session.orderId);
            Map<String, BigDecimal> alreadyRefunded = new HashMap<>();
            for (OrderWithItems prior : db.orderDao().refundsForOrder(session.orderId)) {
                for (OrderItemEntity item : prior.items) {
                    if (item.originalOrderItemId != null) {
                        alreadyRefunded.merge(item.originalOrderItemId,
                                nullToZero(item.quantity).abs(), BigDecimal::add);
                    }
                }
            }

            OrderWithItems refund = new OrderWithItems();
            refund.order = copy(sale.order, OrderEntity.class);
            refund.order.orderId = id();
            refund.order.originalOrderId = session.orderId;
            refund.order.orderType = "REFUND";
            // The refund is recorded as PAID because every leg has already been settled.
            refund.order.orderStatus = "PAID";
            refund.order.schemaVersion = "2.5";
            refund.order.refundReason = request.reason;
            refund.order.revision = 1L;
            refund.order.syncStatus = "LOCAL_ONLY";
            refund.order.syncedAt = null;
            refund.order.syncErrorMessage = null;
            refund.order.syncAttemptCount = 0;
            refund.order.createdByStaffId = staffId;
            refund.order.createdByStaffNameSnapshot = staffName;
            refund.order.closedByStaffId = staffId;
            refund.order.closedByStaffNameSnapshot = staffName;
            refund.order.sendKitchenAt = null;
            refund.order.holdAt = null;
            // All order totals start at zero and are rebuilt only from the prorated items below.
            refund.order.itemsSubtotal = BigDecimal.ZERO;
            refund.order.discountTotal = BigDecimal.ZERO;
            refund.order.taxTotal = BigDecimal.ZERO;
            refund.order.serviceChargeTotal = BigDecimal.ZERO;
            refund.order.tipTotal = BigDecimal.ZERO;
            refund.order.surchargeTotal = BigDecimal.ZERO;
            refund.order.cashRoundingAmount = BigDecimal.ZERO;
            refund.order.orderDiscountType = null;
            refund.order.orderDiscountValue = null;
            refund.order.orderDiscountAmount = BigDecimal.ZERO;
            refund.items = new ArrayList<>();
            refund.itemTaxes = new ArrayList<>();
            refund.orderTaxes = new ArrayList<>();
            refund.payments = new ArrayList<>();
            Map<String, OrderTaxEntity> taxTotals = new LinkedHashMap<>();
            Map<String, BigDecimal> quantities =
                    RefundItemSelection.expand(sale.items, request.itemQuantities);
            // Iterates sale items rather than the selection, so refund items follow the sale's
            // line order and unselected lines are skipped.
            for (OrderItemEntity saleItem : sale.items) {
                BigDecimal requested = quantities.get(saleItem.clientLineId);
                if (requested == null) continue;
                BigDecimal refundedQty = alreadyRefunded.getOrDefault(
                        saleItem.orderItemId, BigDecimal.ZERO);
                OrderItemEntity item = copy(saleItem, OrderItemEntity.class);
                item.originalOrderItemId = saleItem.orderItemId;
                item.orderItemId = id();
                item.orderId = refund.order.orderId;
                // The requested quantity is negated directly; amounts are prorated from the sale
                // line and then negated.
                item.quantity = requested.negate();
                // Each amount is passed with the sold quantity, the quantity already refunded and
                // the requested quantity, so the same helper shapes subtotal, total, discount and
                // taxes consistently.
                item.itemSubtotal = RefundAllocation.portion(nullToZero(saleItem.itemSubtotal),
                        saleItem.quantity, refundedQty, requested).negate();
                item.itemTotal = RefundAllocation.portion(nullToZero(saleItem.itemTotal),
                        saleItem.quantity, refundedQty, requested).negate();
                item.itemDiscountAmount = RefundAllocation.portion(
                        nullToZero(saleItem.itemDiscountAmount),
                        saleItem.quantity, refundedQty, requested).negate();
                // The item's tax total starts at zero and is the sum of its prorated tax rows.
                item.itemTaxTotal = BigDecimal.ZERO;
                item.sendToKitchenAt = null;
                item.kitchenStatus = "NEW";
                for (OrderItemTaxEntity saleTax : sale.itemTaxes) {
                    if (!saleItem.orderItemId.equals(saleTax.orderItemId)) continue;
                    OrderItemTaxEntity tax = copy(saleTax, OrderItemTaxEntity.class);
                    tax.orderItemTaxId = id();
                    tax.orderId = refund.order.orderId;
                    tax.orderItemId = item.orderItemId;
                    tax.taxAmount = RefundAllocation.portion(nullToZero(saleTax.taxAmount),
                            saleItem.quantity, refundedQty, requested).negate();
                    tax.taxableAmount = RefundAllocation.portion(nullToZero(saleTax.taxableAmount),
                            saleItem.quantity, refundedQty, requested).negate();
                    refund.itemTaxes.add(tax);
                    item.itemTaxTotal = item.itemTaxTotal.add(tax.taxAmount);
                    // Order-level tax rows are summed from the refund's item taxes by class, code
                    // and rate, as in a partial refund in prepare.
                    String key = taxKey(tax.taxClassCode, tax.taxCode, tax.rateSnapshot);
                    OrderTaxEntity total = taxTotals.get(key);
                    if (total == null) {
                        total = new OrderTaxEntity();
                        total.orderTaxId = id();
                        total.orderId = refund.order.orderId;
                        total.taxClassCode = tax.taxClassCode;
                        total.taxCode = tax.taxCode == null ? "TAX" : tax.taxCode;
                        total.taxNameSnapshot = tax.taxNameSnapshot;
                        total.taxTypeSnapshot = tax.taxTypeSnapshot;
                        total.rateSnapshot = tax.rateSnapshot;
                        total.rateTypeSnapshot = tax.rateTypeSnapshot;
                        total.taxableAmount = BigDecimal.ZERO;
                        total.taxAmount = BigDecimal.ZERO;
                        taxTotals.put(key, total);
                    }
                    total.taxableAmount = total.taxableAmount.add(tax.taxableAmount);
                    total.taxAmount = total.taxAmount.add(tax.taxAmount);
                }
                refund.items.add(item);
                refund.order.itemsSubtotal = refund.order.itemsSubtotal.add(item.itemSubtotal);
                refund.order.discountTotal = refund.order.discountTotal.add(
                        item.itemSubtotal.subtract(item.itemTotal));
                refund.order.taxTotal = refund.order.taxTotal.add(item.itemTaxTotal);
            }
            refund.orderTaxes.addAll(taxTotals.values());
            // Rounding and final total come from the plan, not from item sums, so they match the
            // amount the legs were settled for.
            refund.order.cashRoundingAmount = plan.roundingAdjustment.negate();
            refund.order.finalTotal = plan.amount.negate();
            refund.order.amountCollected = refund.order.finalTotal;
            refund.order.amountDue = BigDecimal.ZERO;
            refund.order.changeTotal = BigDecimal.ZERO;
            // Totals must tie out: subtotal -20.00, discount -2.00, tax -1.80 and rounding 0 give
            // -19.80, which must equal finalTotal.
            if (refund.order.itemsSubtotal.subtract(refund.order.discountTotal)
                    .add(refund.order.taxTotal).add(refund.order.cashRoundingAmount)
                    .compareTo(refund.order.finalTotal) != 0) {
                throw new OrderValidationException("Refund allocation does not reconcile");
            }

            // Sequence numbers count only successful legs, starting at 1.
            int sequence = 0;
            for (RefundSettlement.Leg leg : legs) {
                if (leg.status != RefundSettlement.Status.SUCCESS) continue;
                PaymentMethodCatalog.Method method = new PaymentMethodCatalog(db.syncDataDao())
                        .requireSupported(leg.paymentMethodId, "refund");
                OrderPaymentEntity payment = new OrderPaymentEntity();
                // Reusing the leg ID as payment ID ties the stored payment to its settlement leg.
                payment.paymentId = leg.id;
                payment.orderId = refund.order.orderId;
                payment.paymentSequence = ++sequence;
                payment.paymentMethodId = method.id;
                payment.paymentMethodCode = method.code;
                payment.paymentMethodNameSnapshot = method.name;
                payment.paymentMethodType = method.paymentType;
                payment.revenue = method.revenue;
                payment.paymentStatus = "SUCCESS";
                // Leg amounts are positive and are stored negated, with applied equal to tendered,
                // since no tip, surcharge or change applies.
                payment.tenderedAmount = leg.amount.negate();
                payment.appliedAmount = payment.tenderedAmount;
                payment.changeAmount = BigDecimal.ZERO;
                payment.tipAmount = BigDecimal.ZERO;
                payment.tipSource = "NONE";
                payment.surchargeAmount = BigDecimal.ZERO;
                payment.transactionRef = leg.reference;
                payment.createdByStaffId = staffId;
                payment.createdByStaffNameSnapshot = staffName;
                JsonObject meta;
                // Leg metadata that is missing or not a JSON object is replaced by an empty object
                // rather than failing the refund.
                try {
                    meta = leg.metaJson == null ? new JsonObject()
                            : JsonParser.parseString(leg.metaJson).getAsJsonObject();
                } catch (RuntimeException e) {
                    meta = new JsonObject();
                }
                // Payments created here are always marked as not a full refund.
                meta.addProperty("full_refund", false);
                payment.metaJson = meta.toString();
                refund.payments.add(payment);
            }

            // A registered device with a station number is required before anything is saved.
            DeviceEntities.RegisteredDeviceEntity deviceEntity = db.syncDataDao().getDevice(deviceId);
            if (deviceEntity == null || deviceEntity.stationNumber == null) {
                throw new OrderValidationException("Refund device registration and Station Number are required");
            }
            refund.order.deviceId = deviceId;
            refund.order.stationNumberSnapshot = deviceEntity.stationNumber;
            // One instant feeds every timestamp, the accounting date and the posting time, so they
            // all agree.
            Date completedAt = new Date();
            String completedAtText = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
                    Locale.US).format(completedAt);
            PosSettingsEntities.PosSettingsEntity refundSettings = db.syncDataDao().getPosSettings();
            StoreProfileEntity storeProfile = db.syncDataDao().getStoreProfile();
            // The store profile's time zone is used when present; otherwise the device default.
            String refundZone = storeProfile == null ? ZoneId.systemDefault().getId()
                    : storeProfile.profile().timeZone;
            // The accounting date uses the configured day cut time, so a late refund may belong to
            // the previous business day.
            refund.order.accountingDate = OrderService.accountingDate(completedAt,
                    refundSettings == null ? null : refundSettings.accountingDayCutTime, refundZone);
            refund.order.createdAt = completedAtText;
            refund.order.lastUpdatedAt = completedAtText;
            refund.order.paidAt = completedAtText;
            refund.order.closedAt = completedAtText;
            for (OrderPaymentEntity payment : refund.payments) payment.paidAt = completedAtText;
            // The request record is keyed by session ID, which is what the replay branch above
            // looks up.
            OrderRequestEntity operation = new OrderRequestEntity();
            operation.requestId = sessionId;
            operation.operation = "REFUND";
            operation.orderId = refund.order.orderId;
            operation.createdAt = completedAtText;
            // Outbox revision 1 matches the refund's starting revision, queueing it for sync.
            OrderSyncOutboxEntity outbox = new OrderSyncOutboxEntity();
            outbox.orderId = refund.order.orderId;
            outbox.revision = 1L;
            outbox.state = "PENDING";
            outbox.createdAt = completedAtText;
            outbox.updatedAt = completedAtText;
            // The drawer opens only when a successful leg used the CASH method.
            boolean openDrawer = legs.stream().anyMatch(leg -> leg.status == RefundSettlement.Status.SUCCESS
                            && "CASH".equals(leg.method));
            java.time.OffsetDateTime postingTimestamp =
                    completedAt.toInstant().atZone(ZoneId.of(refundZone)).toOffsetDateTime();
            // Ticket numbers are drawn from the configured range, defaulting to 1 through 9999
            // when settings or either bound are missing.
            OrderWithItems posted = db.orderDao().saveRefund(refund, operation, outbox,
                    postingTimestamp.toString(),
                    refundSettings == null || refundSettings.ticketNumberRangeStart == null
                            ? 1 : refundSettings.ticketNumberRangeStart,
                    refundSettings == null || refundSettings.ticketNumberRangeEnd == null
                            ? 9999 : refundSettings.ticketNumberRangeEnd,
                    openDrawer);
            // Completing the session is conditional on its version and legs JSON still matching
            // what was read, so a concurrent change makes the update count differ from 1 and the
            // exception leaves the callback.
            if (db.orderDao().advanceRefundSession(sessionId, session.version,
                    session.legsJson, "COMPLETED", null, completedAtText) != 1) {
                throw new OrderValidationException("Refund changed; reload its current state");
            }
            auditRefund(session.orderId, sale, posted, request, completedAt);
            return posted;
        });
        // Coordinators are kicked only after the transaction callback returns, and not on a
        // failure.
        OrderWorkIntentCoordinator.kick();
        OrderSyncCoordinator.kick();
        return result;
    }

    /**
     * Builds a grouping key from tax class, code and normalised rate. Example: class A, code T,
     * rate 10.00 gives A:T:10; a null rate gives 0 and a null class or code becomes the text null.
     */
    private static String taxKey(String taxClass, String code, BigDecimal rate) {
        return taxClass + ":" + code + ":" + nullToZero(rate).stripTrailingZeros().toPlainString();
    }

    /**
     * Requires a request ID, an externally completed flag, a reason and an external reference
     * before opening the transaction.
     */
    public OrderWithItems record(String originalOrderId, RefundOrderRequest request) {
        if (request == null || request.requestId == null || request.requestId.trim().isEmpty()) {
            throw new OrderValidationException("Refund request ID is required");
        }
        if (!request.externallyCompleted || request.reason == null || request.reason.trim().isEmpty()
                || request.externalReference == null || request.externalReference.trim().isEmpty()) {
            throw new OrderValidationException("Confirm the external refund and provide its reason and reference");
        }
        OrderWithItems result = db.runInTransaction(() -> {
            // The request ID makes record idempotent: a repeat with the same ID returns the saved
            // refund if it belongs to this sale, and otherwise fails.
            OrderRequestEntity existing = db.orderDao().getRequest(request.requestId);
            if (existing != null) {
                OrderWithItems replay = db.orderDao().getOrder(existing.orderId);
                if (!"REFUND".equals(existing.operation) || replay == null
                        || !originalOrderId.equals(replay.order.originalOrderId)) {
                    throw new OrderValidationException("Request ID already belongs to another operation");
                }
                return replay;
            }
            // The sale is read before saving so the audit entry can hold its state before the
            // refund.
            OrderWithItems saleBefore = db.orderDao().getOrder(originalOrderId);
            OrderWithItems posted = prepare(originalOrderId, request);
            // Resolves the original payment again with a trimmed ID so terminal approval can be
            // checked against it.
            OrderPaymentEntity original = originalPayment(originalOrderId, request.paymentId);
            applyTerminalApproval(originalOrderId, request, posted, original);
            DeviceEntities.RegisteredDeviceEntity deviceEntity = db.syncDataDao().getDevice(request.deviceId);
            if (deviceEntity == null || deviceEntity.stationNumber == null) {
                throw new OrderValidationException("Refund device registration and Station Number are required");
            }
            posted.order.deviceId = request.deviceId;
            posted.order.stationNumberSnapshot = deviceEntity.stationNumber;
            Date completedAt = new Date();
            String timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
                    Locale.US).format(completedAt);
            PosSettingsEntities.PosSettingsEntity refundSettings = db.syncDataDao().getPosSettings();
            StoreProfileEntity storeProfile = db.syncDataDao().getStoreProfile();
            String refundZone = storeProfile == null ? ZoneId.systemDefault().getId()
                    : storeProfile.profile().timeZone;
            posted.order.accountingDate = OrderService.accountingDate(completedAt,
                    refundSettings == null ? null : refundSettings.accountingDayCutTime, refundZone);
            posted.order.createdAt = timestamp;
            posted.order.lastUpdatedAt = timestamp;
            posted.order.paidAt = timestamp;
            posted.order.closedAt = timestamp;
            for (OrderPaymentEntity payment : posted.payments) payment.paidAt = timestamp;
            OrderRequestEntity operation = new OrderRequestEntity();
            operation.requestId = request.requestId;
            operation.operation = "REFUND";
            operation.orderId = posted.order.orderId;
            operation.createdAt = timestamp;
            OrderSyncOutboxEntity outbox = new OrderSyncOutboxEntity();
            outbox.orderId = posted.order.orderId;
            outbox.revision = 1L;
            outbox.state = "PENDING";
            outbox.createdAt = timestamp;
            outbox.updatedAt = timestamp;
            // The drawer opens for any cash-type refund payment, or whenever settings set
            // alwaysOpenCashDrawer to 1; comparing through Integer.valueOf(1) treats a null
            // setting as off.
            boolean openDrawer = posted.payments.stream().anyMatch(payment ->
                    "CASH".equalsIgnoreCase(payment.paymentMethodType))
                    || (refundSettings != null
                        && Integer.valueOf(1).equals(refundSettings.alwaysOpenCashDrawer));
            java.time.OffsetDateTime postingTimestamp =
                    completedAt.toInstant().atZone(ZoneId.of(refundZone)).toOffsetDateTime();
            // Saved with the same ticket range defaults as finalizeSession.
            OrderWithItems saved = db.orderDao().saveRefund(posted, operation, outbox,
                    postingTimestamp.toString(),
                    refundSettings == null || refundSettings.ticketNumberRangeStart == null
                            ? 1 : refundSettings.ticketNumberRangeStart,
                    refundSettings == null || refundSettings.ticketNumberRangeEnd == null
                            ? 9999 : refundSettings.ticketNumberRangeEnd,
                    openDrawer);
            auditRefund(originalOrderId, saleBefore, saved, request, completedAt);
            return saved;
        });
        OrderWorkIntentCoordinator.kick();
        OrderSyncCoordinator.kick();
        return result;
    }

    /**
     * Writes one entry on the refund itself and one on the sale, the second comparing the sale
     * before and after the refund.
     */
    private void auditRefund(String originalOrderId, OrderWithItems before, OrderWithItems posted,
            RefundOrderRequest request, Date at) {
        try {
            AuditLogService audit = new AuditLogService(db, gson);
            audit.append("REFUND_CREATED", "SUCCEEDED", posted.order.orderId,
                    "ORDER", posted.order.orderId, request.staffId, request.staffName,
                    request.deviceId, null, audit.snapshot(posted), at);
            // The after snapshot reloads the sale from the database so it reflects what saveRefund
            // changed.
            audit.append("ORDER_REFUNDED", "SUCCEEDED", originalOrderId,
                    "ORDER", posted.order.orderId, request.staffId, request.staffName,
                    request.deviceId, audit.snapshot(before),
                    audit.snapshot(db.orderDao().getOrder(originalOrderId)), at);
        } catch (RuntimeException ignored) {
            // Auditing is best-effort.
        }
    }

    /**
     * Deep copies through a JSON round trip, so the copy shares no objects with the source; fields
     * Gson skips, such as transient ones, come back as defaults.
     */
    private <T> T copy(T value, Class<T> type) {
        return gson.fromJson(gson.toJson(value), type);
    }
    /**
     * Every new order, item, tax and payment row gets a random UUID string as its ID.
     */
    private static String id() { return UUID.randomUUID().toString(); }
    private static boolean blank(String value) { return value == null || value.trim().isEmpty(); }

    /**
     * A named payment is matched by trimmed ID among successful payments or rejected; with no
     * name, the only successful payment is returned, or null when there are none or several.
     */
    private OrderPaymentEntity originalPayment(String saleOrderId, String requestedPaymentId) {
        OrderWithItems sale = db.orderDao().getOrder(saleOrderId);
        if (sale == null) throw new OrderValidationException("Sale not found");
        List<OrderPaymentEntity> successful = new ArrayList<>();
        for (OrderPaymentEntity payment : sale.payments) {
            if ("SUCCESS".equals(payment.paymentStatus)) successful.add(payment);
        }
        if (!blank(requestedPaymentId)) {
            for (OrderPaymentEntity payment : successful) {
                if (requestedPaymentId.trim().equals(payment.paymentId)) return payment;
            }
            throw new OrderValidationException("Original refund payment is not available");
        }
        return successful.size() == 1 ? successful.get(0) : null;
    }

    /**
     * Returns a new object for a null payment, blank JSON, non-object JSON or unparsable text, so
     * callers can always add properties to the result.
     */
    private static JsonObject paymentMeta(OrderPaymentEntity payment) {
        if (payment == null || blank(payment.metaJson)) return new JsonObject();
        try {
            JsonElement element = JsonParser.parseString(payment.metaJson);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException ignored) {
            return new JsonObject();
        }
    }

    /**
     * Identifies a terminal payment by comparing its gateway_driver metadata entry, ignoring case,
     * with one fixed driver name.
     */
    private static boolean isWizarPosPayment(OrderPaymentEntity payment) {
        JsonElement driver = paymentMeta(payment).get("gateway_driver");
        return driver != null && driver.isJsonPrimitive()
                && "WIZARPOS_PAYWIZARD_SOCKET".equalsIgnoreCase(driver.getAsString());
    }

    /**
     * Prefers a non-blank transaction_id from metadata, trimmed, over the payment's
     * transactionRef; returns null for a null payment.
     */
    private static String originalTransactionId(OrderPaymentEntity payment) {
        JsonElement value = paymentMeta(payment).get("transaction_id");
        if (value != null && value.isJsonPrimitive() && !blank(value.getAsString())) {
            return value.getAsString().trim();
        }
        return payment == null ? null : payment.transactionRef;
    }

    /**
     * Four cases: a terminal original without a token fails; no token and a non-terminal original
     * returns unchanged; a token with a non-terminal original fails; a token with a terminal
     * original is claimed.
     */
    private void applyTerminalApproval(String originalOrderId, RefundOrderRequest request,
            OrderWithItems posted, OrderPaymentEntity original) {
        boolean wizarRefund = isWizarPosPayment(original);
        if (wizarRefund && blank(request.gatewayApprovalToken)) {
            throw new OrderValidationException("Approved payment terminal refund proof is required");
        }
        if (blank(request.gatewayApprovalToken)) return;
        if (!wizarRefund) {
            throw new OrderValidationException("Payment terminal refund proof does not match the original payment");
        }
        // The claimed approval must cover exactly one refund payment, which prepare builds.
        if (posted.payments.size() != 1) {
            throw new OrderValidationException("Refund payment is incomplete");
        }
        OrderPaymentEntity refundPayment = posted.payments.get(0);
        String originalTransaction = originalTransactionId(original);
        long expectedCents;
        // The terminal works in whole cents: tendered -12.34 becomes 1234, while -12.345 becomes
        // 1234.5 and longValueExact throws, which is reported as unsendable.
        try {
            expectedCents = nullToZero(refundPayment.tenderedAmount).abs()
                    .movePointRight(2).longValueExact();
        } catch (ArithmeticException ignored) {
            throw new OrderValidationException("Refund amount cannot be sent to the payment terminal");
        }
        WizarPosRefundApprovalStore.Approval approval;
        try {
            // The claim is tied to the request ID, sale, amount in cents, method, original
            // transaction and external reference; store errors become validation errors.
            approval = new WizarPosRefundApprovalStore(MyApp.getInstance()).claim(
                    request.gatewayApprovalToken, request.requestId, originalOrderId,
                    expectedCents, refundPayment.paymentMethodId, originalTransaction,
                    request.externalReference);
        } catch (IllegalArgumentException | IllegalStateException e) {
            throw new OrderValidationException(e.getMessage());
        }
        // The terminal's reference replaces the reference the request supplied.
        refundPayment.transactionRef = approval.transactionReference;
        JsonObject meta = paymentMeta(refundPayment);
        meta.addProperty("terminal_refund_approved", true);
        // Approval metadata entries are copied over the payment's own, replacing any with the same
        // key; text that is not a JSON object fails the refund.
        if (!blank(approval.safeMetaJson)) {
            try {
                for (Map.Entry<String, JsonElement> entry :
                        JsonParser.parseString(approval.safeMetaJson).getAsJsonObject().entrySet()) {
                    meta.add(entry.getKey(), entry.getValue());
                }
            } catch (RuntimeException ignored) {
                throw new OrderValidationException("Terminal refund approval metadata is invalid");
            }
        }
        refundPayment.metaJson = meta.toString();
    }
}
