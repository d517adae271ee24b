package com.mirafen.pos.order;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.auth.ActionAuthorization;
import com.mirafen.pos.auth.DiscountTemplates;
import com.mirafen.pos.cash.CashMovementRules;
import com.mirafen.pos.catalog.SoldOutService;
import com.mirafen.pos.order.api.AdjustOrderDiscountRequest;
import com.mirafen.pos.order.api.AdjustOrderItemRequest;
import com.mirafen.pos.order.api.AdjustServiceChargeRequest;
import com.mirafen.pos.order.api.AdjustTaxExemptionRequest;
import com.mirafen.pos.order.api.ChangeServiceTypeRequest;
import com.mirafen.pos.order.api.CompletePaymentRequest;
import com.mirafen.pos.order.api.CreateOrderRequest;
import com.mirafen.pos.order.api.KitchenActionRequest;
import com.mirafen.pos.order.api.OrderActionRequest;
import com.mirafen.pos.order.api.OrderSnapshot;
import com.mirafen.pos.order.api.PrintOrderRequest;
import com.mirafen.pos.order.api.RecallPreview;
import com.mirafen.pos.order.api.SplitOrderItemRequest;
import com.mirafen.pos.order.api.SplitOrderRequest;
import com.mirafen.pos.order.api.UpdateOrderDraftRequest;
import com.mirafen.pos.order.api.VoidCashPaymentRequest;
import com.mirafen.pos.order.audit.AuditLogService;
import com.mirafen.pos.order.persistence.OrderDao;
import com.mirafen.pos.order.persistence.OrderWithItems;
import com.mirafen.pos.order.persistence.entity.OrderEntity;
import com.mirafen.pos.order.persistence.entity.OrderEventEntity;
import com.mirafen.pos.order.persistence.entity.OrderItemEntity;
import com.mirafen.pos.order.persistence.entity.OrderItemTaxEntity;
import com.mirafen.pos.order.persistence.entity.OrderPaymentEntity;
import com.mirafen.pos.order.persistence.entity.OrderRequestEntity;
import com.mirafen.pos.order.persistence.entity.OrderSyncOutboxEntity;
import com.mirafen.pos.order.persistence.entity.OrderTaxEntity;
import com.mirafen.pos.order.persistence.entity.OrderWorkIntentEntity;
import com.mirafen.pos.order.sync.OrderSyncCoordinator;
import com.mirafen.pos.order.work.OrderWorkIntentCoordinator;
import com.mirafen.pos.payment.wizarpos.WizarPosGatewayApprovalStore;
import com.mirafen.pos.payment.wizarpos.WizarPosReversalAttempt;
import com.mirafen.pos.payment.wizarpos.WizarPosReversalStore;
import com.mirafen.pos.payment.wizarpos.WizarPosTransactionAttempt;
import com.mirafen.pos.payment.wizarpos.WizarPosTransactionStore;
import com.mirafen.pos.sync.dto.StoreProfileResponse;
import com.mirafen.pos.sync.persistence.entity.DataVersionEntity;
import com.mirafen.pos.sync.persistence.entity.DeviceEntities;
import com.mirafen.pos.sync.persistence.entity.ModifierEntities;
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities;
import com.mirafen.pos.sync.persistence.entity.ProductEntities;
import com.mirafen.pos.sync.persistence.entity.StoreProfileEntity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
 * Order create, edit, kitchen, payment, split and read operations on the Box. Every change runs
 * through one OrderDao transaction, then is audited and wakes the work-intent and upload
 * coordinators.
 */
public final class OrderService {
    private static final BigDecimal ZERO = new BigDecimal("0.00");
    private static final BigDecimal HUNDRED = new BigDecimal("100");
    private static final int DEFAULT_RANGE_DAYS = 7;
    /** Entity field names in snake case equal most snapshot keys, so a JSON round trip copies them. */
    private static final Gson SNAKE = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private final BoxAppDatabase db;
    private final Gson gson = new Gson();

    public OrderService(BoxAppDatabase db) {
        this.db = db;
    }

    public static final class CreateOutcome {
        public OrderSnapshot order;
        public boolean created;

        CreateOutcome(OrderSnapshot order, boolean created) {
            this.order = order;
            this.created = created;
        }
    }

    public static final class UpdateOutcome {
        public OrderSnapshot order;
        public boolean applied;

        UpdateOutcome(OrderSnapshot order, boolean applied) {
            this.order = order;
            this.applied = applied;
        }
    }

    public static final class SearchResult {
        public List<OrderSnapshot> orders;
        public int page, pageSize, total, totalPages, defaultRangeDays;
        public String effectiveStartAt, effectiveEndAt;
    }

    /** One mutation inside the shared transaction, after existence, replay and revision checks. */
    private interface Change {
        OrderDao.ActionResult apply(OrderWithItems current, OrderRequestEntity request,
                OrderSyncOutboxEntity outbox, String at, Date now);
    }

    /** Repriced rows, every item tax row to store for them, and the order taxes. */
    private static final class Priced {
        final List<OrderItemTaxEntity> itemTaxes = new ArrayList<>();
        final List<OrderTaxEntity> orderTaxes = new ArrayList<>();
        BigDecimal discountable = ZERO;
    }

    /** The accounting day in the store zone (the device zone when null), from the cut time. */
    public static String accountingDate(Date now, String cutTime, String zoneId) {
        return CashMovementRules.accountingDate(now.toInstant().atZone(zone(zoneId)), cutTime);
    }

    public String currentAccountingDate() {
        return accountingDate(new Date(), settings().accountingDayCutTime, timeZone(profile()));
    }

    public OrderSnapshot get(String orderId) {
        return toSnapshot(dao().getOrder(orderId));
    }

    public List<OrderSnapshot> recoverableOrders(String deviceId, String staffId) {
        return snapshots(dao().recoverableOrders(deviceId, staffId));
    }

    public List<OrderSnapshot> listByStatus(String status, int limit) {
        return snapshots(dao().getOrdersByStatus(status, limit));
    }

    public SearchResult searchOrders(String status, String orderNo, String startAt, String endAt,
            int page, int pageSize, String sort) {
        SearchResult result = new SearchResult();
        result.defaultRangeDays = DEFAULT_RANGE_DAYS;
        // Without an order number or dates, the search covers the last DEFAULT_RANGE_DAYS days.
        if (orderNo == null && startAt == null && endAt == null) {
            Date now = new Date();
            endAt = timestamp(now);
            startAt = timestamp(new Date(now.getTime() - DEFAULT_RANGE_DAYS * 86_400_000L));
        }
        result.effectiveStartAt = startAt;
        result.effectiveEndAt = endAt;
        result.page = page;
        result.pageSize = pageSize;
        result.total = dao().searchOrderCount(status, orderNo, startAt, endAt);
        result.totalPages = (result.total + pageSize - 1) / pageSize;
        result.orders = snapshots(dao().searchOrders(status, orderNo, startAt, endAt, sort, pageSize,
                (page - 1) * pageSize));
        return result;
    }

    public CreateOutcome create(String storeCode, CreateOrderRequest req) {
        if (blank(req.requestId)) throw new OrderValidationException("request_id is required");
        List<CreateOrderRequest.Item> items = req.firstItems != null ? req.firstItems
                : req.firstItem == null ? Collections.emptyList() : Collections.singletonList(req.firstItem);
        if (items.isEmpty()) throw new OrderValidationException("first_items is required");
        Date now = new Date();
        String at = timestamp(now);
        OrderDao.CreateResult result = db.runInTransaction(() -> {
            OrderRequestEntity prior = dao().getRequest(req.requestId);
            if (prior != null) return new OrderDao.CreateResult(dao().getOrder(prior.orderId), false);
            PosSettingsEntities.PosSettingsEntity settings = settings();
            StoreProfileResponse.StoreProfileDto profile = profile();
            DeviceEntities.RegisteredDeviceEntity device =
                    blank(req.deviceId) ? null : db.syncDataDao().getDevice(req.deviceId);
            if (device == null || device.stationNumber == null) {
                throw new OrderValidationException("Device registration and Station Number are required");
            }
            String mode = blank(req.sourceEntryMode) ? "MANUAL" : req.sourceEntryMode.trim().toUpperCase(Locale.US);
            if (!Arrays.asList("MANUAL", "API", "SYSTEM").contains(mode)
                    || "API".equals(mode) && blank(req.externalOrderId)) {
                throw new OrderValidationException(
                        "source_entry_mode must be MANUAL, SYSTEM, or API with an external_order_id");
            }
            OrderEntity order = new OrderEntity();
            order.orderId = id();
            order.orderStatus = "OPEN";
            order.orderType = "NORMAL";
            order.orderSource = req.orderSource;
            order.sourceEntryMode = mode;
            order.storeCode = storeCode;
            order.storeCodeSnapshot = storeCode;
            order.deviceId = req.deviceId;
            order.stationNumberSnapshot = device.stationNumber;
            order.accountingDate = accountingDate(now, settings.accountingDayCutTime, timeZone(profile));
            // The schema defaults of pos_order stand in for a missing store profile.
            order.businessTypeSnapshot = profile == null || blank(profile.businessType) ? "FOODCOURT"
                    : profile.businessType.trim().toUpperCase(Locale.US).replace("_", "");
            order.currencyCode = profile == null || blank(profile.currencyCode) ? "CAD" : profile.currencyCode;
            order.receiptProvinceSnapshot = blank(req.receiptProvince) && profile != null
                    ? profile.provinceCode : req.receiptProvince;
            order.serviceTypeSnapshot = ServiceTypes.foodcourt(req.serviceType);
            order.externalOrderId = req.externalOrderId;
            order.externalOrderStatusSnapshot = req.externalOrderStatus;
            order.taxIncludedSnapshot = on(settings.priceIncludesTax);
            order.schemaVersion = "2.5";
            order.syncStatus = "LOCAL_ONLY";
            order.createdAt = at;
            order.lastUpdatedAt = at;
            order.createdByStaffId = req.createdByStaffId;
            order.createdByStaffNameSnapshot = req.createdByStaffName;
            order.orderNote = req.orderNote;
            order.kitchenNote = req.kitchenNote;
            order.deliveryNote = req.deliveryNote;
            order.sourceDataVersionsJson = sourceDataVersions();
            order.surchargeTotal = ZERO;
            order.tipTotal = ZERO;
            order.cashRoundingAmount = ZERO;
            order.amountCollected = ZERO;
            order.changeTotal = ZERO;
            List<OrderItemEntity> changed = new ArrayList<>();
            List<OrderItemEntity> rows = lines(order, items, Collections.emptyList(), changed, at);
            Priced priced = price(order, rows, Collections.emptyList(), now);
            authorizeDiscounts(changed);
            order.revision = 1L;
            OrderSyncOutboxEntity outbox = outbox(order.orderId, at);
            outbox.revision = order.revision;
            return dao().createOrderIfAbsent(
                    request(req.requestId, "ORDER_CREATED", order.orderId, req.createdByStaffName, at),
                    order, rows, priced.itemTaxes, priced.orderTaxes, outbox,
                    now.toInstant().atZone(zone(timeZone(profile))).toOffsetDateTime().toString(),
                    settings.ticketNumberRangeStart == null ? 1 : settings.ticketNumberRangeStart,
                    settings.ticketNumberRangeEnd == null ? 9999 : settings.ticketNumberRangeEnd);
        });
        if (result.created) {
            committed("ORDER_CREATED", null, result.order, req.createdByStaffId, req.createdByStaffName,
                    req.deviceId, null, now);
        }
        return new CreateOutcome(toSnapshot(result.order), result.created);
    }

    public UpdateOutcome replaceDraft(String orderId, UpdateOrderDraftRequest req) {
        List<CreateOrderRequest.Item> items = req.items == null ? Collections.emptyList() : req.items;
        CreateOrderRequest.Item staff = items.isEmpty() || items.get(0) == null
                ? new CreateOrderRequest.Item() : items.get(0);
        return mutate(orderId, req.requestId, req.expectedRevision, "REPLACE_DRAFT", staff.adjustedByStaffId,
                staff.adjustedByStaffName, req.deviceId, null, (current, request, outbox, at, now) -> {
                    OrderEntity order = current.order;
                    order.orderNote = req.orderNote;
                    order.kitchenNote = req.kitchenNote;
                    order.deliveryNote = req.deliveryNote;
                    order.lastUpdatedAt = at;
                    order.syncStatus = "LOCAL_ONLY";
                    List<OrderItemEntity> changed = new ArrayList<>();
                    List<OrderItemEntity> rows = lines(order, items, current.items, changed, at);
                    Priced priced = price(order, rows, current.itemTaxes, now);
                    authorizeDiscounts(changed);
                    return replaceDrafts(request, order, rows, priced, outbox);
                });
    }

    /**
     * The DAO deletes the order's ACTIVE lines still NEW and inserts the given ones, so only those
     * go in; split portions are also rewritten with their taxes.
     */
    private OrderDao.ActionResult replaceDrafts(OrderRequestEntity request, OrderEntity order,
            List<OrderItemEntity> rows, Priced priced, OrderSyncOutboxEntity outbox) {
        List<OrderItemEntity> drafts = new ArrayList<>(), plain = new ArrayList<>();
        for (OrderItemEntity row : rows) {
            if (!"ACTIVE".equals(row.itemStatus) || !"NEW".equals(row.kitchenStatus)) continue;
            drafts.add(row);
            if (row.splitSourceJson == null) plain.add(row);
        }
        List<OrderItemEntity> portions = portions(rows);
        return action(dao().replaceDraftIfRevisionMatches(order.orderId, order.revision, request, drafts,
                taxesOf(priced.itemTaxes, plain), portions, taxesOf(priced.itemTaxes, portions),
                priced.orderTaxes, order, outbox));
    }

    public UpdateOutcome adjustItem(String orderId, AdjustOrderItemRequest req) {
        return mutate(orderId, req.requestId, req.expectedRevision,
                req.priceOverrideUnitPrice != null ? "ITEM_PRICE_CHANGED" : "ITEM_DISCOUNT_CHANGED",
                req.adjustedByStaffId, req.adjustedByStaffName, req.deviceId, req.clientLineId,
                (current, request, outbox, at, now) -> {
                    OrderItemEntity line = activeLine(current, req.clientLineId);
                    ItemSplit.requireEditable(line);
                    line.priceOverrideUnitPrice = price(req.priceOverrideUnitPrice, "price_override_unit_price");
                    setItemDiscount(line, req.itemDiscountType, req.itemDiscountValue, req.itemDiscountTemplateId);
                    line.adjustedByStaffId = req.adjustedByStaffId;
                    line.adjustedByStaffNameSnapshot = req.adjustedByStaffName;
                    line.adjustedAt = at;
                    current.order.lastUpdatedAt = at;
                    current.order.syncStatus = "LOCAL_ONLY";
                    Priced priced = price(current.order, current.items, current.itemTaxes, now);
                    authorizeDiscounts(Collections.singletonList(line));
                    List<OrderItemEntity> portions = portions(current.items);
                    return dao().adjustItemIfRevisionMatches(orderId, current.order.revision, request, line,
                            taxesOf(priced.itemTaxes, Collections.singletonList(line)), portions,
                            taxesOf(priced.itemTaxes, portions), priced.orderTaxes, current.order, outbox);
                });
    }

    public UpdateOutcome adjustOrderDiscount(String orderId, AdjustOrderDiscountRequest req) {
        return mutate(orderId, req.requestId, req.expectedRevision, "ORDER_DISCOUNT_CHANGED",
                req.adjustedByStaffId, req.adjustedByStaffName, req.deviceId, null,
                (current, request, outbox, at, now) -> {
                    OrderEntity order = current.order;
                    BigDecimal previous = order.orderDiscountAmount;
                    order.orderDiscountType = DiscountTemplates.normalizeType(req.orderDiscountType);
                    order.orderDiscountValue = order.orderDiscountType == null ? null : req.orderDiscountValue;
                    order.orderDiscountTemplateId =
                            order.orderDiscountType == null ? null : req.orderDiscountTemplateId;
                    order.orderDiscountNameSnapshot = order.orderDiscountTemplateId == null ? null
                            : DiscountTemplates.validate(db, order.orderDiscountTemplateId, "ORDER",
                            order.orderDiscountType, order.orderDiscountValue);
                    order.lastUpdatedAt = at;
                    Priced priced = price(order, current.items, current.itemTaxes, now);
                    if ("FIXED".equals(order.orderDiscountType)
                            && order.orderDiscountValue.compareTo(order.orderDiscountAmount) > 0) {
                        throw new OrderValidationException("Order discount exceeds the discountable amount");
                    }
                    ActionAuthorization.increasedOrderDiscount(order.orderDiscountAmount, previous, priced.discountable);
                    return dao().applyOrderDiscountIfRevisionMatches(orderId, order.revision, request,
                            order.orderDiscountType, order.orderDiscountValue, order, current.items,
                            priced.itemTaxes, priced.orderTaxes, outbox);
                });
    }

    /** Stores the entered amount of an open-price service charge and reprices the order. */
    public UpdateOutcome adjustServiceCharge(String orderId, AdjustServiceChargeRequest req) {
        return mutate(orderId, req.requestId, req.expectedRevision, "SERVICE_CHARGE_CHANGED",
                req.adjustedByStaffId, req.adjustedByStaffName, req.deviceId, null,
                (current, request, outbox, at, now) -> {
                    PosSettingsEntities.PosSettingsEntity settings = settings();
                    OrderEntity order = current.order;
                    if (!ServiceChargeCalculator.acceptsOpenPrice(settings, order.serviceTypeSnapshot)) {
                        throw new OrderValidationException("This order has no open-price service charge");
                    }
                    JsonObject snapshot = new JsonObject();
                    snapshot.addProperty("service_charge_name", settings.serviceChargeName);
                    snapshot.addProperty("entered_amount", price(req.serviceChargeAmount, "service_charge_amount"));
                    order.serviceChargeSettingsSnapshotJson = snapshot.toString();
                    order.lastUpdatedAt = at;
                    Priced priced = price(order, current.items, current.itemTaxes, now);
                    List<OrderItemEntity> portions = portions(current.items);
                    return dao().applyServiceChargeIfRevisionMatches(orderId, order.revision, request, order,
                            portions, taxesOf(priced.itemTaxes, portions), priced.orderTaxes, outbox);
                });
    }

    public UpdateOutcome changeServiceType(String orderId, ChangeServiceTypeRequest req) {
        return mutate(orderId, req.requestId, req.expectedRevision, "SERVICE_TYPE_CHANGED", req.changedByStaffId,
                req.changedByStaffName, req.deviceId, null, (current, request, outbox, at, now) -> {
                    // The order is priced for its new type, as the service-charge edit prices it.
                    OrderEntity order = current.order;
                    order.serviceTypeSnapshot = ServiceTypes.foodcourt(req.serviceType);
                    order.lastUpdatedAt = at;
                    Priced priced = price(order, current.items, current.itemTaxes, now);
                    List<OrderItemEntity> portions = portions(current.items);
                    return dao().changeServiceTypeIfRevisionMatches(orderId, order.revision, request,
                            order.serviceTypeSnapshot, order, portions, taxesOf(priced.itemTaxes, portions),
                            priced.orderTaxes, outbox);
                });
    }

    public UpdateOutcome adjustTaxExemption(String orderId, AdjustTaxExemptionRequest req) {
        if (req.taxExempt == null) throw new OrderValidationException("is_tax_exempt is required");
        boolean exempt = req.taxExempt;
        return mutate(orderId, req.requestId, req.expectedRevision,
                exempt ? "TAX_EXEMPTION_APPLIED" : "TAX_EXEMPTION_REMOVED", req.staffId, req.staffName,
                req.deviceId, null, (current, request, outbox, at, now) -> {
                    if (exempt && !on(settings().taxExemptEnable)) {
                        throw new OrderValidationException("Tax exemption is not enabled for this store");
                    }
                    current.order.taxExempt = exempt;
                    Priced priced = price(current.order, current.items, current.itemTaxes, now);
                    return dao().applyTaxExemptionIfRevisionMatches(orderId, current.order.revision, request, exempt,
                            exempt ? req.taxExemptReason : null, exempt ? req.approvedByStaffId : null,
                            exempt ? req.approvedByStaffName : null, at, current.items, priced.itemTaxes,
                            priced.orderTaxes, current.order, outbox);
                });
    }

    public UpdateOutcome hold(String orderId, OrderActionRequest req) {
        return mutate(orderId, req.requestId, req.expectedRevision, "ORDER_HELD", req.staffId, req.staffName,
                req.deviceId, null, (current, request, outbox, at, now) -> {
                    PosSettingsEntities.PosSettingsEntity settings = settings();
                    // A delay schedules the kitchen send; otherwise the setting sends at once.
                    boolean sendNow = on(settings.sendKitchenOnHold) && req.delaySendAt == null;
                    List<OrderWorkIntentEntity> intents = new ArrayList<>();
                    if (sendNow) intents.add(intent(orderId, req.requestId, "KITCHEN_PRINT", at, at));
                    if (req.delaySendAt != null) {
                        try {
                            OffsetDateTime.parse(req.delaySendAt);
                        } catch (DateTimeException e) {
                            throw new OrderValidationException("delay_send_at must be an ISO-8601 time with offset");
                        }
                        intents.add(intent(orderId, req.requestId, "KITCHEN_SEND", at, req.delaySendAt));
                    }
                    if (on(settings.printReceiptOnHold)) {
                        intents.add(intent(orderId, req.requestId, "RECEIPT_PRINT", at, at));
                    }
                    return dao().applyOrderStatusIfRevisionMatches(orderId, current.order.revision, request,
                            "OPEN", "HOLD", at, outbox, intents, sendNow);
                });
    }

    public UpdateOutcome resume(String orderId, OrderActionRequest req) {
        return mutate(orderId, req.requestId, req.expectedRevision, "ORDER_RESUMED", req.staffId, req.staffName,
                req.deviceId, null, (current, request, outbox, at, now) ->
                        dao().applyOrderStatusIfRevisionMatches(orderId, current.order.revision, request,
                                "HOLD", "OPEN", at, outbox, null, false));
    }

    public RecallPreview recallPreview(String orderId) {
        OrderWithItems order = dao().getOrder(orderId);
        if (order == null) throw new OrderNotFoundException("Order not found");
        RecallRules.Blocked blocked = RecallRules.blocked(order.order, currentAccountingDate());
        RecallPreview preview = new RecallPreview();
        preview.recallAvailable = blocked == null;
        preview.message = blocked == null ? null : blocked.message;
        preview.blockedReason = blocked == null ? null : blocked.name();
        preview.orderId = orderId;
        preview.revision = order.order.revision;
        preview.orderTotal = order.order.finalTotal;
        preview.recalledTotal = ZERO;
        for (OrderPaymentEntity payment : order.payments) {
            if (!RecallRules.tookMoney(payment)) continue;
            RecallPreview.Payment line = new RecallPreview.Payment();
            line.paymentId = payment.paymentId;
            line.paymentSequence = payment.paymentSequence;
            line.paymentMethodName = payment.paymentMethodNameSnapshot;
            line.paymentMethodType = payment.paymentMethodType;
            line.handling = RecallRules.handling(payment).name();
            line.amount = RecallRules.collected(payment);
            preview.recalledTotal = preview.recalledTotal.add(line.amount);
            preview.payments.add(line);
        }
        preview.cashToReturn = RecallRules.cashToReturn(order.payments);
        return preview;
    }

    public UpdateOutcome recall(String orderId, OrderActionRequest req) {
        return mutate(orderId, req.requestId, req.expectedRevision, "ORDER_RECALLED", req.staffId, req.staffName,
                req.deviceId, null, (current, request, outbox, at, now) -> {
                    RecallRules.Blocked blocked = RecallRules.blocked(current.order, currentAccountingDate());
                    if (blocked != null) throw new OrderValidationException(blocked.message);
                    // Recall drops the payments, so nothing stays surcharged.
                    current.order.surchargeTotal = ZERO;
                    Priced priced = price(current.order, current.items, current.itemTaxes, now);
                    OrderEventEntity event = new OrderEventEntity();
                    event.eventId = id();
                    event.orderId = orderId;
                    event.eventType = "ORDER_RECALLED";
                    event.eventAt = at;
                    event.requestId = req.requestId;
                    event.staffId = req.staffId;
                    event.staffNameSnapshot = req.staffName;
                    event.reason = req.recallReason;
                    event.summary = "Paid order recalled" + (req.staffName == null ? "" : " by " + req.staffName);
                    event.metaJson = RecallRules.paymentSummary(current.payments).toString();
                    List<OrderWorkIntentEntity> intents = RecallRules.cashToReturn(current.payments).signum() > 0
                            ? Collections.singletonList(intent(orderId, req.requestId, "CASH_DRAWER_OPEN", at, at))
                            : Collections.emptyList();
                    return dao().recallIfRevisionMatches(orderId, current.order.revision, request, current.items,
                            priced.itemTaxes, priced.orderTaxes, current.order, event, at, outbox, intents);
                });
    }

    public UpdateOutcome voidOrder(String orderId, OrderActionRequest req) {
        return terminate(orderId, req, "VOID", false, "ORDER_VOIDED");
    }

    public UpdateOutcome cancelOrder(String orderId, OrderActionRequest req) {
        return terminate(orderId, req, "CANCELLED", true, "VOID_EMPTY_ORDER");
    }

    private UpdateOutcome terminate(String orderId, OrderActionRequest req, String status,
            boolean requireNoSentItems, String operation) {
        return mutate(orderId, req.requestId, req.expectedRevision, operation, req.staffId, req.staffName,
                req.deviceId, null, (current, request, outbox, at, now) -> {
                    // A voided or cancelled order may not keep collected money (its upload is refused).
                    for (OrderPaymentEntity payment : current.payments) {
                        if ("SUCCESS".equals(payment.paymentStatus)) {
                            throw new OrderValidationException("Void the order's payments first");
                        }
                    }
                    return dao().terminateOrderIfRevisionMatches(orderId, current.order.revision, request, status,
                            requireNoSentItems, req.voidReason, req.voidByStaffId, req.voidByStaffName, at, outbox);
                });
    }

    public UpdateOutcome voidItems(String orderId, KitchenActionRequest req) {
        return mutate(orderId, req.requestId, req.expectedRevision, "ITEM_VOIDED", req.voidByStaffId,
                req.voidByStaffName, req.deviceId,
                req.clientLineIds == null ? null : String.join(",", req.clientLineIds),
                (current, request, outbox, at, now) -> {
                    if (req.clientLineIds == null || req.clientLineIds.isEmpty()) {
                        throw new OrderValidationException("client_line_ids is required");
                    }
                    List<String> ids = new ArrayList<>(req.clientLineIds);
                    ItemSplit.expandKitchenSelection(current.items, ids);
                    for (OrderItemEntity row : current.items) {
                        if (ids.contains(row.clientLineId) && "ACTIVE".equals(row.itemStatus)) row.itemStatus = "VOID";
                    }
                    Priced priced = price(current.order, current.items, current.itemTaxes, now);
                    List<OrderItemEntity> portions = portions(current.items);
                    return dao().voidItemsIfRevisionMatches(orderId, current.order.revision, request, ids,
                            req.voidReason, req.voidByStaffId, req.voidByStaffName, current.order, portions,
                            taxesOf(priced.itemTaxes, portions), priced.orderTaxes, at, outbox);
                });
    }

    public UpdateOutcome sendKitchen(String orderId, KitchenActionRequest req) {
        return kitchen(orderId, req, "SEND_KITCHEN");
    }

    public UpdateOutcome markManualKitchen(String orderId, KitchenActionRequest req) {
        return kitchen(orderId, req, "MANUAL_K");
    }

    public UpdateOutcome undoManualKitchen(String orderId, KitchenActionRequest req) {
        return kitchen(orderId, req, "UNDO_MANUAL_K");
    }

    /** No client_line_ids means every line the action applies to: NEW lines, or MANUAL_K ones to undo. */
    private UpdateOutcome kitchen(String orderId, KitchenActionRequest req, String operation) {
        boolean undo = "UNDO_MANUAL_K".equals(operation);
        boolean send = "SEND_KITCHEN".equals(operation);
        return mutate(orderId, req.requestId, req.expectedRevision, operation, req.voidByStaffId,
                req.voidByStaffName, req.deviceId, null, (current, request, outbox, at, now) -> {
                    List<String> ids = req.clientLineIds == null ? new ArrayList<>() : new ArrayList<>(req.clientLineIds);
                    if (ids.isEmpty()) {
                        for (OrderItemEntity row : current.items) {
                            if ("ACTIVE".equals(row.itemStatus) && (undo ? "MANUAL_K" : "NEW").equals(row.kitchenStatus)) {
                                ids.add(row.clientLineId);
                            }
                        }
                    }
                    if (ids.isEmpty()) throw new OrderValidationException("No items are waiting for this kitchen action");
                    ItemSplit.expandKitchenSelection(current.items, ids);
                    if (undo) {
                        return dao().undoManualKitchenIfRevisionMatches(orderId, current.order.revision, request,
                                ids, at, outbox);
                    }
                    return dao().applyKitchenIfRevisionMatches(orderId, current.order.revision, request, ids,
                            send ? "K" : "MANUAL_K", send ? at : null, at, outbox, send
                                    ? Collections.singletonList(intent(orderId, req.requestId, "KITCHEN_PRINT", at, at))
                                    : null);
                });
    }

    public UpdateOutcome completePayment(String orderId, CompletePaymentRequest req) {
        WizarPosGatewayApprovalStore approvals = new WizarPosGatewayApprovalStore(MyApp.getInstance());
        List<String> claimed = new ArrayList<>();
        UpdateOutcome outcome;
        try {
            outcome = mutate(orderId, req.requestId, req.expectedRevision, "PAYMENT_COMPLETED", req.staffId,
                    req.staffName, req.deviceId, null, (current, request, outbox, at, now) ->
                            pay(current, req, request, outbox, at, approvals, claimed));
        } catch (RuntimeException e) {
            // A terminal approval claimed for a payment that was not stored can be used again.
            for (String token : claimed) approvals.releaseUncommittedClaim(token, orderId, req.requestId);
            throw e;
        }
        WizarPosTransactionStore purchases = new WizarPosTransactionStore(MyApp.getInstance());
        for (String token : claimed) purchases.complete(orderId, token);
        return outcome;
    }

    /**
     * Applies the tenders in order against what is still owed. A card surcharge is added on top of
     * the part a tender covers; cash may round the final amount and gives change; any other
     * overpayment on the last tender becomes its tip.
     */
    private OrderDao.ActionResult pay(OrderWithItems current, CompletePaymentRequest req, OrderRequestEntity request,
            OrderSyncOutboxEntity outbox, String at, WizarPosGatewayApprovalStore approvals, List<String> claimed) {
        PosSettingsEntities.PosSettingsEntity settings = settings();
        if (on(settings.paymentConfirmation) && !Boolean.TRUE.equals(req.paymentConfirmed)) {
            throw new OrderValidationException("Confirm the payment before completing it");
        }
        for (OrderItemEntity item : current.items) {
            if ("ACTIVE".equals(item.itemStatus)) FixedModifierCharge.amount(json(item.modifierSnapshotJson));
        }
        List<CompletePaymentRequest.Payment> tenders = req.payments == null ? Collections.emptyList() : req.payments;
        List<String> tokens = new ArrayList<>();
        for (CompletePaymentRequest.Payment tender : tenders) {
            if (tender != null && !blank(tender.gatewayApprovalToken)) tokens.add(tender.gatewayApprovalToken.trim());
        }
        OrderEntity order = current.order;
        WizarPosTransactionAttempt pending = new WizarPosTransactionStore(MyApp.getInstance()).pendingForOrder(order.orderId);
        String pendingState = pending == null ? null : pending.getState();
        String pendingToken = pending == null ? null : pending.getApprovalToken();
        if (!TerminalPurchaseSafety.mayRecord(pendingState, pendingToken, tokens)) {
            throw new IllegalStateException("Check the terminal payment before recording this payment");
        }
        BigDecimal surcharge = orZero(order.surchargeTotal), tips = orZero(order.tipTotal);
        BigDecimal change = orZero(order.changeTotal), collected = orZero(order.amountCollected), rounding = ZERO;
        BigDecimal due = orZero(order.finalTotal).add(surcharge).subtract(collected).add(tips);
        int sequence = 0;
        for (OrderPaymentEntity payment : current.payments) sequence = Math.max(sequence, payment.paymentSequence);
        PaymentMethodCatalog methods = new PaymentMethodCatalog(db.syncDataDao());
        List<OrderPaymentEntity> payments = new ArrayList<>();
        boolean cash = false;
        for (int i = 0; i < tenders.size(); i++) {
            CompletePaymentRequest.Payment tender = tenders.get(i);
            String path = "payments[" + i + "]";
            if (tender == null || tender.tenderedAmount == null || tender.tenderedAmount.signum() <= 0
                    || tender.tenderedAmount.stripTrailingZeros().scale() > 2) {
                throw new OrderValidationException(path + ".tendered_amount must be positive with at most two decimals");
            }
            if (due.signum() <= 0) throw new OrderValidationException(path + " is not needed; the order is covered");
            PaymentMethodCatalog.Method method = methods.requireSupported(tender.paymentMethodId, path);
            OrderPaymentEntity payment = new OrderPaymentEntity();
            payment.tenderedAmount = tender.tenderedAmount.setScale(2);
            payment.tipAmount = ZERO;
            payment.tipSource = "NONE";
            payment.changeAmount = ZERO;
            payment.transactionRef = tender.transactionRef;
            JsonElement meta = tender.meta == null ? null : gson.toJsonTree(tender.meta);
            if (method.gateway) {
                String token = blank(tender.gatewayApprovalToken) ? null : tender.gatewayApprovalToken.trim();
                WizarPosGatewayApprovalStore.Approval approval;
                try {
                    approval = approvals.claim(token, request.requestId, order.orderId,
                            payment.tenderedAmount.movePointRight(2).longValueExact(), method.id,
                            method.paymentType, method.surchargeRate);
                } catch (IllegalArgumentException | IllegalStateException e) {
                    throw new OrderValidationException(e.getMessage());
                }
                claimed.add(token);
                payment.transactionRef = approval.transactionReference;
                payment.tipAmount = BigDecimal.valueOf(approval.tipAmountMinor, 2);
                if (payment.tipAmount.signum() > 0) payment.tipSource = "TERMINAL";
                JsonObject merged = meta != null && meta.isJsonObject() ? meta.getAsJsonObject() : new JsonObject();
                if (!blank(approval.safeMetaJson)) {
                    for (Map.Entry<String, JsonElement> entry
                            : JsonParser.parseString(approval.safeMetaJson).getAsJsonObject().entrySet()) {
                        merged.add(entry.getKey(), entry.getValue());
                    }
                }
                meta = merged;
            }
            BigDecimal counted = payment.tenderedAmount.subtract(payment.tipAmount);
            BigDecimal owed = due;
            // Cash that settles the order pays the amount rounded to 0.05.
            if (method.isCash() && on(settings.roundCashAmount) && counted.compareTo(roundCash(due)) >= 0) {
                rounding = roundCash(due).subtract(due);
                owed = due.add(rounding);
            }
            BigDecimal rate = method.surchargeRate;
            BigDecimal base = (rate.signum() > 0 ? PaymentSurcharge.affordableBase(counted, rate) : counted).min(owed);
            payment.surchargeAmount = money(base.multiply(rate).divide(HUNDRED));
            BigDecimal over = counted.subtract(base).subtract(payment.surchargeAmount);
            if (over.signum() > 0) {
                if (i != tenders.size() - 1) throw new OrderValidationException(path + " exceeds the amount due");
                if (method.isCash()) {
                    if (method.noChange) throw new OrderValidationException(path + " cannot give change");
                    payment.changeAmount = over;
                } else {
                    int percent = settings.overPaymentWarningPercent == null ? 0 : settings.overPaymentWarningPercent;
                    BigDecimal warned = TerminalPurchaseSafety.warningTender(payment.tenderedAmount,
                            tender.gatewayApprovalToken, pendingState, pendingToken,
                            pending == null ? null : pending.getApprovedAmountMinor(),
                            pending == null ? 0L : pending.getTipAmountMinor());
                    if (percent > 0 && !Boolean.TRUE.equals(req.overpaymentWarningAcknowledged)
                            && warned.subtract(payment.surchargeAmount).multiply(HUNDRED)
                            .compareTo(owed.multiply(BigDecimal.valueOf(100L + percent))) > 0) {
                        throw new OrderValidationException("Acknowledge the overpayment warning to keep the excess as a tip");
                    }
                    payment.tipAmount = payment.tipAmount.add(over);
                    payment.tipSource = "OVERPAYMENT";
                }
            }
            due = owed.subtract(base);
            payment.appliedAmount = base;
            if (payment.surchargeAmount.signum() > 0) {
                payment.surchargeRateSnapshot = rate;
                payment.surchargeBaseAmountSnapshot = base;
                payment.surchargeNameSnapshot = "Card Surcharge";
            }
            payment.paymentId = id();
            payment.orderId = order.orderId;
            payment.paymentSequence = ++sequence;
            payment.paymentMethodId = method.id;
            payment.paymentMethodCode = method.code;
            payment.paymentMethodNameSnapshot = method.name;
            payment.paymentMethodType = method.paymentType;
            payment.revenue = method.revenue;
            payment.createdByStaffId = req.staffId;
            payment.createdByStaffNameSnapshot = req.staffName;
            payment.metaJson = meta == null ? null : meta.toString();
            payment.cashDrawerId = tender.cashDrawerId;
            payment.shiftId = tender.shiftId;
            payment.paymentStatus = "SUCCESS";
            payment.paidAt = at;
            payments.add(payment);
            surcharge = surcharge.add(payment.surchargeAmount);
            tips = tips.add(payment.tipAmount);
            change = change.add(payment.changeAmount);
            collected = collected.add(payment.tenderedAmount).subtract(payment.changeAmount);
            cash |= method.isCash();
        }
        if (due.signum() > 0 && payments.isEmpty()) throw new OrderValidationException("payments is required");
        boolean paid = due.signum() == 0;
        List<OrderWorkIntentEntity> intents = new ArrayList<>();
        if (paid) intents.add(intent(order.orderId, request.requestId, "RECEIPT_PRINT", at, at));
        if (cash || paid && on(settings.alwaysOpenCashDrawer)) {
            intents.add(intent(order.orderId, request.requestId, "CASH_DRAWER_OPEN", at, at));
        }
        return dao().completePaymentIfRevisionMatches(order.orderId, order.revision, request, payments, paid,
                collected, rounding, surcharge, tips, change, at, req.staffId, req.staffName, outbox, intents);
    }

    public UpdateOutcome voidCashPayment(String orderId, VoidCashPaymentRequest req) {
        return mutate(orderId, req.requestId, req.expectedRevision, "PAYMENT_VOIDED", req.staffId, req.staffName,
                req.deviceId, null, (current, request, outbox, at, now) ->
                        dao().voidCashPayment(orderId, current.order.revision, req.paymentId, req.staffId,
                                req.staffName, at, request, outbox));
    }

    /** Voids a card payment whose approved terminal reversal is attemptId. */
    public UpdateOutcome voidCardPayment(String orderId, VoidCashPaymentRequest req, String attemptId) {
        WizarPosReversalStore reversals = new WizarPosReversalStore(MyApp.getInstance());
        UpdateOutcome outcome = mutate(orderId, req.requestId, req.expectedRevision, "CARD_PAYMENT_VOIDED",
                req.staffId, req.staffName, req.deviceId, null, (current, request, outbox, at, now) -> {
                    WizarPosReversalAttempt reversal = reversals.pending(orderId);
                    String type = reversal == null ? null : "Credit".equals(reversal.getScheme()) ? "CREDIT_CARD"
                            : "Debit".equals(reversal.getScheme()) ? "DEBIT_CARD" : null;
                    if (type == null || !reversal.getId().equals(attemptId) || !"APPROVED".equals(reversal.getState())
                            || !reversal.getPaymentId().equals(req.paymentId) || reversal.getRefundSessionId() != null) {
                        throw new OrderValidationException("An approved terminal reversal of this payment is required");
                    }
                    return dao().voidPayment(orderId, current.order.revision, req.paymentId, req.staffId,
                            req.staffName, at, request, outbox, type, reversal.getOriginalReference());
                });
        if (outcome.applied) reversals.clear(attemptId, Collections.singleton("APPROVED"));
        return outcome;
    }

    public UpdateOutcome requestPrint(String orderId, PrintOrderRequest req) {
        String kind = req.printKind == null ? "" : req.printKind.trim().toUpperCase(Locale.US);
        String workType;
        switch (kind) {
            case "RECEIPT": workType = "RECEIPT_PRINT"; break;
            case "REPRINT": workType = "RECEIPT_REPRINT"; break;
            case "RESEND": workType = "KITCHEN_RESEND_PRINT"; break;
            case "LABEL": workType = "LABEL_PRINT"; break;
            case "SUMMARY": workType = "SUMMARY_PRINT"; break;
            default: throw new OrderValidationException("print_kind must be RECEIPT, REPRINT, RESEND, LABEL or SUMMARY");
        }
        return mutate(orderId, req.requestId, req.expectedRevision,
                "SUMMARY".equals(kind) ? "PRINT_SUMMARY" : "PRINT_" + kind, req.staffId, req.staffName,
                req.deviceId, null, (current, request, outbox, at, now) -> {
                    // Outside the food-court layouts a later receipt print is the receipt print, and summaries are none.
                    boolean foodcourt = "FOODCOURT".equalsIgnoreCase(current.order.businessTypeSnapshot.replace("_", ""));
                    if (!foodcourt && "SUMMARY".equals(kind)) {
                        throw new OrderValidationException("Summaries are printed for food-court orders only");
                    }
                    return dao().requestPrint(orderId, current.order.revision, request,
                            foodcourt || !"REPRINT".equals(kind) ? workType : "RECEIPT_PRINT",
                            "RESEND".equals(kind) ? req.clientLineIds : null);
                });
    }

    /** Plans the bills; a preview is returned unsaved, otherwise all bills are stored at once. */
    public List<OrderSnapshot> splitOrder(String orderId, SplitOrderRequest req, boolean dryRun) {
        if (req.expectedRevision == null) throw new OrderValidationException("expected_revision is required");
        if (!dryRun && blank(req.requestId)) throw new OrderValidationException("request_id is required");
        Date now = new Date();
        String at = timestamp(now);
        OrderWithItems[] before = new OrderWithItems[1];
        List<OrderWithItems> bills = db.runInTransaction(() -> {
            OrderWithItems current = dao().getOrder(orderId);
            if (current == null) throw new OrderNotFoundException("Order not found");
            // commitOrderSplit has no replay of its own; the request keeps the bill ids.
            OrderRequestEntity prior = dryRun ? null : dao().getRequest(req.requestId);
            if (prior != null) {
                if (!orderId.equals(prior.orderId) || !"ORDER_SPLIT".equals(prior.operation)) {
                    throw new IllegalStateException("request_id has already been used");
                }
                List<OrderWithItems> replay = new ArrayList<>();
                for (String id : gson.fromJson(prior.resultOrderIdsJson, String[].class)) replay.add(dao().getOrder(id));
                return replay;
            }
            if (current.order.revision != req.expectedRevision) {
                throw new OrderRevisionConflictException("Order changed; reload it and try again", toSnapshot(current));
            }
            List<OrderWithItems> plan = OrderSplitPlanner.plan(current, req, at);
            if (dryRun) return plan;
            before[0] = current;
            PosSettingsEntities.PosSettingsEntity settings = settings();
            return dao().commitOrderSplit(orderId, current.order.revision,
                    request(req.requestId, "ORDER_SPLIT", orderId, req.staffName, at), plan,
                    settings.ticketNumberRangeStart == null ? 1 : settings.ticketNumberRangeStart,
                    settings.ticketNumberRangeEnd == null ? 9999 : settings.ticketNumberRangeEnd);
        });
        if (before[0] != null) {
            committed("ORDER_SPLIT", before[0], bills.get(0), req.staffId, req.staffName, req.deviceId, null, now);
        }
        return snapshots(bills);
    }

    /** Splits one line into portions, or puts a split line back together (undo); preview saves nothing. */
    public OrderSnapshot splitItem(String orderId, SplitOrderItemRequest req, boolean undo, boolean preview) {
        if (preview) {
            OrderWithItems current = dao().getOrder(orderId);
            if (current == null) throw new OrderNotFoundException("Order not found");
            splitLine(current, req, undo, new ArrayList<>(), new ArrayList<>());
            return toSnapshot(current);
        }
        return mutate(orderId, req.requestId, req.expectedRevision, undo ? "ITEM_SPLIT_UNDONE" : "ITEM_SPLIT",
                req.staffId, req.staffName, req.deviceId, req.clientLineId, (current, request, outbox, at, now) -> {
                    List<OrderItemEntity> added = new ArrayList<>();
                    List<OrderItemTaxEntity> addedTaxes = new ArrayList<>();
                    List<String> removed = splitLine(current, req, undo, added, addedTaxes);
                    return dao().splitItems(orderId, current.order.revision, request, removed, added, addedTaxes, outbox);
                }).order;
    }

    /** Replaces the line, or all portions of its split, in order; returns the client line ids taken out. */
    private List<String> splitLine(OrderWithItems order, SplitOrderItemRequest req, boolean undo,
            List<OrderItemEntity> added, List<OrderItemTaxEntity> addedTaxes) {
        OrderItemEntity line = activeLine(order, req.clientLineId);
        List<String> removed = new ArrayList<>();
        if (undo) {
            ItemSplit.Source source = ItemSplit.source(line);
            if (source == null) throw new OrderValidationException("This item is not split");
            for (OrderItemEntity row : order.items) {
                ItemSplit.Source other = ItemSplit.source(row);
                if ("ACTIVE".equals(row.itemStatus) && other != null
                        && other.item.orderItemId.equals(source.item.orderItemId)) {
                    removed.add(row.clientLineId);
                }
            }
            added.add(source.item);
            addedTaxes.addAll(source.taxes);
        } else {
            if (req.portions == null) throw new OrderValidationException("portions is required");
            List<OrderItemTaxEntity> taxes = taxesOf(order.itemTaxes, Collections.singletonList(line));
            added.addAll(ItemSplit.split(line, taxes, req.portions));
            addedTaxes.addAll(ItemSplit.taxes(taxes, added));
            removed.add(line.clientLineId);
        }
        List<OrderItemEntity> rows = new ArrayList<>();
        List<String> removedIds = new ArrayList<>();
        for (OrderItemEntity row : order.items) {
            if (!removed.contains(row.clientLineId)) {
                rows.add(row);
                continue;
            }
            if (removedIds.isEmpty()) rows.addAll(added);
            removedIds.add(row.orderItemId);
        }
        List<OrderItemTaxEntity> taxes = new ArrayList<>(list(order.itemTaxes));
        taxes.removeIf(tax -> removedIds.contains(tax.orderItemId));
        taxes.addAll(addedTaxes);
        order.items = rows;
        order.itemTaxes = taxes;
        return removed;
    }

    /**
     * The shared mutation skeleton: existence, request replay, expected revision, the change in one
     * transaction, then the conflict snapshot, or the audit entry and coordinator kicks.
     */
    private UpdateOutcome mutate(String orderId, String requestId, Long expectedRevision, String operation,
            String staffId, String staffName, String deviceId, String lineIds, Change change) {
        if (blank(requestId)) throw new OrderValidationException("request_id is required");
        if (expectedRevision == null) throw new OrderValidationException("expected_revision is required");
        Date now = new Date();
        String at = timestamp(now);
        OrderWithItems[] before = new OrderWithItems[1];
        OrderDao.ActionResult result = db.runInTransaction(() -> {
            OrderWithItems current = dao().getOrder(orderId);
            if (current == null) throw new OrderNotFoundException("Order not found");
            OrderRequestEntity prior = dao().getRequest(requestId);
            if (prior != null) {
                if (!orderId.equals(prior.orderId) || !operation.equals(prior.operation)) {
                    throw new IllegalStateException("request_id has already been used");
                }
                return new OrderDao.ActionResult(current, false, false);
            }
            if (current.order.revision != expectedRevision) return new OrderDao.ActionResult(current, false, true);
            before[0] = current;
            return change.apply(ItemSplit.copy(current, OrderWithItems.class),
                    request(requestId, operation, orderId, staffName, at), outbox(orderId, at), at, now);
        });
        if (result.revisionConflict) {
            throw new OrderRevisionConflictException("Order changed; reload it and try again", toSnapshot(result.order));
        }
        if (result.applied) committed(operation, before[0], result.order, staffId, staffName, deviceId, lineIds, now);
        return new UpdateOutcome(toSnapshot(result.order), result.applied);
    }

    private void committed(String event, OrderWithItems before, OrderWithItems after, String staffId,
            String staffName, String deviceId, String lineIds, Date now) {
        try {
            AuditLogService audit = new AuditLogService(db, gson);
            audit.append(event, "SUCCEEDED", after.order.orderId, lineIds == null ? "ORDER" : "ORDER_ITEM",
                    lineIds == null ? after.order.orderId : lineIds, staffId, staffName, deviceId,
                    audit.snapshot(before), audit.snapshot(after), now);
        } catch (RuntimeException ignored) {
            // Auditing is best-effort and never undoes a committed change.
        }
        OrderWorkIntentCoordinator.kick();
        OrderSyncCoordinator.kick();
    }

    /**
     * Builds the order rows from request lines. A line with its stored pricing keeps its stored row
     * (a sent line may not change at all); other lines are checked against the catalog and
     * settings. Unsent rows the request leaves out are dropped; inactive rows are kept.
     */
    private List<OrderItemEntity> lines(OrderEntity order, List<CreateOrderRequest.Item> items,
            List<OrderItemEntity> stored, List<OrderItemEntity> changed, String at) {
        PosSettingsEntities.PosSettingsEntity settings = settings();
        OrderCatalogPricing pricing = new OrderCatalogPricing(db.catalogDao());
        SoldOutService soldOut = new SoldOutService(db);
        boolean soldOutControl = soldOut.isEnabled();
        WeightEntryPolicy.DuplicateTracker tracker = new WeightEntryPolicy.DuplicateTracker();
        Map<String, OrderItemEntity> previous = new HashMap<>();
        for (OrderItemEntity row : stored) if ("ACTIVE".equals(row.itemStatus)) previous.put(row.clientLineId, row);
        Map<String, OrderItemEntity> lines = new LinkedHashMap<>();
        for (int i = 0; i < items.size(); i++) {
            CreateOrderRequest.Item item = items.get(i);
            String path = "items[" + i + "]";
            if (item == null || blank(item.clientLineId)) throw new OrderValidationException(path + ".client_line_id is required");
            if (lines.containsKey(item.clientLineId)) throw new OrderValidationException(path + ".client_line_id is repeated");
            OrderItemEntity old = previous.remove(item.clientLineId);
            boolean sent = old != null && sent(old);
            OrderItemEntity row;
            if (old != null && DraftItemSnapshot.samePricing(item, old)) {
                if (sent && !DraftItemSnapshot.unchanged(item, old)) {
                    throw new OrderValidationException(path + " was sent to the kitchen and cannot be changed");
                }
                row = ItemSplit.copy(old, OrderItemEntity.class);
                row.itemNote = item.itemNote;
                row.itemToGo = item.itemToGo;
                tracker.previousKey = WeightEntryPolicy.duplicateKey(row.weighted, row.productId, row.menuProductLinkId, item);
            } else {
                if (sent) throw new OrderValidationException(path + " was sent to the kitchen and cannot be changed");
                if (old != null) ItemSplit.requireEditable(old);
                row = newLine(order, item, path, old, lines, pricing, settings, tracker, soldOutControl ? soldOut : null, at);
                changed.add(row);
            }
            lines.put(row.clientLineId, row);
        }
        for (OrderItemEntity old : previous.values()) {
            if (sent(old)) throw new OrderValidationException("Void items sent to the kitchen instead of removing them");
        }
        List<OrderItemEntity> rows = new ArrayList<>(lines.values());
        for (OrderItemEntity row : stored) if (!"ACTIVE".equals(row.itemStatus)) rows.add(row);
        return rows;
    }

    private OrderItemEntity newLine(OrderEntity order, CreateOrderRequest.Item item, String path, OrderItemEntity old,
            Map<String, OrderItemEntity> lines, OrderCatalogPricing pricing,
            PosSettingsEntities.PosSettingsEntity settings, WeightEntryPolicy.DuplicateTracker tracker,
            SoldOutService soldOut, String at) {
        if (item.comboParentClientLineId != null) {
            OrderItemEntity parent = lines.get(item.comboParentClientLineId);
            ProductEntities.ProductEntity product = parent == null ? null
                    : db.catalogDao().getProduct(catalogId(parent.productId, "product_id"));
            if (product == null || !on(product.isCombo)) {
                throw new OrderValidationException(path + ".combo_parent_client_line_id must name an earlier combo line");
            }
            item.validatedCombo = ComboRules.select(product.combosJson, item);
        }
        ModifierEntities.ModifierItemEntity option = null;
        if (item.modifierOrigin != null) {
            // A modifier line is a product linked from an option of its host line's modifier group.
            OrderItemEntity host = lines.get(text(item.modifierOrigin, "host_client_line_id"));
            option = db.catalogDao().getModifierItem(catalogId(text(item.modifierOrigin, "modifier_item_id"),
                    path + ".modifier_origin.modifier_item_id"));
            ModifierEntities.ModifierGroupEntity group =
                    option == null || option.groupId == null ? null : db.catalogDao().getModifierGroup(option.groupId);
            if (host == null || host.categoryId == null || group == null || !on(option.status) || !on(group.status)
                    || option.productId == null || !option.productId.toString().equals(item.productId)
                    || db.catalogDao().allowedModifierGroupCount(catalogId(host.productId, "product_id"),
                    host.categoryId, group.id) == 0) {
                throw new OrderValidationException(path + ".modifier_origin does not match an option of its host line");
            }
            item.validatedModifierLinePrice = money(option.price == null ? BigDecimal.ZERO : option.price);
            item.modifierLineMenuLinkId = host.menuProductLinkId;
        }
        OrderCatalogPricing.ResolvedItem resolved = pricing.resolve(item);
        WeightEntryPolicy.Result weight = WeightEntryPolicy.validate(resolved.weighted, item, settings, path,
                old != null && WeightEntryPolicy.DELAYED.equals(old.weightEntryMode));
        WeightEntryPolicy.validateCatalogUnit(resolved.weighted, item, resolved.weightUnit, path);
        WeightEntryPolicy.validateDuplicate(resolved.weighted, resolved.productId, resolved.menuProductLinkId,
                item, settings, tracker, path);
        if (!resolved.weighted && (weight.quantity == null || weight.quantity.signum() <= 0)) {
            throw new OrderValidationException(path + ".quantity must be greater than zero");
        }
        if (soldOut != null) {
            boolean soldOutLine = soldOut.isProductSoldOut(catalogId(resolved.productId, "product_id"))
                    || option != null && soldOut.isModifierItemSoldOut(option.id);
            for (JsonElement modifier : resolved.modifierSnapshot.getAsJsonArray()) {
                soldOutLine |= soldOut.isModifierItemSoldOut(modifier.getAsJsonObject().get("optionId").getAsLong());
            }
            if (soldOutLine) throw new OrderValidationException(resolved.productName1 + " is sold out");
        }
        OrderItemEntity row = new OrderItemEntity();
        row.orderItemId = old == null ? id() : old.orderItemId;
        row.orderId = order.orderId;
        row.clientLineId = item.clientLineId;
        row.productId = resolved.productId;
        row.variantId = resolved.variantId;
        row.menuProductLinkId = resolved.menuProductLinkId;
        row.productTypeSnapshot = resolved.productType;
        row.productPluSnapshot = resolved.productPlu;
        row.productName1Snapshot = resolved.productName1;
        row.productName2Snapshot = resolved.productName2;
        row.variantName1Snapshot = resolved.variantName1;
        row.variantName2Snapshot = resolved.variantName2;
        row.categoryId = resolved.categoryId;
        row.categoryName1Snapshot = resolved.categoryName1;
        row.categoryName2Snapshot = resolved.categoryName2;
        row.categoryPathSnapshot = resolved.categoryPath;
        row.revenueSnapshot = resolved.revenue;
        row.discountableSnapshot = resolved.discountable;
        row.weighted = resolved.weighted;
        row.weightUnit = weight.unit;
        row.weightEntryMode = weight.mode;
        row.quantity = weight.quantity;
        row.unitPriceSnapshot = resolved.unitPrice;
        row.taxClassCodeSnapshot = resolved.taxClassCode;
        row.printerIdsSnapshotJson = resolved.printerIds.toString();
        row.modifierSnapshotJson = resolved.modifierSnapshot.toString();
        row.modifierOriginJson = item.modifierOrigin == null ? null : item.modifierOrigin.toString();
        // The upload needs an attribute on every line.
        row.attributeSnapshot = blank(item.attribute) ? "NONE" : item.attribute.trim();
        row.priceOverrideUnitPrice = price(item.priceOverrideUnitPrice, path + ".price_override_unit_price");
        setItemDiscount(row, item.itemDiscountType, item.itemDiscountValue, item.itemDiscountTemplateId);
        if (row.priceOverrideUnitPrice != null || row.itemDiscountType != null) {
            row.adjustedByStaffId = item.adjustedByStaffId;
            row.adjustedByStaffNameSnapshot = item.adjustedByStaffName;
            row.adjustedAt = at;
        }
        row.comboGroupId = item.comboGroupId;
        row.comboChoiceId = item.comboChoiceId;
        row.comboParentClientLineId = item.comboParentClientLineId;
        // Combo parents and children both need a combo snapshot for the upload.
        row.comboSnapshotJson = item.validatedCombo != null ? item.validatedCombo.toString()
                : "COMBO".equals(resolved.productType) ? "{}" : null;
        row.itemNote = item.itemNote;
        row.itemToGo = item.itemToGo;
        row.seatNo = item.seatNo;
        row.itemStatus = "ACTIVE";
        row.kitchenStatus = "NEW";
        if (order.menuId == null) {
            order.menuId = resolved.menuId;
            order.menuNameSnapshot = resolved.menuName;
            order.priceGroupSnapshot = resolved.priceGroup;
        }
        return row;
    }

    private void setItemDiscount(OrderItemEntity row, String type, BigDecimal value, Long templateId) {
        row.itemDiscountType = DiscountTemplates.normalizeType(type);
        row.itemDiscountValue = row.itemDiscountType == null ? null : value;
        row.itemDiscountTemplateId = row.itemDiscountType == null ? null : templateId;
        row.itemDiscountNameSnapshot = row.itemDiscountTemplateId == null ? null
                : DiscountTemplates.validate(db, row.itemDiscountTemplateId, "ITEM", row.itemDiscountType,
                row.itemDiscountValue);
    }

    /** Checks each changed discounted line against the discount limits of the permission it used. */
    private static void authorizeDiscounts(List<OrderItemEntity> rows) {
        for (OrderItemEntity row : rows) {
            if (row.itemDiscountType == null) continue;
            ActionAuthorization.discount(row.itemDiscountTemplateId == null ? "pos.price.item_open" : "pos.price.item",
                    row.itemDiscountAmount, gross(row));
        }
    }

    /**
     * Prices every ACTIVE line from its stored unit price, override and item discount, spreads the
     * order discount over discountable lines, taxes each line (none when tax exempt), adds the
     * service charge and writes the totals onto order. Split portions are priced as their source
     * line and re-shared; inactive lines keep their stored amounts and taxes.
     */
    private Priced price(OrderEntity order, List<OrderItemEntity> rows, List<OrderItemTaxEntity> storedTaxes, Date now) {
        PosSettingsEntities.PosSettingsEntity settings = settings();
        ItemSplit.PricingGroups groups = new ItemSplit.PricingGroups(rows);
        Priced priced = new Priced();
        List<OrderItemEntity> active = new ArrayList<>();
        List<BigDecimal> gross = new ArrayList<>(), net = new ArrayList<>(), weights = new ArrayList<>();
        for (OrderItemEntity item : groups.originals) {
            if (!"ACTIVE".equals(item.itemStatus)) continue;
            BigDecimal lineGross = gross(item);
            if (item.itemDiscountType != null && !item.discountableSnapshot) {
                throw new OrderValidationException(item.productName1Snapshot + " cannot be discounted");
            }
            item.itemDiscountAmount = discount(item.itemDiscountType, item.itemDiscountValue, lineGross, "Item");
            if (item.itemDiscountAmount.compareTo(lineGross) > 0) {
                throw new OrderValidationException("Item discount exceeds the amount of " + item.productName1Snapshot);
            }
            BigDecimal lineNet = lineGross.subtract(item.itemDiscountAmount);
            active.add(item);
            gross.add(lineGross);
            net.add(lineNet);
            weights.add(item.discountableSnapshot ? lineNet : BigDecimal.ZERO);
            priced.discountable = priced.discountable.add(weights.get(weights.size() - 1));
        }
        // The order discount never takes more than the discountable lines hold.
        BigDecimal orderDiscount = discount(order.orderDiscountType, order.orderDiscountValue, priced.discountable, "Order")
                .min(priced.discountable);
        List<BigDecimal> shares = orderDiscount.signum() == 0 ? null : OrderSplitPlanner.allocate(orderDiscount, weights, 2);
        OrderTaxCalculator calculator = new OrderTaxCalculator(db.syncDataDao());
        List<OrderItemTaxEntity> sourceTaxes = new ArrayList<>();
        for (int i = 0; i < active.size(); i++) {
            OrderItemEntity item = active.get(i);
            OrderCatalogPricing.ResolvedItem taxClass = new OrderCatalogPricing.ResolvedItem();
            taxClass.taxClassCode = order.taxExempt ? null : item.taxClassCodeSnapshot;
            OrderTaxCalculator.Result tax = calculator.calculate(taxClass, gross.get(i),
                    shares == null ? net.get(i) : net.get(i).subtract(shares.get(i)), item.quantity, settings, now);
            item.itemSubtotal = tax.itemSubtotal;
            item.itemTotal = tax.itemTotal;
            item.itemTaxTotal = tax.taxTotal;
            for (OrderTaxCalculator.Component component : tax.components) {
                OrderItemTaxEntity row = new OrderItemTaxEntity();
                row.orderItemTaxId = id();
                row.orderId = order.orderId;
                row.orderItemId = item.orderItemId;
                row.taxClassCode = component.taxClassCode;
                row.taxCode = component.code;
                row.taxNameSnapshot = component.name;
                row.taxTypeSnapshot = component.type;
                row.rateSnapshot = component.rate;
                row.rateTypeSnapshot = component.rateType;
                row.taxableAmount = component.taxableAmount;
                row.taxAmount = component.taxAmount;
                sourceTaxes.add(row);
            }
        }
        priced.itemTaxes.addAll(groups.distribute(sourceTaxes));
        Set<String> activeIds = new HashSet<>(), inactiveIds = new HashSet<>();
        BigDecimal itemsSubtotal = ZERO, itemsTotal = ZERO, itemTax = ZERO;
        for (OrderItemEntity row : rows) {
            if (!"ACTIVE".equals(row.itemStatus)) {
                inactiveIds.add(row.orderItemId);
                continue;
            }
            activeIds.add(row.orderItemId);
            itemsSubtotal = itemsSubtotal.add(row.itemSubtotal);
            itemsTotal = itemsTotal.add(row.itemTotal);
        }
        Map<String, OrderTaxEntity> orderTaxes = new LinkedHashMap<>();
        for (OrderItemTaxEntity tax : priced.itemTaxes) {
            if (!activeIds.contains(tax.orderItemId)) continue;
            addTax(orderTaxes, order.orderId, tax);
            itemTax = itemTax.add(tax.taxAmount);
        }
        ServiceChargeCalculator.Result charge = ServiceChargeCalculator.calculate(settings, order.serviceTypeSnapshot,
                itemsSubtotal, itemsSubtotal.subtract(itemsTotal), itemTax, itemsTotal.add(itemTax),
                enteredServiceCharge(order));
        if (charge.serviceTax.signum() != 0) {
            // The service charge is taxed at the items' overall rate, kept as its own tax row.
            OrderItemTaxEntity serviceTax = new OrderItemTaxEntity();
            serviceTax.taxClassCode = "SERVICE_CHARGE";
            serviceTax.taxCode = "SERVICE_CHARGE";
            serviceTax.taxNameSnapshot = "Service Charge Tax";
            serviceTax.rateTypeSnapshot = "PERCENT";
            serviceTax.rateSnapshot = itemTax.multiply(HUNDRED).divide(itemsTotal, 4, RoundingMode.HALF_UP);
            serviceTax.taxableAmount = charge.serviceCharge;
            serviceTax.taxAmount = charge.serviceTax;
            addTax(orderTaxes, order.orderId, serviceTax);
        }
        priced.orderTaxes.addAll(orderTaxes.values());
        for (OrderItemTaxEntity tax : storedTaxes) if (inactiveIds.contains(tax.orderItemId)) priced.itemTaxes.add(tax);
        order.itemsSubtotal = itemsSubtotal;
        order.discountTotal = itemsSubtotal.subtract(itemsTotal);
        order.orderDiscountAmount = orderDiscount;
        order.taxTotal = itemTax.add(charge.serviceTax);
        order.serviceChargeTotal = charge.serviceCharge;
        order.finalTotal = itemsTotal.add(order.taxTotal).add(order.serviceChargeTotal);
        order.amountDue = order.finalTotal.add(orZero(order.surchargeTotal));
        return priced;
    }

    /** A PERCENT (up to 100) of base or a FIXED amount; zero without a type. */
    private static BigDecimal discount(String type, BigDecimal value, BigDecimal base, String what) {
        if (type == null) return ZERO;
        if (value == null || value.signum() < 0) throw new OrderValidationException(what + " discount value is required");
        if ("PERCENT".equals(type) && value.compareTo(HUNDRED) <= 0) return money(base.multiply(value).divide(HUNDRED));
        if ("FIXED".equals(type)) return money(value);
        throw new OrderValidationException(what + " discount must be PERCENT up to 100 or FIXED");
    }

    private static void addTax(Map<String, OrderTaxEntity> totals, String orderId, OrderItemTaxEntity tax) {
        String code = tax.taxCode == null ? "TAX" : tax.taxCode;
        String key = tax.taxClassCode + "|" + code + "|" + orZero(tax.rateSnapshot).stripTrailingZeros().toPlainString();
        OrderTaxEntity total = totals.get(key);
        if (total == null) {
            total = new OrderTaxEntity();
            total.orderTaxId = id();
            total.orderId = orderId;
            total.taxClassCode = tax.taxClassCode;
            total.taxCode = code;
            total.taxNameSnapshot = tax.taxNameSnapshot;
            total.taxTypeSnapshot = tax.taxTypeSnapshot;
            total.rateSnapshot = tax.rateSnapshot;
            total.rateTypeSnapshot = tax.rateTypeSnapshot;
            total.taxableAmount = ZERO;
            total.taxAmount = ZERO;
            totals.put(key, total);
        }
        total.taxableAmount = total.taxableAmount.add(orZero(tax.taxableAmount));
        total.taxAmount = total.taxAmount.add(orZero(tax.taxAmount));
    }

    /** The line amount before discounts: the override total when overridden, else the base total. */
    private static BigDecimal gross(OrderItemEntity item) {
        BigDecimal override = OrderSplitPlanner.overrideGross(item);
        return override != null ? override : OrderSplitPlanner.baseGross(item);
    }

    private OrderSnapshot toSnapshot(OrderWithItems source) {
        if (source == null || source.order == null) return null;
        OrderEntity order = source.order;
        OrderSnapshot snapshot = SNAKE.fromJson(SNAKE.toJsonTree(order), OrderSnapshot.class);
        snapshot.orderDiscountNameSnapshot = order.orderDiscountNameSnapshot;
        snapshot.taxExempt = order.taxExempt;
        snapshot.offlineCreated = order.offlineCreated;
        snapshot.sourceDataVersions = json(order.sourceDataVersionsJson);
        snapshot.serviceChargeEnteredAmount = enteredServiceCharge(order);
        snapshot.pickupStatus = PickupBoard.status(source);
        for (OrderItemEntity row : list(source.items)) {
            OrderSnapshot.Item item = SNAKE.fromJson(SNAKE.toJsonTree(row), OrderSnapshot.Item.class);
            item.itemDiscountNameSnapshot = row.itemDiscountNameSnapshot;
            item.revenueSnapshot = row.revenueSnapshot;
            item.weighted = row.weighted;
            item.printerIdSnapshot = json(row.printerIdsSnapshotJson);
            item.modifierSnapshot = json(row.modifierSnapshotJson);
            item.combo = (JsonObject) json(row.comboSnapshotJson);
            item.modifierOrigin = (JsonObject) json(row.modifierOriginJson);
            ItemSplit.Source split = ItemSplit.source(row);
            if (split != null) {
                item.splitGroupId = split.item.orderItemId;
                item.splitIndex = split.index;
                item.splitPortions = split.portions;
                item.splitDisplayBaseTotal = OrderSplitPlanner.baseGross(row);
                item.splitDisplayTotal = gross(row);
            }
            if (row.allocatedBaseGross != null) {
                item.allocatedDisplayBaseTotal = OrderSplitPlanner.baseGross(row);
                item.allocatedDisplayTotal = gross(row);
            }
            for (OrderItemTaxEntity tax : list(source.itemTaxes)) {
                if (!row.orderItemId.equals(tax.orderItemId)) continue;
                OrderSnapshot.Tax line = SNAKE.fromJson(SNAKE.toJsonTree(tax), OrderSnapshot.Tax.class);
                line.taxRateSnapshot = tax.rateSnapshot;
                line.taxClassSnapshot = tax.taxClassCode;
                item.taxes.add(line);
            }
            snapshot.items.add(item);
        }
        for (OrderPaymentEntity row : list(source.payments)) {
            OrderSnapshot.Payment payment = SNAKE.fromJson(SNAKE.toJsonTree(row), OrderSnapshot.Payment.class);
            payment.revenue = row.revenue;
            payment.amount = row.tenderedAmount;
            payment.meta = json(row.metaJson);
            snapshot.payments.add(payment);
        }
        for (OrderTaxEntity row : list(source.orderTaxes)) {
            OrderSnapshot.OrderTax tax = SNAKE.fromJson(SNAKE.toJsonTree(row), OrderSnapshot.OrderTax.class);
            tax.taxRateSnapshot = row.rateSnapshot;
            tax.taxClassSnapshot = row.taxClassCode;
            tax.taxExempt = order.taxExempt;
            snapshot.orderTaxes.add(tax);
        }
        return snapshot;
    }

    private List<OrderSnapshot> snapshots(List<OrderWithItems> orders) {
        List<OrderSnapshot> result = new ArrayList<>();
        for (OrderWithItems order : list(orders)) result.add(toSnapshot(order));
        return result;
    }

    /** The data versions the order was priced with, under the keys the upload sends. */
    private String sourceDataVersions() {
        JsonObject versions = new JsonObject();
        for (String module : new String[]{"product", "category", "modifier", "menu", "table_floor",
                "table_layout", "tax_rate", "pos_settings"}) {
            versions.add(module, JsonNull.INSTANCE);
        }
        for (DataVersionEntity row : db.syncDataDao().getDataVersions()) {
            if (versions.has(row.dataModule)) versions.addProperty(row.dataModule, row.version);
        }
        return versions.toString();
    }

    private static BigDecimal enteredServiceCharge(OrderEntity order) {
        JsonElement snapshot = json(order.serviceChargeSettingsSnapshotJson);
        JsonElement amount = snapshot == null ? null : snapshot.getAsJsonObject().get("entered_amount");
        return amount == null || amount.isJsonNull() ? null : amount.getAsBigDecimal();
    }

    private static OrderItemEntity activeLine(OrderWithItems order, String clientLineId) {
        for (OrderItemEntity row : order.items) {
            if ("ACTIVE".equals(row.itemStatus) && row.clientLineId != null && row.clientLineId.equals(clientLineId)) {
                return row;
            }
        }
        throw new OrderValidationException("client_line_id does not name an active item of this order");
    }

    private static boolean sent(OrderItemEntity row) {
        return row.sendToKitchenAt != null || !"NEW".equals(row.kitchenStatus);
    }

    private static List<OrderItemEntity> portions(List<OrderItemEntity> rows) {
        List<OrderItemEntity> result = new ArrayList<>();
        for (OrderItemEntity row : rows) if ("ACTIVE".equals(row.itemStatus) && row.splitSourceJson != null) result.add(row);
        return result;
    }

    private static List<OrderItemTaxEntity> taxesOf(List<OrderItemTaxEntity> taxes, List<OrderItemEntity> rows) {
        Set<String> ids = new HashSet<>();
        for (OrderItemEntity row : rows) ids.add(row.orderItemId);
        List<OrderItemTaxEntity> result = new ArrayList<>();
        for (OrderItemTaxEntity tax : list(taxes)) if (ids.contains(tax.orderItemId)) result.add(tax);
        return result;
    }

    private static OrderDao.ActionResult action(OrderDao.DraftMutationResult result) {
        return new OrderDao.ActionResult(result.order, result.applied, result.revisionConflict);
    }

    private static OrderRequestEntity request(String requestId, String operation, String orderId, String staffName, String at) {
        OrderRequestEntity request = new OrderRequestEntity();
        request.requestId = requestId;
        request.operation = operation;
        request.orderId = orderId;
        request.createdAt = at;
        request.printStaffName = staffName;
        return request;
    }

    private static OrderSyncOutboxEntity outbox(String orderId, String at) {
        OrderSyncOutboxEntity outbox = new OrderSyncOutboxEntity();
        outbox.orderId = orderId;
        outbox.state = "PENDING";
        outbox.createdAt = at;
        outbox.updatedAt = at;
        return outbox;
    }

    private static OrderWorkIntentEntity intent(String orderId, String requestId, String workType, String at,
            String scheduledAt) {
        OrderWorkIntentEntity intent = new OrderWorkIntentEntity();
        intent.workIntentId = id();
        intent.orderId = orderId;
        intent.sourceRequestId = requestId;
        intent.workType = workType;
        intent.state = "PENDING";
        intent.scheduledAt = scheduledAt;
        intent.createdAt = at;
        intent.updatedAt = at;
        return intent;
    }

    private OrderDao dao() {
        return db.orderDao();
    }

    /** Never null: missing settings read as all flags unset. */
    private PosSettingsEntities.PosSettingsEntity settings() {
        PosSettingsEntities.PosSettingsEntity settings = db.syncDataDao().getPosSettings();
        return settings == null ? new PosSettingsEntities.PosSettingsEntity() : settings;
    }

    private StoreProfileResponse.StoreProfileDto profile() {
        StoreProfileEntity profile = db.syncDataDao().getStoreProfile();
        return profile == null ? null : profile.profile();
    }

    private static String timeZone(StoreProfileResponse.StoreProfileDto profile) {
        return profile == null ? null : profile.timeZone;
    }

    private static ZoneId zone(String zoneId) {
        return zoneId == null || zoneId.trim().isEmpty() ? ZoneId.systemDefault() : ZoneId.of(zoneId.trim());
    }

    private static boolean on(Integer flag) {
        return Integer.valueOf(1).equals(flag);
    }

    private static BigDecimal price(BigDecimal value, String field) {
        if (value != null && (value.signum() < 0 || value.stripTrailingZeros().scale() > 2)) {
            throw new OrderValidationException(field + " must be zero or more with at most two decimals");
        }
        return value == null ? null : value.setScale(2);
    }

    private static BigDecimal roundCash(BigDecimal amount) {
        BigDecimal twenty = new BigDecimal("20");
        return amount.multiply(twenty).setScale(0, RoundingMode.HALF_UP).divide(twenty).setScale(2);
    }

    private static long catalogId(String value, String field) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            throw new OrderValidationException(field + " must be a numeric catalog id");
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonElement json(String value) {
        return value == null ? null : JsonParser.parseString(value);
    }

    private static <T> List<T> list(List<T> values) {
        return values == null ? Collections.emptyList() : values;
    }

    private static BigDecimal orZero(BigDecimal value) {
        return value == null ? ZERO : value;
    }

    private static BigDecimal money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String id() {
        return UUID.randomUUID().toString();
    }

    private static String timestamp(Date value) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(value);
    }
}
