/*
 * Keeps a point-of-sale station's local order store consistent. Each public edit follows the same
 * steps: it replays a request id it has already seen, then checks the caller's revision and the
 * order status, and writes rows through abstract storage methods. It then bumps the revision,
 * refreshes the upload outbox row and finally stores the request row. Print, kitchen and drawer
 * work is queued as work-intent rows, and their print snapshot is captured when they are inserted.
 * Upload progress lives in the outbox row and is mirrored into the order's syncStatus, and the
 * sync-result methods act only while the attempted revision still matches.
 */
package com.mirafen.pos.order.persistence;

import com.google.gson.Gson;
import com.mirafen.pos.order.OrderNumberGenerator;
import com.mirafen.pos.order.OrderValidationException;
import com.mirafen.pos.order.ServiceTypes;
import com.mirafen.pos.order.TicketNumberSequence;
import com.mirafen.pos.order.persistence.entity.OrderEntity;
import com.mirafen.pos.order.persistence.entity.OrderEventEntity;
import com.mirafen.pos.order.persistence.entity.OrderItemEntity;
import com.mirafen.pos.order.persistence.entity.OrderItemTaxEntity;
import com.mirafen.pos.order.persistence.entity.OrderNumberSequenceEntity;
import com.mirafen.pos.order.persistence.entity.OrderPaymentEntity;
import com.mirafen.pos.order.persistence.entity.OrderRequestEntity;
import com.mirafen.pos.order.persistence.entity.OrderSyncOutboxEntity;
import com.mirafen.pos.order.persistence.entity.OrderTaxEntity;
import com.mirafen.pos.order.persistence.entity.OrderWorkIntentEntity;
import com.mirafen.pos.order.persistence.entity.PosOperationLogEntity;
import com.mirafen.pos.order.persistence.entity.RecalledPaymentEntity;
import com.mirafen.pos.order.persistence.entity.RefundSessionEntity;
import com.mirafen.pos.order.persistence.entity.TicketSequenceEntity;
import com.mirafen.pos.order.sync.EnterpriseOrderDocumentBuilder;
import com.mirafen.pos.printer.PrintSnapshot;
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities;
import com.mirafen.pos.sync.persistence.entity.ProductEntities;
import com.mirafen.pos.sync.persistence.entity.StoreProfileEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * The storage primitives are abstract and supplied by a subclass, so the concrete methods here
 * hold the business rules and the order of writes. Edit methods report through ActionResult or
 * DraftMutationResult. A stale revision yields applied=false, revisionConflict=true and the
 * current order, with nothing written.
 */
public abstract class OrderDao {

    /**
     * Makes an upload that needs support eligible to retry with its unchanged frozen payload.
     */
    public boolean requeueUpload(String orderId, String localTime) {
        // Only a NEEDS_SUPPORT row that still has a frozen payload qualifies. A missing row, any
        // other state or a null payload returns false and writes nothing. A second call on a row
        // that was already requeued is therefore a no-op returning false.
        OrderSyncOutboxEntity current = findOutbox(orderId);
        if (current == null || !"NEEDS_SUPPORT".equals(current.state) || current.payloadJson == null) {
            return false;
        }
        // Both counters return to zero, so recordUploadFailure counts toward its
        // three-server-failure threshold from scratch. payloadJson is left exactly as it was
        // frozen.
        current.state = "PENDING";
        current.attemptCount = 0;
        current.serverFailureCount = 0;
        current.lastError = null;
        current.updatedAt = localTime;
        upsertOutbox(current);
        // The order row mirrors the outbox: LOCAL_ONLY with the error text cleared. A missing
        // order row still leaves the outbox requeued, and the method still returns true.
        OrderEntity order = findOrderRow(orderId);
        if (order != null) {
            order.syncStatus = "LOCAL_ONLY";
            order.syncErrorMessage = null;
            updateOrder(order);
        }
        return true;
    }

    /**
     * Replaces an open order by a list of bills. Any change to the original since the caller
     * validated the split throws rather than returning a conflict: a missing row, a different
     * revision or a status other than OPEN. The result holds each bill re-read through getOrder,
     * in the order of splitBills.
     */
    public List<OrderWithItems> commitOrderSplit(
        String originalOrderId,
        long validatedRevision,
        OrderRequestEntity request,
        List<OrderWithItems> splitBills,
        int rangeStart,
        int rangeEnd
    ) {
        OrderEntity original = findOrderRow(originalOrderId);
        if (original == null || original.revision != validatedRevision || !"OPEN".equals(original.orderStatus)) {
            throw new IllegalStateException("Order changed before splitting");
        }
        // The original's lines and order-level taxes are cleared before the loop because the loop
        // inserts items, item taxes and order taxes for every bill, bill 0 included.
        deleteItemsForOrderSplit(originalOrderId);
        deleteOrderTaxes(originalOrderId);
        List<String> createdOrderIds = new ArrayList<>();
        for (int i = 0; i < splitBills.size(); i++) {
            OrderWithItems bill = splitBills.get(i);
            // Bill 0 goes through updateOrder over an existing row, which is the original order
            // id. Every later bill is inserted as a new order.
            if (i == 0) {
                updateOrder(bill.order);
            } else {
                // orderNumberExists is handed over as the in-use check for split numbers. Every
                // later bill copies the original's ticket number and snapshot, so all bills of one
                // split share a ticket.
                bill.order.orderNo = OrderNumberGenerator.allocateSplit(
                    bill.order.storeCode, request.createdAt, bill.order.stationNumberSnapshot,
                    this::orderNumberExists);
                bill.order.ticketNumber = original.ticketNumber;
                bill.order.ticketNumberSnapshot = original.ticketNumberSnapshot;
                insertOrder(bill.order);
            }
            insertOrderItems(bill.items);
            insertOrderItemTaxes(bill.itemTaxes);
            insertOrderTaxes(bill.orderTaxes);
            // Each bill gets a PENDING outbox row at its own revision. When a row already exists
            // for that order id, its createdAt is carried over so the upsert does not reset the
            // first-queued time.
            OrderSyncOutboxEntity outbox = new OrderSyncOutboxEntity();
            outbox.orderId = bill.order.orderId;
            outbox.revision = bill.order.revision;
            outbox.state = "PENDING";
            outbox.createdAt = request.createdAt;
            outbox.updatedAt = request.createdAt;
            OrderSyncOutboxEntity existingOutbox = findOutbox(outbox.orderId);
            if (existingOutbox != null) outbox.createdAt = existingOutbox.createdAt;
            upsertOutbox(outbox);
            createdOrderIds.add(bill.order.orderId);
        }
        // The request row stores every resulting order id as a JSON array, bill 0 first. It is
        // inserted only after all bills and outbox rows are written.
        request.resultOrderIdsJson = new Gson().toJson(createdOrderIds);
        insertRequest(request);
        List<OrderWithItems> results = new ArrayList<>();
        for (String id : createdOrderIds) results.add(getOrder(id));
        return results;
    }

    /**
     * Splits lines inside one order without changing its totals. The replay check comes first,
     * then the revision check, then the status check. A stale caller on an order that is no longer
     * OPEN therefore gets a conflict result rather than an exception.
     */
    public ActionResult splitItems(
        String orderId, long expectedRevision, OrderRequestEntity request,
        List<String> removedClientLineIds, List<OrderItemEntity> replacementItems,
        List<OrderItemTaxEntity> replacementTaxes,
        OrderSyncOutboxEntity pendingOutbox
    ) {
        ActionResult replay = replayActionIfPresent(orderId, request);
        if (replay != null) return replay;
        OrderEntity current = findOrderRow(orderId);
        if (current == null) throw new IllegalArgumentException("Order not found");
        if (current.revision != expectedRevision) return new ActionResult(getOrder(orderId), false, true);
        if (!"OPEN".equals(current.orderStatus)) {
            throw new IllegalStateException("Only active orders can be split");
        }
        // Source lines named in removedClientLineIds are deleted before the replacement lines and
        // their taxes are inserted.
        deleteSplitSourceItems(orderId, removedClientLineIds);
        insertOrderItems(replacementItems);
        insertOrderItemTaxes(replacementTaxes);
        // Same steps as markOrderChanged, written inline: bump the revision, derive lastUpdatedAt,
        // set LOCAL_ONLY and save. The caller's pendingOutbox then keeps any existing createdAt
        // and takes the new revision.
        current.revision += 1;
        current.lastUpdatedAt = OrderNumberGenerator.nextUpdate(current.lastUpdatedAt, request.createdAt);
        current.syncStatus = "LOCAL_ONLY";
        updateOrder(current);
        OrderSyncOutboxEntity existing = findOutbox(orderId);
        if (existing != null) pendingOutbox.createdAt = existing.createdAt;
        pendingOutbox.revision = current.revision;
        upsertOutbox(pendingOutbox);
        insertRequest(request);
        return new ActionResult(getOrder(orderId), true, false);
    }

    /**
     * Child intents go straight to insertWorkIntentRows, skipping the snapshot capture in
     * insertWorkIntents, so each child keeps the printSnapshotJson it was given. The parent is
     * then marked succeeded.
     */
    public void splitPhysicalPrintIntent(String parentWorkIntentId, List<OrderWorkIntentEntity> childIntents, String updatedAt) {
        insertWorkIntentRows(childIntents);
        markPhysicalPrintIntentSucceeded(parentWorkIntentId, updatedAt);
    }

    /**
     * Builds printSnapshotJson for each intent, then inserts every intent in one call, including
     * the skipped kitchen-send and drawer intents. An existing snapshot JSON is parsed and
     * extended rather than replaced, which is how a resend list from enqueuePrint survives. The
     * order, settings, printers, payment methods and product texts are all read now, so a later
     * print shows the state at enqueue time.
     */
    protected void insertWorkIntents(List<OrderWorkIntentEntity> intents) {
        // Kitchen sends and drawer openings carry no print snapshot; every other intent gets
        // the order, settings, printers, payment methods and product texts captured now.
        Gson gson = new Gson();
        for (OrderWorkIntentEntity intent : intents) {
            if ("KITCHEN_SEND".equals(intent.workType) || "CASH_DRAWER_OPEN".equals(intent.workType)) continue;
            PrintSnapshot snapshot = intent.printSnapshotJson == null
                ? new PrintSnapshot()
                : gson.fromJson(intent.printSnapshotJson, PrintSnapshot.class);
            // The order is re-read through getOrder for every intent. The sender name is the
            // printStaffName of the request that produced the intent, or null when no request row
            // has that id.
            snapshot.order = getOrder(intent.orderId);
            OrderRequestEntity intentRequest = findRequest(intent.sourceRequestId);
            PrintSnapshot previousSummary = null;
            snapshot.senderName = intentRequest == null ? null : intentRequest.printStaffName;
            snapshot.settings = printSettings();
            StoreProfileEntity storeProfile = printStoreProfile();
            snapshot.storeProfile = storeProfile == null ? null : storeProfile.profile();
            if (snapshot.settings != null) {
                // Provider credentials are not copied into the print snapshot.
                snapshot.settings.ldwApiPassword = null;
                snapshot.settings.owApiToken = null;
            }
            snapshot.logicalPrinters = printLogicalPrinters();
            snapshot.paymentMethods = printPaymentMethods();
            // Product texts are keyed by productId. Several lines of one product share a single
            // entry, and a product that printProduct cannot find gets no entry.
            snapshot.products = new HashMap<>();
            for (OrderItemEntity item : snapshot.order.items) {
                ProductEntities.ProductEntity product = printProduct(item.productId);
                if (product != null) {
                    PrintSnapshot.ProductInfo productInfo = new PrintSnapshot.ProductInfo();
                    productInfo.shortName = product.shortName;
                    productInfo.description1 = product.description1;
                    productInfo.description2 = product.description2;
                    snapshot.products.put(item.productId, productInfo);
                }
            }
            if ("SUMMARY_PRINT".equals(intent.workType)) {
                snapshot.summaryItems = new ArrayList<>();
                // An explicit PRINT_SUMMARY request, or the full-summary setting, prints every active
                // item; otherwise only the quantity added since the previous summary is printed.
                OrderRequestEntity request = findRequest(intent.sourceRequestId);
                // Because && binds tighter than ||, this reads as: a PRINT_SUMMARY request, OR
                // settings present with printFullSummaryWhenAddingItems equal to 1. A null setting
                // counts as off.
                boolean fullRequested = request != null && "PRINT_SUMMARY".equals(request.operation)
                    || snapshot.settings != null
                    && Integer.valueOf(1).equals(snapshot.settings.printFullSummaryWhenAddingItems);
                // A full print never looks up the previous summary, so previousSummary stays null
                // and every active line prints its whole quantity.
                String previousSummaryJson = fullRequested ? null : previousSummary(intent.orderId);
                if (previousSummaryJson != null) {
                    previousSummary = gson.fromJson(previousSummaryJson, PrintSnapshot.class);
                }
                for (OrderItemEntity item : snapshot.order.items) {
                    if (!"ACTIVE".equals(item.itemStatus)) continue;
                    // A line matching the previous summary by client line id, modifiers and note
                    // prints only its quantity delta; unmatched lines print in full.
                    BigDecimal printable = item.quantity;
                    if (previousSummary != null && previousSummary.order != null) {
                        for (OrderItemEntity old : previousSummary.order.items) {
                            if ("ACTIVE".equals(old.itemStatus)
                                && Objects.equals(item.clientLineId, old.clientLineId)
                                && Objects.equals(item.modifierSnapshotJson, old.modifierSnapshotJson)
                                && Objects.equals(item.itemNote, old.itemNote)) {
                                printable = printable.subtract(old.quantity);
                                break;
                            }
                        }
                    }
                    // A delta of zero or below, or a null quantity, is skipped, so a line that
                    // shrank since the last summary never prints a negative amount.
                    if (printable == null || printable.signum() <= 0) continue;
                    // The JSON round trip makes a separate copy, so setting the printable quantity
                    // leaves the line inside snapshot.order at its real quantity.
                    OrderItemEntity copy = gson.fromJson(gson.toJson(item), OrderItemEntity.class);
                    copy.quantity = printable;
                    snapshot.summaryItems.add(copy);
                }
            }
            // Only intents that went through the loop body get new JSON. Kitchen-send and drawer
            // intents keep whatever JSON they arrived with.
            intent.printSnapshotJson = gson.toJson(snapshot);
        }
        insertWorkIntentRows(intents);
    }

    /**
     * Shorthand for a queued print with no resend selection.
     */
    private void enqueuePrint(String orderId, String requestId, String workType, String now) {
        enqueuePrint(orderId, requestId, workType, now, null);
    }

    /**
     * Builds one PENDING intent with a random UUID, due at once because scheduledAt equals
     * createdAt. It goes through insertWorkIntents, so it gets the same snapshot capture as
     * caller-built intents. A resend list is written into a fresh snapshot first so the capture
     * step keeps it.
     */
    private void enqueuePrint(
        String orderId, String requestId, String workType, String now,
        List<String> resendClientLineIds
    ) {
        OrderWorkIntentEntity intent = new OrderWorkIntentEntity();
        if (resendClientLineIds != null) {
            PrintSnapshot snapshot = new PrintSnapshot();
            snapshot.resendClientLineIds = resendClientLineIds;
            intent.printSnapshotJson = new Gson().toJson(snapshot);
        }
        intent.workIntentId = UUID.randomUUID().toString();
        intent.orderId = orderId;
        intent.sourceRequestId = requestId;
        intent.workType = workType;
        intent.state = "PENDING";
        intent.createdAt = now;
        intent.updatedAt = now;
        intent.scheduledAt = now;
        insertWorkIntents(Collections.singletonList(intent));
    }

    /**
     * Overload without a resend selection.
     */
    public ActionResult requestPrint(String orderId, long revision, OrderRequestEntity request, String workType) {
        return requestPrint(orderId, revision, request, workType, null);
    }

    /**
     * Queues a print at the caller's revision. Unlike the edit methods, it neither bumps the
     * revision nor touches the outbox: it stores the request and adds one work intent. A replayed
     * request or a stale revision returns before any validation.
     */
    public ActionResult requestPrint(
        String orderId, long revision, OrderRequestEntity request, String workType,
        List<String> resendClientLineIds
    ) {
        ActionResult replay = replayActionIfPresent(orderId, request);
        if (replay != null) return replay;
        OrderWithItems current = getOrder(orderId);
        if (current == null || current.order == null) throw new IllegalArgumentException("Order not found");
        if (current.order.revision != revision) return new ActionResult(current, false, true);
        // Every status other than VOID and CANCELLED may print, including PAID and HOLD.
        if ("VOID".equals(current.order.orderStatus) || "CANCELLED".equals(current.order.orderStatus)) {
            throw new IllegalStateException("Voided or cancelled orders cannot be printed");
        }
        // Outside refunds, every active weighted line needs a positive weight before anything
        // prints. Cup labels also need each active line unweighted with a whole quantity from 1 to
        // 999. For example, 2.00 passes because stripTrailingZeros gives scale 0, while 1.5 and
        // 1000 throw.
        for (OrderItemEntity item : current.items) {
            if (!"REFUND".equals(current.order.orderType) && "ACTIVE".equals(item.itemStatus) && item.weighted
                && (item.quantity == null || item.quantity.signum() <= 0)) {
                throw new IllegalStateException("Enter the weight for every pending item before printing");
            }
            if ("LABEL_PRINT".equals(workType) && "ACTIVE".equals(item.itemStatus) && (item.weighted
                || item.quantity == null || item.quantity.signum() <= 0
                || item.quantity.stripTrailingZeros().scale() > 0
                || item.quantity.compareTo(new BigDecimal("999")) > 0)) {
                throw new IllegalStateException("Cup labels require whole item quantities from 1 to 999");
            }
        }
        // A resend selection is accepted only for KITCHEN_RESEND_PRINT, and it must be non-empty
        // with no duplicates or blank ids. Each id must then name an active line that already has
        // a kitchen send time. A null list skips all of this, even for KITCHEN_RESEND_PRINT.
        if (resendClientLineIds != null) {
            if (!"KITCHEN_RESEND_PRINT".equals(workType) || resendClientLineIds.isEmpty()
                || new HashSet<>(resendClientLineIds).size() != resendClientLineIds.size()
                || resendClientLineIds.stream().anyMatch(id -> id == null || id.trim().isEmpty())) {
                throw new OrderValidationException("Select distinct sent items for resend");
            }
            for (String clientLineId : resendClientLineIds) {
                boolean found = false;
                for (OrderItemEntity item : current.items) {
                    if (Objects.equals(clientLineId, item.clientLineId) && "ACTIVE".equals(item.itemStatus)
                        && item.sendToKitchenAt != null) {
                        found = true;
                    }
                }
                if (!found) {
                    throw new OrderValidationException("Every selected item must be active and previously sent");
                }
            }
        }
        // The request row is stored before the intent, and readAppliedAction reports applied=true
        // even though the revision did not change.
        insertRequest(request);
        enqueuePrint(orderId, request.requestId, workType, request.createdAt, resendClientLineIds);
        return readAppliedAction(orderId);
    }

    /**
     * Stores a refund as a new order linked through originalOrderId, after checking it against the
     * source order and every refund already saved for it. The source order row has to exist. The
     * refund gets its own order number for businessDate, the source's ticket number and a receipt
     * intent, plus a drawer intent when requested. It is returned re-read through getOrder.
     */
    public OrderWithItems saveRefund(
        OrderWithItems refund,
        OrderRequestEntity request,
        OrderSyncOutboxEntity outbox,
        String businessDate,
        int ticketRangeStart,
        int ticketRangeEnd,
        boolean requestDrawer
    ) {
        // The refund carries the ticket number of its source order.
        OrderEntity source = findOrderRow(refund.order.originalOrderId);
        refund.order.orderNo = allocateOrderNumber(refund.order, businessDate);
        refund.order.ticketNumber = source.ticketNumber;
        refund.order.ticketNumberSnapshot = source.ticketNumberSnapshot;
        // The maximum refundable amount and quantities come from the source order and its earlier refunds.
        OrderWithItems original = getOrder(refund.order.originalOrderId);
        // refundedByItem sums the absolute refunded quantity per source line over earlier refunds,
        // and alreadyRefunded sums their absolute collected amounts. abs() keeps both sums correct
        // whatever sign refunds are stored with.
        Map<String, BigDecimal> refundedByItem = new HashMap<>();
        BigDecimal alreadyRefunded = BigDecimal.ZERO;
        for (OrderWithItems existingRefund : refundsForOrder(refund.order.originalOrderId)) {
            if (existingRefund.order.amountCollected != null) {
                alreadyRefunded = alreadyRefunded.add(existingRefund.order.amountCollected.abs());
            }
            for (OrderItemEntity item : existingRefund.items) {
                if (item.originalOrderItemId == null || item.quantity == null) continue;
                refundedByItem.merge(item.originalOrderItemId, item.quantity.abs(), BigDecimal::add);
            }
        }
        // The ceiling is collected minus tip, surcharge and service charge, each counted as zero
        // when null. Example: collected 50.00, tip 5.00, surcharge 1.00 and service 4.00 give
        // 40.00. With 30.00 already refunded, a refund of 12.00 throws because 42.00 is over
        // 40.00, while exactly 10.00 passes.
        BigDecimal collected = source.amountCollected == null
            ? BigDecimal.ZERO : source.amountCollected;
        if (source.tipTotal != null) collected = collected.subtract(source.tipTotal);
        if (source.surchargeTotal != null) collected = collected.subtract(source.surchargeTotal);
        BigDecimal maximumRefundable = source.serviceChargeTotal == null
            ? collected : collected.subtract(source.serviceChargeTotal);
        // A refund whose own amountCollected is null is rejected by the same check.
        if (refund.order.amountCollected == null || alreadyRefunded.add(refund.order.amountCollected.abs())
            .compareTo(maximumRefundable) > 0) {
            throw new IllegalStateException("Refund exceeds the original paid amount");
        }
        Map<String, OrderItemEntity> originalItems = new HashMap<>();
        for (OrderItemEntity item : original.items) originalItems.put(item.orderItemId, item);
        // Each refund line must point at a source line that is ACTIVE or RETURNED and has a
        // quantity. A line that does not resolve this way means the source changed, and the whole
        // refund throws before anything is written.
        for (OrderItemEntity refundItem : refund.items) {
            OrderItemEntity originalItem = originalItems.get(refundItem.originalOrderItemId);
            if (originalItem == null || (!"ACTIVE".equals(originalItem.itemStatus)
                    && !"RETURNED".equals(originalItem.itemStatus))
                || originalItem.quantity == null || refundItem.quantity == null) {
                throw new IllegalStateException("Refund items changed before the refund could be saved");
            }
            // The quantity check is per source line. Sold 3 and refunded 2 earlier: refunding 2
            // more throws, refunding 1 passes.
            BigDecimal refundedQuantity = refundedByItem.getOrDefault(originalItem.orderItemId, BigDecimal.ZERO);
            if (refundedQuantity.add(refundItem.quantity.abs())
                .compareTo(originalItem.quantity) > 0) {
                throw new IllegalStateException("Refund quantity exceeds the original sale quantity");
            }
        }
        // Writes start only after every check has passed: order, lines, taxes, payments, request,
        // then the caller's outbox row.
        insertOrder(refund.order);
        insertOrderItems(refund.items);
        insertOrderItemTaxes(refund.itemTaxes);
        insertOrderTaxes(refund.orderTaxes);
        insertOrderPayments(refund.payments);
        insertRequest(request);
        upsertOutbox(outbox);
        // Both intents take the refund's createdAt as their time and the refund request as their
        // source, so the snapshot's sender name comes from that request.
        enqueuePrint(refund.order.orderId, request.requestId, "RECEIPT_PRINT", refund.order.createdAt);
        if (requestDrawer) {
            enqueuePrint(refund.order.orderId, request.requestId, "CASH_DRAWER_OPEN", refund.order.createdAt);
        }
        return getOrder(refund.order.orderId);
    }

    public OrderWithItems getOrder(String orderId) {
        // Items from getOrderRelations are replaced by orderedItems. A null is returned when no
        // order matches, which callers such as readAppliedAction turn into an exception.
        OrderWithItems order = getOrderRelations(orderId);
        if (order != null) {
            order.items = orderedItems(orderId);
        }
        return order;
    }

    /**
     * Repairs the store code casing in rejected outbox payloads whose revision still matches the order,
     * and queues them for upload again.
     */
    public void recoverRejectedStoreCasing(String canonicalStoreCode, String recoveredAt) {
        // A null or blank store code does nothing. Otherwise surrounding spaces are trimmed before
        // the code is used for the repair.
        if (canonicalStoreCode == null || canonicalStoreCode.trim().isEmpty()) {
            return;
        }
        String storeCode = canonicalStoreCode.trim();
        for (OrderSyncOutboxEntity current : rejectedStorePayloads()) {
            OrderEntity order = findOrderRow(current.orderId);
            // A row whose order is gone, or whose order has moved to another revision, is left
            // rejected, since its payload no longer describes the stored order.
            if (order == null || order.revision != current.revision) {
                continue;
            }
            try {
                // A null result means there is nothing to repair in that payload, and the row is
                // skipped. A repaired row goes back to PENDING and its order to LOCAL_ONLY. Unlike
                // requeueUpload, the attempt counters are kept.
                String repaired = EnterpriseOrderDocumentBuilder.repairRejectedStoreCasing(current.payloadJson, storeCode);
                if (repaired == null) {
                    continue;
                }
                current.payloadJson = repaired;
                current.state = "PENDING";
                current.lastError = null;
                current.updatedAt = recoveredAt;
                upsertOutbox(current);
                order.syncStatus = "LOCAL_ONLY";
                order.syncErrorMessage = null;
                updateOrder(order);
            } catch (RuntimeException ignored) {
                // A payload that cannot be repaired stays rejected.
            }
        }
    }

    /**
     * Creates an order with its first lines and taxes under one request id. It allocates an order
     * number for businessDate and a ticket number per store and accounting date within the given
     * range. The ticket snapshot is '#' followed by at least four zero-padded digits: 42 becomes
     * #0042 and 12345 stays #12345. created is true only for a new row.
     */
    public CreateResult createOrderIfAbsent(
        OrderRequestEntity request,
        OrderEntity order,
        List<OrderItemEntity> items,
        List<OrderItemTaxEntity> itemTaxes,
        List<OrderTaxEntity> taxes,
        OrderSyncOutboxEntity outbox,
        String businessDate,
        int ticketRangeStart,
        int ticketRangeEnd
    ) {
        // A known request_id replays the order it created instead of creating another one.
        OrderRequestEntity existingRequest = findRequest(request.requestId);
        // This replay compares neither order id nor operation: any request with this id returns
        // the order it points to, and a dangling pointer throws.
        if (existingRequest != null) {
            OrderWithItems existing = getOrder(existingRequest.orderId);
            if (existing == null) {
                throw new IllegalStateException("Idempotency request points to a missing order: " + request.requestId);
            }
            return new CreateResult(existing, false);
        }

        // Both numbers are allocated before insertOrder so the row is written complete. The
        // request row is stored last, after lines, taxes and outbox.
        order.orderNo = allocateOrderNumber(order, businessDate);
        order.ticketNumber = allocateTicketNumber(
            order.storeCode,
            order.accountingDate,
            ticketRangeStart,
            ticketRangeEnd
        );
        order.ticketNumberSnapshot = String.format(Locale.US, "#%04d", order.ticketNumber);
        insertOrder(order);
        // A new order is created with all of its first lines (a combo parent and its children,
        // modifier lines) under the one request id.
        insertOrderItems(items);
        insertOrderItemTaxes(itemTaxes);
        insertOrderTaxes(taxes);
        upsertOutbox(outbox);
        insertRequest(request);

        // Reading back returns the stored values, with lines in the order orderedItems gives.
        OrderWithItems created = getOrder(order.orderId);
        if (created == null) {
            throw new IllegalStateException("Created order could not be read back: " + order.orderId);
        }
        return new CreateResult(created, true);
    }

    /**
     * Replaces every draft line of an OPEN order with a new set and copies the caller-computed
     * totals and notes from mutation. The result is applied=true on success, revisionConflict=true
     * with the current order on a stale revision, and both false for a replayed request.
     */
    public DraftMutationResult replaceDraftIfRevisionMatches(
        String orderId,
        long expectedRevision,
        OrderRequestEntity request,
        List<OrderItemEntity> items,
        List<OrderItemTaxEntity> itemTaxes,
        List<OrderItemEntity> splitBaseItems,
        List<OrderItemTaxEntity> splitBaseTaxes,
        List<OrderTaxEntity> orderTaxes,
        OrderEntity mutation,
        OrderSyncOutboxEntity outbox
    ) {
        // The request identity is checked before the optimistic revision so that a repeated
        // request replays its result instead of being treated as a new edit.
        OrderRequestEntity existing = findRequest(request.requestId);
        if (existing != null) {
            // Replay accepts only a REPLACE_DRAFT request for the same order. Reusing the id for
            // another order or operation throws.
            if (!orderId.equals(existing.orderId) || !"REPLACE_DRAFT".equals(existing.operation)) {
                throw new IllegalStateException("request_id has already been used");
            }
            OrderWithItems order = getOrder(orderId);
            if (order == null) {
                throw new IllegalStateException("Idempotency request points to a missing order: " + request.requestId);
            }
            return new DraftMutationResult(order, false, false);
        }

        OrderEntity current = findOrderRow(orderId);
        if (current == null) throw new IllegalArgumentException("Order not found");
        if (current.revision != expectedRevision) {
            return new DraftMutationResult(getOrder(orderId), false, true);
        }
        if (!"OPEN".equals(current.orderStatus)) throw new IllegalStateException("Only OPEN orders can be edited");

        // Draft items are replaced as a whole.
        deleteDraftItems(orderId);
        insertOrderItems(items);
        insertOrderItemTaxes(itemTaxes);
        // Split-priced lines and their taxes are rewritten next. Order-level taxes are then
        // deleted and reinserted in full from orderTaxes.
        persistSplitPricing(splitBaseItems, splitBaseTaxes);
        deleteOrderTaxes(orderId);
        insertOrderTaxes(orderTaxes);
        // lastUpdatedAt comes from OrderNumberGenerator.nextUpdate given the stored time and
        // mutation's time. Since the check above proved the stored revision equals
        // expectedRevision, this is a bump of one. Only the listed total and note fields are taken
        // from mutation; every other column keeps its stored value.
        current.lastUpdatedAt = OrderNumberGenerator.nextUpdate(current.lastUpdatedAt, mutation.lastUpdatedAt);
        current.revision = 1L + expectedRevision;
        current.syncStatus = mutation.syncStatus;
        current.itemsSubtotal = mutation.itemsSubtotal;
        current.discountTotal = mutation.discountTotal;
        current.orderDiscountAmount = mutation.orderDiscountAmount;
        current.taxTotal = mutation.taxTotal;
        current.serviceChargeTotal = mutation.serviceChargeTotal;
        current.finalTotal = mutation.finalTotal;
        current.amountDue = mutation.amountDue;
        current.orderNote = mutation.orderNote;
        current.deliveryNote = mutation.deliveryNote;
        current.kitchenNote = mutation.kitchenNote;
        updateOrder(current);

        // Same outbox handling as markOrderChanged: an existing row's createdAt is kept and the
        // revision aligned with the order.
        OrderSyncOutboxEntity existingOutbox = findOutbox(orderId);
        if (existingOutbox != null) outbox.createdAt = existingOutbox.createdAt;
        outbox.revision = current.revision;
        upsertOutbox(outbox);
        insertRequest(request);
        OrderWithItems order = getOrder(orderId);
        if (order == null) throw new IllegalStateException("Updated order could not be read back: " + orderId);
        return new DraftMutationResult(order, true, false);
    }

    /**
     * Rewrites one line of an OPEN order. Only that line's old tax rows are deleted before
     * itemTaxes are inserted. Split-priced lines and order taxes are then refreshed, and the
     * totals are copied from mutation. Unlike replaceDraftIfRevisionMatches, order notes are not
     * copied.
     */
    public ActionResult adjustItemIfRevisionMatches(
        String orderId,
        long expectedRevision,
        OrderRequestEntity request,
        OrderItemEntity adjustedItem,
        List<OrderItemTaxEntity> itemTaxes,
        List<OrderItemEntity> splitBaseItems,
        List<OrderItemTaxEntity> splitBaseTaxes,
        List<OrderTaxEntity> orderTaxes,
        OrderEntity mutation,
        OrderSyncOutboxEntity outbox
    ) {
        ActionResult replay = replayActionIfPresent(orderId, request);
        if (replay != null) return replay;
        OrderEntity current = findOrderRow(orderId);
        if (current == null) throw new IllegalArgumentException("Order not found");
        if (current.revision != expectedRevision) return new ActionResult(getOrder(orderId), false, true);
        if (!"OPEN".equals(current.orderStatus)) throw new IllegalStateException("Only OPEN orders can be adjusted");

        updateOrderItem(adjustedItem);
        deleteOrderItemTaxes(adjustedItem.orderItemId);
        insertOrderItemTaxes(itemTaxes);
        persistSplitPricing(splitBaseItems, splitBaseTaxes);
        deleteOrderTaxes(orderId);
        insertOrderTaxes(orderTaxes);
        current.lastUpdatedAt = OrderNumberGenerator.nextUpdate(current.lastUpdatedAt, mutation.lastUpdatedAt);
        current.revision = 1L + expectedRevision;
        current.syncStatus = mutation.syncStatus;
        current.itemsSubtotal = mutation.itemsSubtotal;
        current.discountTotal = mutation.discountTotal;
        current.orderDiscountAmount = mutation.orderDiscountAmount;
        current.taxTotal = mutation.taxTotal;
        current.serviceChargeTotal = mutation.serviceChargeTotal;
        current.finalTotal = mutation.finalTotal;
        current.amountDue = mutation.amountDue;
        updateOrder(current);
        OrderSyncOutboxEntity existing = findOutbox(orderId);
        if (existing != null) outbox.createdAt = existing.createdAt;
        outbox.revision = current.revision;
        upsertOutbox(outbox);
        insertRequest(request);
        return new ActionResult(getOrder(orderId), true, false);
    }

    /**
     * Sets the order-level discount. Each supplied line is rewritten and its tax rows removed
     * before the new line and order taxes go in. The discount type and value come as arguments,
     * while template, name snapshot and totals come from mutation. markOrderChanged then bumps the
     * revision and refreshes the outbox before the request row is stored.
     */
    public ActionResult applyOrderDiscountIfRevisionMatches(
        String orderId,
        long expectedRevision,
        OrderRequestEntity request,
        String orderDiscountType,
        BigDecimal orderDiscountValue,
        OrderEntity mutation,
        List<OrderItemEntity> items,
        List<OrderItemTaxEntity> itemTaxes,
        List<OrderTaxEntity> orderTaxes,
        OrderSyncOutboxEntity outbox
    ) {
        ActionResult replay = replayActionIfPresent(orderId, request);
        if (replay != null) return replay;
        OrderEntity current = findOrderRow(orderId);
        if (current == null) throw new IllegalArgumentException("Order not found");
        if (current.revision != expectedRevision) return new ActionResult(getOrder(orderId), false, true);
        if (!"OPEN".equals(current.orderStatus)) throw new IllegalStateException("Only OPEN orders can receive a discount");
        for (OrderItemEntity item : items) {
            updateOrderItem(item);
            deleteOrderItemTaxes(item.orderItemId);
        }
        insertOrderItemTaxes(itemTaxes);
        deleteOrderTaxes(orderId);
        insertOrderTaxes(orderTaxes);
        current.orderDiscountTemplateId = mutation.orderDiscountTemplateId;
        current.orderDiscountNameSnapshot = mutation.orderDiscountNameSnapshot;
        current.orderDiscountType = orderDiscountType;
        current.orderDiscountValue = orderDiscountValue;
        current.orderDiscountAmount = mutation.orderDiscountAmount;
        current.itemsSubtotal = mutation.itemsSubtotal;
        current.discountTotal = mutation.discountTotal;
        current.taxTotal = mutation.taxTotal;
        current.serviceChargeTotal = mutation.serviceChargeTotal;
        current.finalTotal = mutation.finalTotal;
        current.amountDue = mutation.amountDue;
        markOrderChanged(current, mutation.lastUpdatedAt, outbox);
        insertRequest(request);
        return readAppliedAction(orderId);
    }

    /**
     * Changes the service charge of an OPEN order. Split-priced lines are rewritten, order taxes
     * are replaced, and the totals and service-charge settings snapshot are copied from mutation.
     * Line taxes of other lines stay as stored.
     */
    public ActionResult applyServiceChargeIfRevisionMatches(
        String orderId,
        long expectedRevision,
        OrderRequestEntity request,
        OrderEntity mutation,
        List<OrderItemEntity> splitBaseItems,
        List<OrderItemTaxEntity> splitBaseTaxes,
        List<OrderTaxEntity> orderTaxes,
        OrderSyncOutboxEntity outbox
    ) {
        ActionResult replay = replayActionIfPresent(orderId, request);
        if (replay != null) return replay;
        OrderEntity current = findOrderRow(orderId);
        if (current == null) throw new IllegalArgumentException("Order not found");
        if (current.revision != expectedRevision) return new ActionResult(getOrder(orderId), false, true);
        if (!"OPEN".equals(current.orderStatus)) throw new IllegalStateException("Only OPEN orders can change the service charge");
        persistSplitPricing(splitBaseItems, splitBaseTaxes);
        deleteOrderTaxes(orderId);
        insertOrderTaxes(orderTaxes);
        current.itemsSubtotal = mutation.itemsSubtotal;
        current.discountTotal = mutation.discountTotal;
        current.orderDiscountAmount = mutation.orderDiscountAmount;
        current.taxTotal = mutation.taxTotal;
        current.serviceChargeTotal = mutation.serviceChargeTotal;
        current.serviceChargeSettingsSnapshotJson = mutation.serviceChargeSettingsSnapshotJson;
        current.finalTotal = mutation.finalTotal;
        current.amountDue = mutation.amountDue;
        markOrderChanged(current, mutation.lastUpdatedAt, outbox);
        insertRequest(request);
        return readAppliedAction(orderId);
    }

    public ActionResult changeServiceTypeIfRevisionMatches(
        String orderId,
        long expectedRevision,
        OrderRequestEntity request,
        String serviceTypeSnapshot,
        OrderEntity mutation,
        List<OrderItemEntity> splitBaseItems,
        List<OrderItemTaxEntity> splitBaseTaxes,
        List<OrderTaxEntity> orderTaxes,
        OrderSyncOutboxEntity outbox
    ) {
        ActionResult replay = replayActionIfPresent(orderId, request);
        if (replay != null) return replay;
        OrderEntity current = findOrderRow(orderId);
        if (current == null) throw new IllegalArgumentException("Order not found");
        if (current.revision != expectedRevision) return new ActionResult(getOrder(orderId), false, true);
        // The order type can change only while the order is OPEN and has no kitchen send time.
        if (!"OPEN".equals(current.orderStatus) || current.sendKitchenAt != null) {
            throw new IllegalStateException("Only OPEN orders not yet sent to the kitchen can change the order type");
        }
        // The new type is saved without a revision bump. The delegated call below therefore still
        // sees expectedRevision, passes its checks, does the single bump and stores the request,
        // which was not yet recorded and so does not replay.
        current.serviceTypeSnapshot = serviceTypeSnapshot;
        updateOrder(current);
        // The new type is priced as a service-charge edit prices the order, under the same request and revision.
        return applyServiceChargeIfRevisionMatches(orderId, expectedRevision, request, mutation, splitBaseItems,
            splitBaseTaxes, orderTaxes, outbox);
    }

    /**
     * Switches tax exemption. Every supplied line is updated, all line tax rows of the order are
     * deleted and replaced by itemTaxes, and order taxes are replaced. The exemption flag, reason,
     * approver and time come from the arguments. changedAt is also the time handed to
     * markOrderChanged.
     */
    public ActionResult applyTaxExemptionIfRevisionMatches(
        String orderId,
        long expectedRevision,
        OrderRequestEntity request,
        boolean enabled,
        String reason,
        String approvedByStaffId,
        String approvedByStaffName,
        String changedAt,
        List<OrderItemEntity> items,
        List<OrderItemTaxEntity> itemTaxes,
        List<OrderTaxEntity> orderTaxes,
        OrderEntity mutation,
        OrderSyncOutboxEntity outbox
    ) {
        ActionResult replay = replayActionIfPresent(orderId, request);
        if (replay != null) return replay;
        OrderEntity current = findOrderRow(orderId);
        if (current == null) throw new IllegalArgumentException("Order not found");
        if (current.revision != expectedRevision) return new ActionResult(getOrder(orderId), false, true);
        if (!"OPEN".equals(current.orderStatus)) throw new IllegalStateException("Only OPEN orders can change tax exemption");
        updateOrderItems(items);
        deleteOrderItemTaxesForOrder(orderId);
        insertOrderItemTaxes(itemTaxes);
        deleteOrderTaxes(orderId);
        insertOrderTaxes(orderTaxes);
        current.taxExempt = enabled;
        current.taxExemptReason = reason;
        current.taxExemptApprovedByStaffId = approvedByStaffId;
        current.taxExemptApprovedByStaffNameSnapshot = approvedByStaffName;
        current.taxExemptAt = changedAt;
        current.itemsSubtotal = mutation.itemsSubtotal;
        current.discountTotal = mutation.discountTotal;
        current.orderDiscountAmount = mutation.orderDiscountAmount;
        current.taxTotal = mutation.taxTotal;
        current.serviceChargeTotal = mutation.serviceChargeTotal;
        current.finalTotal = mutation.finalTotal;
        current.amountDue = mutation.amountDue;
        markOrderChanged(current, changedAt, outbox);
        insertRequest(request);
        return readAppliedAction(orderId);
    }

    /**
     * Moves an order from the status the caller expects to targetStatus. A different stored status
     * throws, naming the request's operation. Entering HOLD and resuming from HOLD do extra
     * kitchen work, and HOLD may queue a summary print.
     */
    public ActionResult applyOrderStatusIfRevisionMatches(
        String orderId,
        long expectedRevision,
        OrderRequestEntity request,
        String expectedCurrentStatus,
        String targetStatus,
        String changedAt,
        OrderSyncOutboxEntity outbox,
        List<OrderWorkIntentEntity> workIntents,
        boolean sendKitchenImmediately
    ) {
        ActionResult replay = replayActionIfPresent(orderId, request);
        if (replay != null) return replay;
        OrderEntity current = findOrderRow(orderId);
        if (current == null) throw new IllegalArgumentException("Order not found");
        boolean kitchenSentNow = false;
        if (current.revision != expectedRevision) return new ActionResult(getOrder(orderId), false, true);
        if (!expectedCurrentStatus.equals(current.orderStatus)) {
            throw new IllegalStateException("Order must be "
                + expectedCurrentStatus + " for " + request.operation);
        }
        // Holding needs at least one active line. When holding with an immediate send,
        // sendKitchenAt is set only if at least one line was actually marked.
        if ("HOLD".equals(targetStatus) && activeOrderItemCount(orderId) == 0) {
            throw new IllegalStateException("An order must contain at least one active item before it can be held");
        }
        current.orderStatus = targetStatus;
        if ("HOLD".equals(targetStatus)) {
            current.holdAt = changedAt;
            if (sendKitchenImmediately && markAllEligibleKitchenItems(orderId, changedAt) > 0) {
                current.sendKitchenAt = changedAt;
                kitchenSentNow = true;
            }
        } else if ("HOLD".equals(expectedCurrentStatus) && "OPEN".equals(targetStatus)) {
            cancelPendingKitchenWorkIntents(orderId, changedAt,
                "Order was resumed before the scheduled kitchen send");
        }
        markOrderChanged(current, changedAt, outbox);
        insertRequest(request);
        // A summary is printed when items were sent now or a kitchen send is scheduled.
        boolean printSummary = kitchenSentNow;
        // With an immediate send that marked nothing, KITCHEN_PRINT intents are dropped. Any
        // KITCHEN_SEND intent left over, which is a scheduled send, also enables the summary.
        if (workIntents != null && !workIntents.isEmpty()) {
            List<OrderWorkIntentEntity> allowed = new ArrayList<>();
            for (OrderWorkIntentEntity intent : workIntents) {
                // An immediate send that marked no items produces no kitchen ticket.
                if (sendKitchenImmediately && !kitchenSentNow
                    && "KITCHEN_PRINT".equals(intent.workType)) {
                    continue;
                }
                allowed.add(intent);
            }
            if (!allowed.isEmpty()) insertWorkIntents(allowed);
            for (OrderWorkIntentEntity intent : allowed) {
                if ("KITCHEN_SEND".equals(intent.workType)) {
                    printSummary = true;
                    break;
                }
            }
        }
        // The summary is queued only when entering HOLD, after the caller's intents, and only if
        // summaryEnabled allows it for this order.
        if ("HOLD".equals(targetStatus) && printSummary && summaryEnabled(current)) {
            enqueuePrint(orderId, request.requestId, "SUMMARY_PRINT", changedAt);
        }
        return readAppliedAction(orderId);
    }

    /**
     * Runs a scheduled kitchen send. A missing intent, or one no longer PENDING, is ignored with
     * handled=false, so running the same intent again does nothing. Otherwise the intent ends
     * CANCELLED or SUCCEEDED, with attemptCount increased by one.
     */
    public WorkIntentExecutionResult executeHeldKitchenSendIntent(
        String workIntentId, String processedAt,
        OrderSyncOutboxEntity ensuredOutbox, OrderWorkIntentEntity kitchenPrintIntent
    ) {
        OrderWorkIntentEntity intent = findWorkIntent(workIntentId);
        if (intent == null || !"PENDING".equals(intent.state)) {
            return new WorkIntentExecutionResult(null, false, false, "IGNORED");
        }
        OrderEntity order = findOrderRow(intent.orderId);
        // A scheduled send for an order that is gone or no longer held is cancelled.
        if (order == null || !"HOLD".equals(order.orderStatus)) {
            intent.state = "CANCELLED";
            intent.updatedAt = processedAt;
            intent.attemptCount += 1;
            intent.lastError = order == null ? "Order no longer exists" : "Order is no longer on hold";
            updateWorkIntent(intent);
            return new WorkIntentExecutionResult(intent.orderId, true, false, "CANCELLED");
        }
        // Zero marked lines still marks the intent SUCCEEDED. The order's revision and outbox are
        // then left alone, orderChanged is false and kitchenPrintIntent is not queued.
        int marked = markAllEligibleKitchenItems(intent.orderId, processedAt);
        boolean changed = false;
        if (marked > 0) {
            order.sendKitchenAt = processedAt;
            markOrderChanged(order, processedAt, ensuredOutbox);
            changed = true;
            if (kitchenPrintIntent != null) insertWorkIntents(Collections.singletonList(kitchenPrintIntent));
        }
        intent.state = "SUCCEEDED";
        intent.updatedAt = processedAt;
        intent.attemptCount += 1;
        intent.lastError = null;
        updateWorkIntent(intent);
        return new WorkIntentExecutionResult(intent.orderId, true, changed, "SUCCEEDED");
    }

    /**
     * Changes kitchen status for chosen lines of an OPEN order. Both the eligibility count and the
     * update count must equal the number of ids given, otherwise it throws. A non-null
     * sendToKitchenAt also stamps the order and may queue a summary. A null one changes line
     * status only.
     */
    public ActionResult applyKitchenIfRevisionMatches(
        String orderId,
        long expectedRevision,
        OrderRequestEntity request,
        List<String> clientLineIds,
        String targetStatus,
        String sendToKitchenAt,
        String changedAt,
        OrderSyncOutboxEntity outbox,
        List<OrderWorkIntentEntity> workIntents
    ) {
        ActionResult replay = replayActionIfPresent(orderId, request);
        if (replay != null) return replay;
        OrderEntity current = findOrderRow(orderId);
        if (current == null) throw new IllegalArgumentException("Order not found");
        if (current.revision != expectedRevision) return new ActionResult(getOrder(orderId), false, true);
        if (!"OPEN".equals(current.orderStatus)) throw new IllegalStateException("Only OPEN orders can change kitchen status");
        if (eligibleKitchenItemCount(orderId, clientLineIds) != clientLineIds.size()) {
            throw new IllegalStateException("Every selected item must be ACTIVE with kitchen_status NEW");
        }
        if (markKitchenItems(orderId, clientLineIds, targetStatus, sendToKitchenAt) != clientLineIds.size()) {
            throw new IllegalStateException("Kitchen status update was incomplete");
        }
        if (sendToKitchenAt != null) current.sendKitchenAt = sendToKitchenAt;
        markOrderChanged(current, changedAt, outbox);
        insertRequest(request);
        if (workIntents != null && !workIntents.isEmpty()) insertWorkIntents(workIntents);
        if (sendToKitchenAt != null && summaryEnabled(current)) {
            enqueuePrint(orderId, request.requestId, "SUMMARY_PRINT", changedAt);
        }
        return readAppliedAction(orderId);
    }

    /**
     * Reverts Manual K status on chosen lines of an OPEN order, with the same two count checks as
     * applyKitchenIfRevisionMatches. No print is queued.
     */
    public ActionResult undoManualKitchenIfRevisionMatches(
        String orderId,
        long expectedRevision,
        OrderRequestEntity request,
        List<String> clientLineIds,
        String changedAt,
        OrderSyncOutboxEntity outbox
    ) {
        ActionResult replay = replayActionIfPresent(orderId, request);
        if (replay != null) return replay;
        OrderEntity current = findOrderRow(orderId);
        if (current == null) throw new IllegalArgumentException("Order not found");
        if (current.revision != expectedRevision) return new ActionResult(getOrder(orderId), false, true);
        if (!"OPEN".equals(current.orderStatus)) throw new IllegalStateException("Only OPEN orders can undo Manual K");
        if (eligibleManualKitchenUndoCount(orderId, clientLineIds) != clientLineIds.size()) {
            throw new IllegalStateException("Every selected item must be ACTIVE with Manual K status");
        }
        if (undoManualKitchenItems(orderId, clientLineIds) != clientLineIds.size()) {
            throw new IllegalStateException("Manual K undo was incomplete");
        }
        markOrderChanged(current, changedAt, outbox);
        insertRequest(request);
        return readAppliedAction(orderId);
    }

    /**
     * Voids chosen active lines on an OPEN order. Split-priced lines are rewritten before the
     * void, and totals and order taxes come from mutation. Once the request is stored,
     * enqueueDeletionPrints looks for lines voided at changedAt that had reached the kitchen.
     */
    public ActionResult voidItemsIfRevisionMatches(
        String orderId,
        long expectedRevision,
        OrderRequestEntity request,
        List<String> clientLineIds,
        String voidReason,
        String approvedByStaffId,
        String approvedByStaffName,
        OrderEntity mutation,
        List<OrderItemEntity> splitBaseItems,
        List<OrderItemTaxEntity> splitBaseTaxes,
        List<OrderTaxEntity> orderTaxes,
        String changedAt,
        OrderSyncOutboxEntity outbox
    ) {
        ActionResult replay = replayActionIfPresent(orderId, request);
        if (replay != null) return replay;
        OrderEntity current = findOrderRow(orderId);
        if (current == null) throw new IllegalArgumentException("Order not found");
        if (current.revision != expectedRevision) return new ActionResult(getOrder(orderId), false, true);
        if (!"OPEN".equals(current.orderStatus)) throw new IllegalStateException("Only OPEN orders can void items");
        if (eligibleVoidItemCount(orderId, clientLineIds) != clientLineIds.size()) {
            throw new IllegalStateException("Every selected item must be ACTIVE");
        }
        persistSplitPricing(splitBaseItems, splitBaseTaxes);
        if (markItemsVoided(orderId, clientLineIds, voidReason, approvedByStaffId,
            approvedByStaffName, changedAt) != clientLineIds.size()) {
            throw new IllegalStateException("Item void was incomplete");
        }
        current.itemsSubtotal = mutation.itemsSubtotal;
        current.discountTotal = mutation.discountTotal;
        current.orderDiscountAmount = mutation.orderDiscountAmount;
        current.taxTotal = mutation.taxTotal;
        current.serviceChargeTotal = mutation.serviceChargeTotal;
        current.finalTotal = mutation.finalTotal;
        current.amountDue = mutation.amountDue;
        deleteOrderTaxes(orderId);
        insertOrderTaxes(orderTaxes);
        markOrderChanged(current, changedAt, outbox);
        insertRequest(request);
        enqueueDeletionPrints(orderId, request.requestId, changedAt);
        return readAppliedAction(orderId);
    }

    /**
     * Closes an OPEN or HOLD order as targetStatus and voids every active line with the given
     * reason and approver. With requireNoSentItems, any active line already sent to the kitchen
     * blocks it. amountDue becomes 0.00 and the approver is recorded as closer; the other totals
     * keep their stored values.
     */
    public ActionResult terminateOrderIfRevisionMatches(
        String orderId,
        long expectedRevision,
        OrderRequestEntity request,
        String targetStatus,
        boolean requireNoSentItems,
        String reason,
        String approvedByStaffId,
        String approvedByStaffName,
        String changedAt,
        OrderSyncOutboxEntity outbox
    ) {
        ActionResult replay = replayActionIfPresent(orderId, request);
        if (replay != null) return replay;
        OrderEntity current = findOrderRow(orderId);
        if (current == null) throw new IllegalArgumentException("Order not found");
        if (current.revision != expectedRevision) return new ActionResult(getOrder(orderId), false, true);
        if (!"OPEN".equals(current.orderStatus) && !"HOLD".equals(current.orderStatus)) {
            throw new IllegalStateException("Only OPEN or HOLD orders can be terminated");
        }
        if (requireNoSentItems && sentActiveItemCount(orderId) > 0) {
            throw new IllegalStateException("A kitchen-sent order cannot be cancelled");
        }
        current.orderStatus = targetStatus;
        markAllActiveItemsVoided(orderId, reason, approvedByStaffId, approvedByStaffName, changedAt);
        current.amountDue = BigDecimal.ZERO.setScale(2);
        current.closedAt = changedAt;
        current.closedByStaffId = approvedByStaffId;
        current.closedByStaffNameSnapshot = approvedByStaffName;
        markOrderChanged(current, changedAt, outbox);
        insertRequest(request);
        enqueueDeletionPrints(orderId, request.requestId, changedAt);
        return readAppliedAction(orderId);
    }

    /**
     * Reopens a PAID order. Each stored payment is first copied to a recalled-payment row tied to
     * recalledEvent, and only then are the payments deleted. Lines, taxes and totals are replaced
     * from the arguments.
     */
    public ActionResult recallIfRevisionMatches(
        String orderId,
        long expectedRevision,
        OrderRequestEntity request,
        List<OrderItemEntity> items,
        List<OrderItemTaxEntity> itemTaxes,
        List<OrderTaxEntity> taxes,
        OrderEntity mutation,
        OrderEventEntity recalledEvent,
        String updatedAt,
        OrderSyncOutboxEntity outbox,
        List<OrderWorkIntentEntity> workIntents
    ) {
        ActionResult replay = replayActionIfPresent(orderId, request);
        if (replay != null) return replay;
        OrderEntity current = findOrderRow(orderId);
        if (current == null) throw new IllegalArgumentException("Order not found");
        if (current.revision != expectedRevision) return new ActionResult(getOrder(orderId), false, true);
        if (!"PAID".equals(current.orderStatus)) throw new IllegalStateException("Only PAID orders can be recalled");

        List<RecalledPaymentEntity> recalledPayments = new ArrayList<>();
        for (OrderPaymentEntity payment : findOrderPayments(orderId)) {
            recalledPayments.add(RecalledPaymentEntity.from(
                payment, recalledEvent.eventId, updatedAt, recalledEvent.staffId,
                recalledEvent.staffNameSnapshot));
        }
        insertOrderEvent(recalledEvent);
        if (!recalledPayments.isEmpty()) insertRecalledPayments(recalledPayments);
        deleteOrderPayments(orderId);
        updateOrderItems(items);
        deleteOrderItemTaxesForOrder(orderId);
        insertOrderItemTaxes(itemTaxes);
        deleteOrderTaxes(orderId);
        insertOrderTaxes(taxes);
        // The order is reopened with paid and closed fields cleared. amountDue is set to the new
        // finalTotal, and collected, change, rounding, surcharge and tip are reset to 0.00.
        current.orderStatus = "OPEN";
        current.paidAt = null;
        current.closedAt = null;
        current.closedByStaffId = null;
        current.closedByStaffNameSnapshot = null;
        current.itemsSubtotal = mutation.itemsSubtotal;
        current.discountTotal = mutation.discountTotal;
        current.orderDiscountAmount = mutation.orderDiscountAmount;
        current.taxTotal = mutation.taxTotal;
        current.serviceChargeTotal = mutation.serviceChargeTotal;
        current.finalTotal = mutation.finalTotal;
        current.amountDue = mutation.finalTotal;
        current.amountCollected = BigDecimal.ZERO.setScale(2);
        current.changeTotal = BigDecimal.ZERO.setScale(2);
        current.cashRoundingAmount = BigDecimal.ZERO.setScale(2);
        current.surchargeTotal = BigDecimal.ZERO.setScale(2);
        current.tipTotal = BigDecimal.ZERO.setScale(2);
        // Pending payment output intents are cancelled with this reason before any new workIntents
        // are inserted.
        cancelPaymentOutputIntents(orderId, updatedAt, "Order was recalled after payment");
        markOrderChanged(current, updatedAt, outbox);
        insertRequest(request);
        if (workIntents != null && !workIntents.isEmpty()) insertWorkIntents(workIntents);
        return readAppliedAction(orderId);
    }

    public ActionResult voidCashPayment(
        String orderId,
        long expectedRevision,
        String paymentId,
        String staffId,
        String staffName,
        String voidedAt,
        OrderRequestEntity request,
        OrderSyncOutboxEntity outbox
    ) {
        // A cash void is voidPayment with type CASH and no reference check.
        return voidPayment(orderId, expectedRevision, paymentId, staffId, staffName, voidedAt, request, outbox,
            "CASH", null);
    }

    /**
     * Voids one SUCCESS payment of the given method type on an OPEN order, optionally requiring
     * its transactionRef to match. It then recomputes collected, tip, surcharge and change from
     * the payments still in SUCCESS.
     */
    public ActionResult voidPayment(
        String orderId,
        long expectedRevision,
        String paymentId,
        String staffId,
        String staffName,
        String voidedAt,
        OrderRequestEntity request,
        OrderSyncOutboxEntity outbox,
        String paymentType,
        String originalReference
    ) {
        ActionResult replay = replayActionIfPresent(orderId, request);
        if (replay != null) return replay;
        OrderEntity current = findOrderRow(orderId);
        if (current == null) throw new IllegalArgumentException("Order not found");
        if (current.revision != expectedRevision) return new ActionResult(getOrder(orderId), false, true);
        if (!"OPEN".equals(current.orderStatus)) {
            throw new IllegalStateException("Only payments on an open order can be voided");
        }

        List<OrderPaymentEntity> payments = findOrderPayments(orderId);
        OrderPaymentEntity target = null;
        // If several rows share the id, the last one in the list is the target.
        for (OrderPaymentEntity payment : payments) {
            if (payment.paymentId.equals(paymentId)) target = payment;
        }
        if (target == null || !paymentType.equals(target.paymentMethodType)
            || !"SUCCESS".equals(target.paymentStatus)
            || originalReference != null && !originalReference.equals(target.transactionRef)) {
            throw new IllegalStateException("Payment cannot be voided");
        }
        target.paymentStatus = "VOIDED";
        target.voidedAt = voidedAt;
        target.voidedByStaffId = staffId;
        target.voidedByStaffNameSnapshot = staffName;
        target.voidReason = "Payment voided";
        target.voidSource = "PAYMENT_VOID";
        updatePayment(target);

        // The target object in payments is already VOIDED, so this loop skips it. Collected counts
        // tendered minus change: 20.00 tendered with 3.00 change plus 10.00 with none gives
        // collected 27.00 and change 3.00. amountDue becomes finalTotal plus the surcharge that
        // remains.
        BigDecimal collected = BigDecimal.ZERO, tip = BigDecimal.ZERO, surcharge = BigDecimal.ZERO;
        BigDecimal change = BigDecimal.ZERO;
        for (OrderPaymentEntity payment : payments) {
            if (!"SUCCESS".equals(payment.paymentStatus)) continue;
            collected = collected.add(payment.tenderedAmount == null
                ? BigDecimal.ZERO : payment.tenderedAmount)
                .subtract(payment.changeAmount == null
                    ? BigDecimal.ZERO : payment.changeAmount);
            tip = tip.add(payment.tipAmount == null ? BigDecimal.ZERO : payment.tipAmount);
            surcharge = surcharge.add(payment.surchargeAmount == null
                ? BigDecimal.ZERO : payment.surchargeAmount);
            change = change.add(payment.changeAmount == null
                ? BigDecimal.ZERO : payment.changeAmount);
        }
        current.amountCollected = collected;
        current.tipTotal = tip;
        current.surchargeTotal = surcharge;
        current.changeTotal = change;
        current.amountDue = current.finalTotal.add(surcharge);
        markOrderChanged(current, voidedAt, outbox);
        insertRequest(request);
        return readAppliedAction(orderId);
    }

    /**
     * Records new payments on an OPEN order. With paid it closes the order as PAID; otherwise the
     * order stays OPEN and its paid and closed fields are cleared. The payments and amounts are
     * stored in both cases, and the revision is bumped through markOrderChanged.
     */
    public ActionResult completePaymentIfRevisionMatches(
        String orderId,
        long expectedRevision,
        OrderRequestEntity request,
        List<OrderPaymentEntity> payments,
        boolean paid,
        BigDecimal amountCollected,
        BigDecimal cashRoundingAmount,
        BigDecimal surchargeTotal,
        BigDecimal tipTotal,
        BigDecimal changeTotal,
        String paidAt,
        String staffId,
        String staffName,
        OrderSyncOutboxEntity outbox,
        List<OrderWorkIntentEntity> workIntents
    ) {
        ActionResult replay = replayActionIfPresent(orderId, request);
        if (replay != null) return replay;
        OrderEntity current = findOrderRow(orderId);
        if (current == null) throw new IllegalArgumentException("Order not found");
        if (current.revision != expectedRevision) return new ActionResult(getOrder(orderId), false, true);
        if (!"OPEN".equals(current.orderStatus)) throw new IllegalStateException("Only OPEN orders can be paid");
        insertOrderPayments(payments);
        current.orderStatus = paid ? "PAID" : "OPEN";
        current.paidAt = paid ? paidAt : null;
        current.closedAt = paid ? paidAt : null; current.closedByStaffId = paid ? staffId : null;
        current.closedByStaffNameSnapshot = paid ? staffName : null;
        current.amountCollected = amountCollected;
        current.cashRoundingAmount = cashRoundingAmount;
        current.surchargeTotal = surchargeTotal;
        current.tipTotal = tipTotal;
        // Cash rounding is folded into finalTotal, and amountDue adds the surcharge, both at scale
        // 2. Example: finalTotal 10.03, rounding -0.03 and surcharge 0.50 give 10.00 and 10.50.
        current.finalTotal = (current.finalTotal == null ? BigDecimal.ZERO.setScale(2) : current.finalTotal)
            .add(cashRoundingAmount).setScale(2);
        current.amountDue = current.finalTotal
            .add(surchargeTotal).setScale(2);
        current.changeTotal = changeTotal;
        markOrderChanged(current, paidAt, outbox);
        insertRequest(request);
        if (workIntents != null && !workIntents.isEmpty()) insertWorkIntents(workIntents);
        // A change slip is printed for a completed payment with change when the setting asks for it.
        PosSettingsEntities.PosSettingsEntity printSettings = printSettings();
        if (paid && printSettings != null
            && Integer.valueOf(1).equals(printSettings.printChangeSlip)
            && changeTotal != null && changeTotal.signum() > 0) {
            enqueuePrint(orderId, request.requestId, "CHANGE_SLIP_PRINT", paidAt);
        }
        return readAppliedAction(orderId);
    }

    /**
     * Summaries are printed automatically only for food-court orders, when the setting is on and the
     * policy for the order's service type is unset or enabled.
     */
    private boolean summaryEnabled(OrderEntity order) {
        // Both spellings match regardless of case. Delivery is tested before takeout, and any
        // other service type uses the dine-in policy. A policy of null or 1 prints; any other
        // value does not.
        boolean foodCourt = "FOOD_COURT".equalsIgnoreCase(order.businessTypeSnapshot)
            || "FOODCOURT".equalsIgnoreCase(order.businessTypeSnapshot);
        if (!foodCourt) return false;
        PosSettingsEntities.PosSettingsEntity settings = printSettings();
        if (settings == null || !Integer.valueOf(1).equals(settings.autoPrintSummary)) return false;
        Integer policy = ServiceTypes.isDelivery(order.serviceTypeSnapshot)
            ? settings.printSummaryForDelivery
            : ServiceTypes.isTakeout(order.serviceTypeSnapshot)
            ? settings.printSummaryForPickup
            : settings.printSummaryForDineIn;
        return policy == null || policy == 1;
    }

    private void enqueueDeletionPrints(String orderId, String requestId, String now) {
        // Lines are matched by a voidedAt equal to now, the time the caller passed to its void
        // step, so earlier voids on the same order do not count. If no matched line had been sent
        // to the kitchen, nothing prints.
        OrderWithItems order = getOrder(orderId);
        boolean sentKitchen = false;
        for (OrderItemEntity item : order.items) {
            if (now.equals(item.voidedAt) && item.sendToKitchenAt != null) sentKitchen = true;
        }
        if (!sentKitchen) return;
        PosSettingsEntities.PosSettingsEntity settings = printSettings();
        // The kitchen delete print is on unless deleteItemSendKitchen holds a value other than 1,
        // and also when settings are missing. The summary delete print follows summaryEnabled on
        // its own.
        if (settings == null || settings.deleteItemSendKitchen == null
            || settings.deleteItemSendKitchen == 1) {
            enqueuePrint(orderId, requestId, "KITCHEN_DELETE_PRINT", now);
        }
        if (summaryEnabled(order.order)) enqueuePrint(orderId, requestId, "SUMMARY_DELETE_PRINT", now);
    }

    private void persistSplitPricing(List<OrderItemEntity> items, List<OrderItemTaxEntity> itemTaxes) {
        // Only active lines that carry split pricing, meaning a split source or an allocated base
        // gross, are rewritten. For each, its old tax rows are deleted and the entries of
        // itemTaxes with its id are reinserted. Taxes for skipped lines are ignored, and an empty
        // list does nothing.
        for (OrderItemEntity item : items) {
            if (item.splitSourceJson == null && item.allocatedBaseGross == null
                || !"ACTIVE".equals(item.itemStatus)) {
                continue;
            }
            updateOrderItem(item);
            deleteOrderItemTaxes(item.orderItemId);
            List<OrderItemTaxEntity> currentTaxes = new ArrayList<>();
            for (OrderItemTaxEntity tax : itemTaxes) {
                if (item.orderItemId.equals(tax.orderItemId)) currentTaxes.add(tax);
            }
            insertOrderItemTaxes(currentTaxes);
        }
    }

    /**
     * Idempotency guard for the edit methods. A request id seen before returns the order as it is
     * now, not applied and not in conflict, so a retried call repeats no writes. A seen id used
     * for another order or operation throws. null tells the caller to go on.
     */
    private ActionResult replayActionIfPresent(String orderId, OrderRequestEntity request) {
        OrderRequestEntity existing = findRequest(request.requestId);
        if (existing == null) return null;
        if (!orderId.equals(existing.orderId) || !request.operation.equals(existing.operation)) {
            throw new IllegalStateException("request_id has already been used");
        }
        OrderWithItems order = getOrder(orderId);
        if (order == null) {
            throw new IllegalStateException("Idempotency request points to a missing order: " + request.requestId);
        }
        return new ActionResult(order, false, false);
    }

    /**
     * Common tail of the status, kitchen, discount, payment and tax edits. It bumps the revision
     * by one, sets LOCAL_ONLY, saves the row, then upserts the caller's outbox with the new
     * revision, keeping an existing row's createdAt. Callers store their request row after it.
     */
    private void markOrderChanged(OrderEntity current, String updatedAt, OrderSyncOutboxEntity outbox) {
        current.lastUpdatedAt = OrderNumberGenerator.nextUpdate(current.lastUpdatedAt, updatedAt);
        current.revision += 1L;
        current.syncStatus = "LOCAL_ONLY";
        updateOrder(current);
        OrderSyncOutboxEntity existing = findOutbox(current.orderId);
        if (existing != null) outbox.createdAt = existing.createdAt;
        outbox.revision = current.revision;
        upsertOutbox(outbox);
    }

    /**
     * Final read for applied actions. A missing order at this point throws instead of returning a
     * null order.
     */
    private ActionResult readAppliedAction(String orderId) {
        OrderWithItems order = getOrder(orderId);
        if (order == null) throw new IllegalStateException("Updated order could not be read back: " + orderId);
        return new ActionResult(order, true, false);
    }

    public boolean markSyncSucceeded(String orderId, long attemptedRevision, String syncedAt) {
        // The success counts only when outbox and order both still hold the attempted revision. If
        // the order was edited during the upload, false is returned and the newer revision stays
        // queued.
        OrderSyncOutboxEntity outbox = findOutbox(orderId);
        OrderEntity order = findOrderRow(orderId);
        if (outbox == null || order == null
            || outbox.revision != attemptedRevision || order.revision != attemptedRevision) return false;
        outbox.state = "SYNCED";
        outbox.lastError = null;
        outbox.updatedAt = syncedAt;
        upsertOutbox(outbox);
        order.syncStatus = "SYNCED";
        order.syncedAt = syncedAt;
        order.syncErrorMessage = null;
        updateOrder(order);
        return true;
    }

    public boolean markSyncFailed(String orderId, long attemptedRevision, String error, String failedAt) {
        OrderSyncOutboxEntity outbox = findOutbox(orderId);
        OrderEntity order = findOrderRow(orderId);
        // Only the outbox must still hold the attempted revision. If the order has moved on, the
        // failure is recorded on the outbox alone and the order row is not written.
        if (outbox == null || order == null || outbox.revision != attemptedRevision) return false;
        outbox.state = "FAILED";
        outbox.attemptCount += 1;
        outbox.lastError = error;
        outbox.updatedAt = failedAt;
        upsertOutbox(outbox);
        if (order.revision == attemptedRevision) {
            order.syncStatus = "LOCAL_ONLY";
            order.syncAttemptCount += 1;
            order.syncErrorMessage = error;
            updateOrder(order);
        }
        return true;
    }

    public boolean markSyncConflict(
        String orderId, long attemptedRevision, String error, String conflictAt
    ) {
        OrderSyncOutboxEntity outbox = findOutbox(orderId);
        OrderEntity order = findOrderRow(orderId);
        // Both rows must hold the attempted revision. Both are then set to CONFLICT and both count
        // the attempt.
        if (outbox == null || order == null || outbox.revision != attemptedRevision
            || order.revision != attemptedRevision) return false;
        outbox.state = "CONFLICT";
        outbox.attemptCount += 1;
        outbox.lastError = error;
        outbox.updatedAt = conflictAt;
        upsertOutbox(outbox);
        order.syncStatus = "CONFLICT";
        order.syncAttemptCount += 1;
        order.syncErrorMessage = error;
        updateOrder(order);
        return true;
    }

    private String allocateOrderNumber(OrderEntity order, String localTime) {
        // Order numbers come from OrderNumberGenerator for store, time and station, with
        // orderNumberExists as the in-use check.
        return OrderNumberGenerator.allocate(order.storeCode, localTime, order.stationNumberSnapshot,
            this::orderNumberExists);
    }

    public boolean recordUploadFailure(
        String orderId, long attemptedRevision, String error, String failedAt, boolean terminal,
        boolean serverFailure
    ) {
        OrderSyncOutboxEntity outbox = findOutbox(orderId);
        OrderEntity order = findOrderRow(orderId);
        // Both revisions must match, as in markSyncConflict. Example: with serverFailureCount at
        // 2, a third server failure makes it 3 and moves both rows to NEEDS_SUPPORT. A
        // non-terminal failure that is not from the server leaves FAILED and LOCAL_ONLY.
        // requeueUpload is the way back from NEEDS_SUPPORT.
        if (outbox == null || order == null || outbox.revision != attemptedRevision
            || order.revision != attemptedRevision) return false;
        outbox.attemptCount += 1;
        if (serverFailure) outbox.serverFailureCount += 1;
        // A terminal failure needs support at once; server failures need support after three.
        boolean support = terminal || outbox.serverFailureCount >= 3;
        outbox.state = support ? "NEEDS_SUPPORT" : "FAILED";
        outbox.lastError = error;
        outbox.updatedAt = failedAt;
        upsertOutbox(outbox);
        order.syncStatus = support ? "NEEDS_SUPPORT" : "LOCAL_ONLY";
        order.syncAttemptCount += 1;
        order.syncErrorMessage = error;
        updateOrder(order);
        return true;
    }

    private int allocateTicketNumber(String storeCode, String accountingDate, int rangeStart, int rangeEnd) {
        // The range is normalized first: a start of zero or below becomes 1, and an end below the
        // start becomes 9999. For example, (0, 0) becomes 1 to 9999.
        if (rangeStart <= 0) {
            rangeStart = 1;
        }
        if (rangeEnd < rangeStart) {
            rangeEnd = 9999;
        }
        // The first ticket for a store and accounting date is the range start, stored as
        // lastAllocated. Later tickets come from TicketNumberSequence.next given the last number
        // and the range, and that value is written back.
        TicketSequenceEntity sequence = findTicketSequence(storeCode, accountingDate);
        if (sequence == null) {
            TicketSequenceEntity created = new TicketSequenceEntity();
            created.storeCode = storeCode;
            created.accountingDate = accountingDate;
            created.lastAllocated = rangeStart;
            insertTicketSequence(created);
            return rangeStart;
        }
        int next = TicketNumberSequence.next(sequence.lastAllocated, rangeStart, rangeEnd);
        updateTicketSequence(storeCode, accountingDate, next);
        return next;
    }

    /**
     * Storage primitives supplied by a subclass. The concrete methods above compare several int
     * results, the eligible and marked line counts, against the size of the id list they passed.
     * They treat null from the find methods as a missing row.
     */
    public abstract int acknowledgeDrawerAttention(String acknowledgedAt);

    protected abstract int activeOrderItemCount(String orderId);

    public abstract RefundSessionEntity activeRefundSession(String orderId);

    public abstract int advanceRefundSession(
        String sessionId, long expectedVersion, String legsJson,
        String state, String activeOrderId, String updatedAt);

    protected abstract int cancelPaymentOutputIntents(String orderId, String changedAt, String reason);

    protected abstract int cancelPendingKitchenWorkIntents(String orderId, String changedAt, String reason);

    public abstract int clearPhysicalPrintQueue(String clearedAt);

    public abstract int clearPickup(String orderId, String clearedAt);

    public abstract int clearQueuedPhysicalIntent(String workIntentId, String updatedAt);

    public abstract int countOperationLogs(
        String eventType,
        String staffId,
        String deviceId,
        String orderId,
        String startAt,
        String endAt
    );

    protected abstract void deleteDraftItems(String orderId);

    public abstract int deleteExpiredOperationLogs(String cutoffDate);

    protected abstract void deleteItemsForOrderSplit(String orderId);

    public abstract int deleteOperationLogsCreatedBefore(long cutoffEpochSeconds);

    protected abstract void deleteOrderItemTaxes(String orderItemId);

    protected abstract void deleteOrderItemTaxesForOrder(String orderId);

    protected abstract int deleteOrderPayments(String orderId);

    protected abstract void deleteOrderTaxes(String orderId);

    protected abstract void deleteSplitSourceItems(String orderId, List<String> removedIds);

    protected abstract int eligibleKitchenItemCount(String orderId, List<String> clientLineIds);

    protected abstract int eligibleManualKitchenUndoCount(String orderId, List<String> clientLineIds);

    protected abstract int eligibleVoidItemCount(String orderId, List<String> clientLineIds);

    protected abstract OrderNumberSequenceEntity findOrderNumberSequence(String storeCode, String sequenceDate);

    protected abstract List<OrderPaymentEntity> findOrderPayments(String orderId);

    /**
     * Returns the bare order row that the edit methods mutate and save, while getOrder builds the
     * full view with lines.
     */
    protected abstract OrderEntity findOrderRow(String orderId);

    protected abstract OrderSyncOutboxEntity findOutbox(String orderId);

    protected abstract OrderRequestEntity findRequest(String requestId);

    protected abstract TicketSequenceEntity findTicketSequence(String storeCode, String accountingDate);

    protected abstract OrderWorkIntentEntity findWorkIntent(String workIntentId);

    public abstract int freezeUploadPayload(String orderId, long revision, String payloadJson);

    public abstract List<OrderWorkIntentEntity> getDueKitchenWorkIntents(String now, int limit);

    public abstract List<OrderWorkIntentEntity> getDuePhysicalPrintIntents(String now, int limit);

    public abstract List<OrderSyncOutboxEntity> getDueUploads(String now, int limit);

    public abstract PosOperationLogEntity getOperationLog(String operationLogId);

    public abstract List<PosOperationLogEntity> getOperationLogs();

    public abstract List<OrderEventEntity> getOrderEvents(String orderId);

    /**
     * The items it attaches are replaced by orderedItems in getOrder.
     */
    protected abstract OrderWithItems getOrderRelations(String orderId);

    public abstract List<PosOperationLogEntity> getOrderUploadAudit(String orderId);

    public abstract List<OrderWithItems> getOrdersByStatus(String status, int limit);

    public abstract OrderSyncOutboxEntity getOutbox(String orderId);

    public abstract List<OrderWorkIntentEntity> getPendingPhysicalPrintIntents();

    public abstract List<OrderWorkIntentEntity> getPendingWorkIntents();

    public abstract OrderWorkIntentEntity getPhysicalPrintIntent(String workIntentId);

    public abstract List<PickupRow> getPickupBoard(String businessDate);

    public abstract List<RecalledPaymentEntity> getRecalledPayments(String orderId);

    public abstract List<OrderWithItems> getRecentOrders(int limit);

    public abstract OrderRequestEntity getRequest(String requestId);

    public abstract List<OrderSyncOutboxEntity> getRetryableOutbox(int limit);

    public abstract void insertOperationLog(PosOperationLogEntity entry);

    protected abstract void insertOrder(OrderEntity order);

    protected abstract void insertOrderEvent(OrderEventEntity event);

    protected abstract void insertOrderItem(OrderItemEntity item);

    protected abstract void insertOrderItemTaxes(List<OrderItemTaxEntity> taxes);

    protected abstract void insertOrderItems(List<OrderItemEntity> items);

    protected abstract void insertOrderNumberSequence(OrderNumberSequenceEntity sequence);

    protected abstract void insertOrderPayments(List<OrderPaymentEntity> payments);

    protected abstract void insertOrderTaxes(List<OrderTaxEntity> taxes);

    protected abstract void insertRecalledPayments(List<RecalledPaymentEntity> payments);

    public abstract void insertRefundSession(RefundSessionEntity session);

    protected abstract void insertRequest(OrderRequestEntity request);

    protected abstract void insertTicketSequence(TicketSequenceEntity sequence);

    /**
     * Plain row insert with no snapshot capture. It is used after insertWorkIntents builds
     * snapshots, and directly by splitPhysicalPrintIntent.
     */
    protected abstract void insertWorkIntentRows(List<OrderWorkIntentEntity> intents);

    public abstract int makePendingPhysicalPrintIntentsDue(String now);

    protected abstract int markAllActiveItemsVoided(String orderId, String reason, String staffId, String staffName, String updatedAt);

    protected abstract int markAllEligibleKitchenItems(String orderId, String sentAt);

    protected abstract int markItemsVoided(String orderId, List<String> clientLineIds, String reason, String staffId, String staffName, String updatedAt);

    protected abstract int markKitchenItems(String orderId, List<String> clientLineIds, String kitchenStatus, String sentAt);

    public abstract int markPhysicalPrintIntentNeedsAttention(String workIntentId, String updatedAt, String reason);

    public abstract int markPhysicalPrintIntentSucceeded(String workIntentId, String updatedAt);

    public abstract int markPickupReady(String orderId, String readyAt);

    public abstract int markWorkIntentFailed(String workIntentId, String failedAt, String error);

    public abstract int orderCount();

    public abstract int orderItemCount();

    public abstract int orderItemTaxCount();

    /**
     * Passed as a method reference to OrderNumberGenerator as the in-use check.
     */
    protected abstract boolean orderNumberExists(String orderNo);

    public abstract int orderPaymentCount();

    public abstract int orderTaxCount();

    protected abstract List<OrderItemEntity> orderedItems(String orderId);

    public abstract int outboxCount();

    /**
     * Its JSON is parsed as a PrintSnapshot in insertWorkIntents. A null means there is no earlier
     * summary, so full quantities print.
     */
    protected abstract String previousSummary(String orderId);

    protected abstract List<PosSettingsEntities.LogicalPrinterEntity> printLogicalPrinters();

    protected abstract List<PosSettingsEntities.PaymentMethodEntity> printPaymentMethods();

    protected abstract ProductEntities.ProductEntity printProduct(String productId);

    public abstract int printQueuedPhysicalIntent(String workIntentId, String printedAt);

    protected abstract PosSettingsEntities.PosSettingsEntity printSettings();

    protected abstract StoreProfileEntity printStoreProfile();

    public abstract List<OrderWithItems> recoverableOrders(String deviceId, String staffId);

    public abstract int refreshQueuedPhysicalIntentSnapshot(String workIntentId, String printSnapshotJson, String refreshedAt);

    public abstract RefundSessionEntity refundSession(String sessionId);

    public abstract List<OrderWithItems> refundsForOrder(String originalOrderId);

    protected abstract List<OrderSyncOutboxEntity> rejectedStorePayloads();

    public abstract int releaseHeldPhysicalPrintIntents(String releasedAt);

    public abstract List<OrderWithItems> reportOrders(String storeCode, String fromDate, String toDate, boolean accountingDate);

    public abstract int reschedulePhysicalPrintIntent(String workIntentId, String scheduledAt, String updatedAt, String reason);

    public abstract List<PosOperationLogEntity> searchOperationLogs(
        String eventType,
        String staffId,
        String deviceId,
        String orderId,
        String startAt,
        String endAt,
        int limit,
        int offset
    );

    public abstract int searchOrderCount(
        String status,
        String orderNo,
        String createdFrom,
        String createdTo
    );

    public abstract List<OrderWithItems> searchOrders(
        String status,
        String orderNo,
        String createdFrom,
        String createdTo,
        String sort,
        int limit,
        int offset
    );

    protected abstract int sentActiveItemCount(String orderId);

    protected abstract int undoManualKitchenItems(String orderId, List<String> clientLineIds);

    protected abstract void updateOrder(OrderEntity order);

    protected abstract void updateOrderItem(OrderItemEntity item);

    protected abstract void updateOrderItems(List<OrderItemEntity> items);

    protected abstract void updateOrderNumberSequence(String storeCode, String sequenceDate, long lastNumber);

    protected abstract void updatePayment(OrderPaymentEntity payment);

    protected abstract void updateTicketSequence(String storeCode, String accountingDate, int lastAllocated);

    protected abstract void updateWorkIntent(OrderWorkIntentEntity intent);

    protected abstract void upsertOutbox(OrderSyncOutboxEntity outbox);

    /**
     * applied=true means the writes happened. revisionConflict=true comes with applied=false and
     * the current order when the caller's revision was stale. Both false means a replayed request.
     */
    public static final class ActionResult {
        public final OrderWithItems order;
        public final boolean applied;
        public final boolean revisionConflict;

        public ActionResult(OrderWithItems order, boolean applied, boolean revisionConflict) {
            this.order = order;
            this.applied = applied;
            this.revisionConflict = revisionConflict;
        }
    }

    /**
     * From createOrderIfAbsent, order is always re-read through getOrder, whether newly created or
     * replayed.
     */
    public static final class CreateResult {
        public final OrderWithItems order;
        /** False means a replayed request_id whose existing order was returned. */
        public final boolean created;

        public CreateResult(OrderWithItems order, boolean created) { this.order = order; this.created = created; }
    }

    /**
     * Same flag meanings as ActionResult, returned by replaceDraftIfRevisionMatches.
     */
    public static final class DraftMutationResult {
        public final OrderWithItems order;
        public final boolean applied;
        public final boolean revisionConflict;

        public DraftMutationResult(OrderWithItems order, boolean applied, boolean revisionConflict) {
            this.order = order; this.applied = applied; this.revisionConflict = revisionConflict;
        }
    }

    /**
     * handled=false with state IGNORED and a null orderId means the intent was missing or no
     * longer PENDING. orderChanged is true only when lines were marked for the kitchen.
     */
    public static final class WorkIntentExecutionResult {
        public final String orderId;
        public final boolean handled;
        public final boolean orderChanged;
        public final String state;

        public WorkIntentExecutionResult(String orderId, boolean handled, boolean orderChanged, String state) {
            this.orderId = orderId; this.handled = handled; this.orderChanged = orderChanged; this.state = state;
        }
    }

    /**
     * Mutable row type returned by getPickupBoard.
     */
    public static final class PickupRow {
        public String orderId;
        public int ticketNumber;
        public String createdAt;
        public String pickupReadyAt;
    }
}
