/*
 * Maps the order, line, tax, payment, outbox, work-intent, refund-session, sequence and audit-log
 * operations of OrderDao onto SQLite statements through Room. Inserts and full-row updates go
 * through adapters built once in the constructor, single-purpose writes through
 * SharedSQLiteStatement objects, and reads through queryList and queryFirst with one cursor reader
 * per entity. The multi-step operations inherited from OrderDao are wrapped so that super's logic
 * runs inside one outer transaction. The write helpers open their own transactions, which nest
 * inside that outer one, so an exception anywhere rolls back the whole operation. Money is stored
 * as text through BigDecimalConverter and booleans as 0 or 1, and each binder writes columns in
 * the order its SQL lists them.
 */
package com.mirafen.pos.order.persistence;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.BoxApp.converters.BigDecimalConverter;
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
import com.mirafen.pos.sync.persistence.dao.SyncDataDao;
import com.mirafen.pos.sync.persistence.dao.SyncDataDao_Impl;
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities;
import com.mirafen.pos.sync.persistence.entity.ProductEntities;
import com.mirafen.pos.sync.persistence.entity.StoreProfileEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

// Room implementation of OrderDao for the pos_* tables, written in the shape of the generated DAOs.
// OrderDao carries no Room annotations, so every query is spelled out here. Times are ISO-8601 text
// with offsets, so instants are compared and ordered through julianday().
@SuppressWarnings({"unchecked", "deprecation"})
public final class OrderDao_Impl extends OrderDao {
  // Every work type except KITCHEN_SEND counts as physical output; kitchen sends have their own
  // due query in getDueKitchenWorkIntents. A row whose workType is NULL matches neither this test
  // nor its opposite, because a comparison with NULL is never true in SQL.
  private static final String PHYSICAL = "workType <> 'KITCHEN_SEND'";

  // A physical intent counts as queued while it still waits on the printer or on an operator. The
  // queue-view statements append this text to their WHERE clause, so an intent that has already
  // succeeded, failed or been cancelled can no longer be printed, refreshed or cleared through
  // them. Those calls then change nothing and return 0.
  private static final String QUEUED = "state IN ('PENDING', 'NEEDS_ATTENTION') AND " + PHYSICAL;

  // Each optional filter binds its value twice, once for the IS NULL test and once for the
  // comparison, so a null argument turns that filter off. The order number filter is a substring
  // match through instr, so a search for 102 finds both A-1024 and B-5102. Both time bounds are
  // inclusive and are compared as instants. Callers pass eight arguments in this order: status,
  // status, orderNo, orderNo, createdFrom, createdFrom, createdTo, createdTo.
  private static final String ORDER_SEARCH = " WHERE (? IS NULL OR orderStatus = ?) AND (? IS NULL OR instr(orderNo, ?) > 0) AND (? IS NULL OR julianday(createdAt) >= julianday(?)) AND (? IS NULL OR julianday(createdAt) <= julianday(?))";

  // Six optional filters, each bound twice in the same way as ORDER_SEARCH, give twelve
  // placeholders in exactly the order logSearch builds them. Event type, staff, device and order
  // must match exactly, and both time bounds are inclusive. With all six arguments null, the
  // clause matches every log row.
  private static final String LOG_SEARCH = " WHERE (? IS NULL OR eventType = ?) AND (? IS NULL OR actorStaffId = ?) AND (? IS NULL OR deviceId = ?) AND (? IS NULL OR orderId = ?) AND (? IS NULL OR julianday(createdAt) >= julianday(?)) AND (? IS NULL OR julianday(createdAt) <= julianday(?))";

  // The database that every statement here runs against. It also owns the transactions that the
  // wrappers and helpers open, and syncData casts it to reach the synced catalog tables.
  private final RoomDatabase __db;

  // INSERT OR ABORT: a second order with an orderId that is already stored, or any other violated
  // constraint, aborts the statement and throws instead of overwriting the stored order.
  private final EntityInsertionAdapter<OrderEntity> __insertionAdapterOfOrder;

  // Lines are also inserted with OR ABORT, so storing a line whose key already exists throws. An
  // existing line is changed only through __updateAdapterOfOrderItem.
  private final EntityInsertionAdapter<OrderItemEntity> __insertionAdapterOfOrderItem;

  // Tax rows for single lines. Their orderId column lets deleteOrderItemTaxesForOrder and orders()
  // reach them by order without joining through pos_order_item.
  private final EntityInsertionAdapter<OrderItemTaxEntity> __insertionAdapterOfOrderItemTax;

  // Order-level tax rows, one per stored tax entry of the order. deleteOrderTaxes removes all of
  // them for an order by orderId.
  private final EntityInsertionAdapter<OrderTaxEntity> __insertionAdapterOfOrderTax;

  // Payments keep their paymentSequence, which findOrderPayments sorts on first. An existing
  // payment is changed through __updateAdapterOfOrderPayment, matched by paymentId.
  private final EntityInsertionAdapter<OrderPaymentEntity> __insertionAdapterOfOrderPayment;

  // Recalled payments carry every payment column plus who recalled them, when, and under which
  // recall event. getRecalledPayments reads them back ordered by recall time.
  private final EntityInsertionAdapter<RecalledPaymentEntity> __insertionAdapterOfRecalledPayment;

  // Order history rows. getOrderEvents reads them per order, oldest first, with eventId breaking
  // ties between events stamped at the same instant.
  private final EntityInsertionAdapter<OrderEventEntity> __insertionAdapterOfOrderEvent;

  // One row per request, keyed by requestId. getRequest and findRequest look rows up by that id,
  // and storing a requestId a second time aborts with OR ABORT.
  private final EntityInsertionAdapter<OrderRequestEntity> __insertionAdapterOfOrderRequest;

  // INSERT OR REPLACE: the outbox is a leaf table, so replacing its row cascades nothing.
  private final EntityInsertionAdapter<OrderSyncOutboxEntity> __insertionAdapterOfOutbox;

  // ON CONFLICT DO NOTHING: child print jobs carry ids derived from their parent, so storing the
  // same job again keeps the row already there instead of failing the whole split. Other
  // constraints, such as NOT NULL, still fail.
  private final EntityInsertionAdapter<OrderWorkIntentEntity> __insertionAdapterOfWorkIntent;

  // Audit entries are only ever inserted by this class. They leave the table only through the two
  // retention deletes, one by expiresAt and one by creation time.
  private final EntityInsertionAdapter<PosOperationLogEntity> __insertionAdapterOfOperationLog;

  // Refund sessions are inserted once here; after that, the only statement in this class that
  // changes them is advanceRefundSession's versioned update.
  private final EntityInsertionAdapter<RefundSessionEntity> __insertionAdapterOfRefundSession;

  // Ticket counters are inserted per store code and accounting date. After that,
  // __preparedStmtOfUpdateTicketSequence moves them, finding the row by the same two values.
  private final EntityInsertionAdapter<TicketSequenceEntity> __insertionAdapterOfTicketSequence;

  // Order number counters work like ticket counters, but their lastAllocated is bound and read as
  // a long, while the ticket counter is read as an int.
  private final EntityInsertionAdapter<OrderNumberSequenceEntity> __insertionAdapterOfOrderNumberSequence;

  // Orders and items are only ever updated in place by primary key: their child rows cascade on
  // delete, so a delete-and-reinsert would lose them.
  private final EntityDeletionOrUpdateAdapter<OrderEntity> __updateAdapterOfOrder;

  // An update writes every column of the line, not only the changed ones. The entity passed in
  // must therefore carry every value the row should keep, because a null field writes NULL.
  private final EntityDeletionOrUpdateAdapter<OrderItemEntity> __updateAdapterOfOrderItem;

  // Payment updates likewise rewrite all thirty columns of the row matched by paymentId.
  private final EntityDeletionOrUpdateAdapter<OrderPaymentEntity> __updateAdapterOfOrderPayment;

  // Work intent updates rewrite all eleven columns by workIntentId. The guarded statements built
  // below differ: each changes only its listed columns, and most act only on rows in an expected
  // state.
  private final EntityDeletionOrUpdateAdapter<OrderWorkIntentEntity> __updateAdapterOfWorkIntent;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDraftItems;

  private final SharedSQLiteStatement __preparedStmtOfDeleteItemsForOrderSplit;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOrderItemTaxes;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOrderItemTaxesForOrder;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOrderPayments;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOrderTaxes;

  private final SharedSQLiteStatement __preparedStmtOfMarkAllEligibleKitchenItems;

  private final SharedSQLiteStatement __preparedStmtOfMarkAllActiveItemsVoided;

  private final SharedSQLiteStatement __preparedStmtOfMarkPickupReady;

  private final SharedSQLiteStatement __preparedStmtOfClearPickup;

  private final SharedSQLiteStatement __preparedStmtOfUpdateTicketSequence;

  private final SharedSQLiteStatement __preparedStmtOfUpdateOrderNumberSequence;

  private final SharedSQLiteStatement __preparedStmtOfFreezeUploadPayload;

  private final SharedSQLiteStatement __preparedStmtOfAdvanceRefundSession;

  private final SharedSQLiteStatement __preparedStmtOfCancelPaymentOutputIntents;

  private final SharedSQLiteStatement __preparedStmtOfCancelPendingKitchenWorkIntents;

  private final SharedSQLiteStatement __preparedStmtOfMarkPhysicalPrintIntentSucceeded;

  private final SharedSQLiteStatement __preparedStmtOfMarkPhysicalPrintIntentNeedsAttention;

  private final SharedSQLiteStatement __preparedStmtOfReschedulePhysicalPrintIntent;

  private final SharedSQLiteStatement __preparedStmtOfMarkWorkIntentFailed;

  private final SharedSQLiteStatement __preparedStmtOfMakePendingPhysicalPrintIntentsDue;

  private final SharedSQLiteStatement __preparedStmtOfReleaseHeldPhysicalPrintIntents;

  private final SharedSQLiteStatement __preparedStmtOfPrintQueuedPhysicalIntent;

  private final SharedSQLiteStatement __preparedStmtOfRefreshQueuedPhysicalIntentSnapshot;

  private final SharedSQLiteStatement __preparedStmtOfClearQueuedPhysicalIntent;

  private final SharedSQLiteStatement __preparedStmtOfClearPhysicalPrintQueue;

  private final SharedSQLiteStatement __preparedStmtOfAcknowledgeDrawerAttention;

  private final SharedSQLiteStatement __preparedStmtOfDeleteExpiredOperationLogs;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOperationLogsCreatedBefore;

  // Builds every adapter and shared statement once for each DAO instance. A SharedSQLiteStatement
  // compiles its SQL when first acquired and reuses the compiled statement while no other call
  // holds it.
  public OrderDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // The column list, the seventy placeholders and bindOrder's indices 1 to 70 must stay in the
    // same order. A column added to pos_order needs a matching entry in all three, a new read in
    // readOrder, and a new column count in the update adapter below.
    this.__insertionAdapterOfOrder = insertion(__db, "INSERT OR ABORT INTO `pos_order` (`orderId`,`orderNo`,`originalOrderId`,`refundReason`,`ticketNumber`,`ticketNumberSnapshot`,`storeCode`,`storeCodeSnapshot`,`deviceId`,`stationNumberSnapshot`,`businessTypeSnapshot`,`menuId`,`menuNameSnapshot`,`priceGroupSnapshot`,`sourceDataVersionsJson`,`orderSource`,`sourceEntryMode`,`externalOrderId`,`externalOrderStatusSnapshot`,`currencyCode`,`receiptProvinceSnapshot`,`taxIncludedSnapshot`,`taxExempt`,`taxExemptReason`,`taxExemptApprovedByStaffId`,`taxExemptApprovedByStaffNameSnapshot`,`taxExemptAt`,`createdByStaffId`,`createdByStaffNameSnapshot`,`closedByStaffId`,`closedByStaffNameSnapshot`,`createdAt`,`lastUpdatedAt`,`closedAt`,`accountingDate`,`orderStatus`,`orderType`,`serviceTypeSnapshot`,`holdAt`,`sendKitchenAt`,`orderNote`,`deliveryNote`,`kitchenNote`,`revision`,`schemaVersion`,`syncStatus`,`offlineCreated`,`syncedAt`,`paidAt`,`pickupReadyAt`,`pickupClearedAt`,`syncAttemptCount`,`syncErrorMessage`,`itemsSubtotal`,`discountTotal`,`orderDiscountTemplateId`,`orderDiscountNameSnapshot`,`orderDiscountType`,`orderDiscountValue`,`orderDiscountAmount`,`taxTotal`,`serviceChargeTotal`,`serviceChargeSettingsSnapshotJson`,`surchargeTotal`,`cashRoundingAmount`,`finalTotal`,`amountDue`,`amountCollected`,`tipTotal`,`changeTotal`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", OrderDao_Impl::bindOrder);
    // Fifty-nine columns, bound by bindOrderItem in exactly this order. The update adapter reuses
    // the same binder, so both statements must list their columns identically.
    this.__insertionAdapterOfOrderItem = insertion(__db, "INSERT OR ABORT INTO `pos_order_item` (`orderItemId`,`orderId`,`clientLineId`,`splitSourceJson`,`allocatedBaseGross`,`allocatedOverrideGross`,`originalOrderItemId`,`comboParentClientLineId`,`comboGroupId`,`comboChoiceId`,`comboSnapshotJson`,`modifierOriginJson`,`productId`,`menuProductLinkId`,`variantId`,`productPluSnapshot`,`productName1Snapshot`,`productName2Snapshot`,`productTypeSnapshot`,`attributeSnapshot`,`variantName1Snapshot`,`variantName2Snapshot`,`categoryId`,`categoryName1Snapshot`,`categoryName2Snapshot`,`categoryPathSnapshot`,`revenueSnapshot`,`discountableSnapshot`,`quantity`,`seatNo`,`weighted`,`weightUnit`,`weightEntryMode`,`unitPriceSnapshot`,`priceOverrideUnitPrice`,`itemDiscountTemplateId`,`itemDiscountNameSnapshot`,`itemDiscountType`,`itemDiscountValue`,`itemDiscountAmount`,`adjustedByStaffId`,`adjustedByStaffNameSnapshot`,`adjustedAt`,`itemSubtotal`,`taxClassCodeSnapshot`,`itemTaxTotal`,`itemTotal`,`itemStatus`,`kitchenStatus`,`sendToKitchenAt`,`delaySendAt`,`printerIdsSnapshotJson`,`voidReason`,`voidByStaffId`,`voidByStaffNameSnapshot`,`voidedAt`,`modifierSnapshotJson`,`itemNote`,`itemToGo`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", OrderDao_Impl::bindOrderItem);
    // Eleven columns. orderId sits beside orderItemId so that item tax rows can be found either by
    // order or by line.
    this.__insertionAdapterOfOrderItemTax = insertion(__db, "INSERT OR ABORT INTO `pos_order_item_tax` (`orderItemTaxId`,`orderId`,`orderItemId`,`taxClassCode`,`taxCode`,`taxNameSnapshot`,`taxTypeSnapshot`,`rateSnapshot`,`rateTypeSnapshot`,`taxableAmount`,`taxAmount`) VALUES (?,?,?,?,?,?,?,?,?,?,?)", OrderDao_Impl::bindOrderItemTax);
    // Order tax rows carry no orderItemId. Otherwise their columns mirror the item tax rows,
    // shifted down by one position.
    this.__insertionAdapterOfOrderTax = insertion(__db, "INSERT OR ABORT INTO `pos_order_tax` (`orderTaxId`,`orderId`,`taxClassCode`,`taxCode`,`taxNameSnapshot`,`taxTypeSnapshot`,`rateSnapshot`,`rateTypeSnapshot`,`taxableAmount`,`taxAmount`) VALUES (?,?,?,?,?,?,?,?,?,?)", OrderDao_Impl::bindOrderTax);
    this.__insertionAdapterOfOrderPayment = insertion(__db, "INSERT OR ABORT INTO `pos_order_payment` (`paymentId`,`orderId`,`paymentSequence`,`paymentMethodId`,`paymentMethodCode`,`paymentMethodNameSnapshot`,`paymentMethodType`,`tenderedAmount`,`appliedAmount`,`changeAmount`,`tipAmount`,`tipSource`,`surchargeAmount`,`surchargeNameSnapshot`,`surchargeRateSnapshot`,`surchargeBaseAmountSnapshot`,`revenue`,`transactionRef`,`createdByStaffId`,`createdByStaffNameSnapshot`,`cashDrawerId`,`shiftId`,`metaJson`,`voidedAt`,`voidedByStaffId`,`voidedByStaffNameSnapshot`,`voidReason`,`voidSource`,`paymentStatus`,`paidAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", OrderDao_Impl::bindOrderPayment);
    // The thirty payment columns keep the same positions as in pos_order_payment, and the four
    // recall columns follow at positions 31 to 34, matching bindRecalledPayment.
    this.__insertionAdapterOfRecalledPayment = insertion(__db, "INSERT OR ABORT INTO `pos_order_payment_recalled` (`paymentId`,`orderId`,`paymentSequence`,`paymentMethodId`,`paymentMethodCode`,`paymentMethodNameSnapshot`,`paymentMethodType`,`tenderedAmount`,`appliedAmount`,`changeAmount`,`tipAmount`,`tipSource`,`surchargeAmount`,`surchargeNameSnapshot`,`surchargeRateSnapshot`,`surchargeBaseAmountSnapshot`,`revenue`,`transactionRef`,`createdByStaffId`,`createdByStaffNameSnapshot`,`cashDrawerId`,`shiftId`,`metaJson`,`voidedAt`,`voidedByStaffId`,`voidedByStaffNameSnapshot`,`voidReason`,`voidSource`,`paymentStatus`,`paidAt`,`recallEventId`,`recalledAt`,`recalledByStaffId`,`recalledByStaffNameSnapshot`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", OrderDao_Impl::bindRecalledPayment);
    this.__insertionAdapterOfOrderEvent = insertion(__db, "INSERT OR ABORT INTO `pos_order_event` (`eventId`,`orderId`,`eventType`,`eventAt`,`staffId`,`staffNameSnapshot`,`reason`,`summary`,`metaJson`,`requestId`) VALUES (?,?,?,?,?,?,?,?,?,?)", OrderDao_Impl::bindOrderEvent);
    this.__insertionAdapterOfOrderRequest = insertion(__db, "INSERT OR ABORT INTO `pos_order_request` (`requestId`,`operation`,`orderId`,`createdAt`,`printStaffName`,`resultOrderIdsJson`) VALUES (?,?,?,?,?,?)", OrderDao_Impl::bindOrderRequest);
    // OR REPLACE swaps in the whole new row, so any column the entity leaves null is stored as
    // NULL. That includes a payloadJson frozen earlier, unless the entity passed in still holds
    // it.
    this.__insertionAdapterOfOutbox = insertion(__db, "INSERT OR REPLACE INTO `pos_order_sync_outbox` (`orderId`,`revision`,`state`,`attemptCount`,`lastError`,`payloadJson`,`serverFailureCount`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?)", OrderDao_Impl::bindOutbox);
    // The conflict clause has no target, so any uniqueness conflict on a row skips that row
    // silently. insertWorkIntentRows therefore cannot tell which of its rows were stored and which
    // were already there.
    this.__insertionAdapterOfWorkIntent = insertion(__db, "INSERT INTO `pos_order_work_intent` (`workIntentId`,`orderId`,`sourceRequestId`,`workType`,`state`,`scheduledAt`,`createdAt`,`updatedAt`,`attemptCount`,`lastError`,`printSnapshotJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?) ON CONFLICT DO NOTHING", OrderDao_Impl::bindWorkIntent);
    // Fourteen columns. expiresAt and createdAt feed the two retention deletes built at the end of
    // the constructor.
    this.__insertionAdapterOfOperationLog = insertion(__db, "INSERT OR ABORT INTO `pos_operation_log` (`logId`,`eventType`,`outcome`,`orderId`,`actorStaffId`,`actorStaffName`,`deviceId`,`entityType`,`entityId`,`beforeSnapshotJson`,`afterSnapshotJson`,`detailsJson`,`createdAt`,`expiresAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)", OrderDao_Impl::bindOperationLog);
    // The version column is stored as given here; afterwards only advanceRefundSession increments
    // it.
    this.__insertionAdapterOfRefundSession = insertion(__db, "INSERT OR ABORT INTO `pos_refund_session` (`sessionId`,`orderId`,`activeOrderId`,`saleRevision`,`version`,`selectionJson`,`totalAmount`,`legsJson`,`state`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)", OrderDao_Impl::bindRefundSession);
    // Three columns: the store code, the accounting date and the last ticket number handed out for
    // that pair.
    this.__insertionAdapterOfTicketSequence = insertion(__db, "INSERT OR ABORT INTO `pos_ticket_sequence` (`storeCode`,`accountingDate`,`lastAllocated`) VALUES (?,?,?)", OrderDao_Impl::bindTicketSequence);
    this.__insertionAdapterOfOrderNumberSequence = insertion(__db, "INSERT OR ABORT INTO `pos_order_number_sequence` (`storeCode`,`accountingDate`,`lastAllocated`) VALUES (?,?,?)", OrderDao_Impl::bindOrderNumberSequence);
    // The column count of 70 puts the WHERE key at index 71. bindOrder also writes orderId into
    // the SET list, and both values come from the same entity field, so an update can never move a
    // row to another key.
    this.__updateAdapterOfOrder = update(__db, "UPDATE OR ABORT `pos_order` SET `orderId` = ?,`orderNo` = ?,`originalOrderId` = ?,`refundReason` = ?,`ticketNumber` = ?,`ticketNumberSnapshot` = ?,`storeCode` = ?,`storeCodeSnapshot` = ?,`deviceId` = ?,`stationNumberSnapshot` = ?,`businessTypeSnapshot` = ?,`menuId` = ?,`menuNameSnapshot` = ?,`priceGroupSnapshot` = ?,`sourceDataVersionsJson` = ?,`orderSource` = ?,`sourceEntryMode` = ?,`externalOrderId` = ?,`externalOrderStatusSnapshot` = ?,`currencyCode` = ?,`receiptProvinceSnapshot` = ?,`taxIncludedSnapshot` = ?,`taxExempt` = ?,`taxExemptReason` = ?,`taxExemptApprovedByStaffId` = ?,`taxExemptApprovedByStaffNameSnapshot` = ?,`taxExemptAt` = ?,`createdByStaffId` = ?,`createdByStaffNameSnapshot` = ?,`closedByStaffId` = ?,`closedByStaffNameSnapshot` = ?,`createdAt` = ?,`lastUpdatedAt` = ?,`closedAt` = ?,`accountingDate` = ?,`orderStatus` = ?,`orderType` = ?,`serviceTypeSnapshot` = ?,`holdAt` = ?,`sendKitchenAt` = ?,`orderNote` = ?,`deliveryNote` = ?,`kitchenNote` = ?,`revision` = ?,`schemaVersion` = ?,`syncStatus` = ?,`offlineCreated` = ?,`syncedAt` = ?,`paidAt` = ?,`pickupReadyAt` = ?,`pickupClearedAt` = ?,`syncAttemptCount` = ?,`syncErrorMessage` = ?,`itemsSubtotal` = ?,`discountTotal` = ?,`orderDiscountTemplateId` = ?,`orderDiscountNameSnapshot` = ?,`orderDiscountType` = ?,`orderDiscountValue` = ?,`orderDiscountAmount` = ?,`taxTotal` = ?,`serviceChargeTotal` = ?,`serviceChargeSettingsSnapshotJson` = ?,`surchargeTotal` = ?,`cashRoundingAmount` = ?,`finalTotal` = ?,`amountDue` = ?,`amountCollected` = ?,`tipTotal` = ?,`changeTotal` = ? WHERE `orderId` = ?", 70, OrderDao_Impl::bindOrder, entity -> entity.orderId);
    // Fifty-nine columns, so the orderItemId key is bound at index 60.
    this.__updateAdapterOfOrderItem = update(__db, "UPDATE OR ABORT `pos_order_item` SET `orderItemId` = ?,`orderId` = ?,`clientLineId` = ?,`splitSourceJson` = ?,`allocatedBaseGross` = ?,`allocatedOverrideGross` = ?,`originalOrderItemId` = ?,`comboParentClientLineId` = ?,`comboGroupId` = ?,`comboChoiceId` = ?,`comboSnapshotJson` = ?,`modifierOriginJson` = ?,`productId` = ?,`menuProductLinkId` = ?,`variantId` = ?,`productPluSnapshot` = ?,`productName1Snapshot` = ?,`productName2Snapshot` = ?,`productTypeSnapshot` = ?,`attributeSnapshot` = ?,`variantName1Snapshot` = ?,`variantName2Snapshot` = ?,`categoryId` = ?,`categoryName1Snapshot` = ?,`categoryName2Snapshot` = ?,`categoryPathSnapshot` = ?,`revenueSnapshot` = ?,`discountableSnapshot` = ?,`quantity` = ?,`seatNo` = ?,`weighted` = ?,`weightUnit` = ?,`weightEntryMode` = ?,`unitPriceSnapshot` = ?,`priceOverrideUnitPrice` = ?,`itemDiscountTemplateId` = ?,`itemDiscountNameSnapshot` = ?,`itemDiscountType` = ?,`itemDiscountValue` = ?,`itemDiscountAmount` = ?,`adjustedByStaffId` = ?,`adjustedByStaffNameSnapshot` = ?,`adjustedAt` = ?,`itemSubtotal` = ?,`taxClassCodeSnapshot` = ?,`itemTaxTotal` = ?,`itemTotal` = ?,`itemStatus` = ?,`kitchenStatus` = ?,`sendToKitchenAt` = ?,`delaySendAt` = ?,`printerIdsSnapshotJson` = ?,`voidReason` = ?,`voidByStaffId` = ?,`voidByStaffNameSnapshot` = ?,`voidedAt` = ?,`modifierSnapshotJson` = ?,`itemNote` = ?,`itemToGo` = ? WHERE `orderItemId` = ?", 59, OrderDao_Impl::bindOrderItem, entity -> entity.orderItemId);
    // Thirty columns, so the paymentId key is bound at index 31.
    this.__updateAdapterOfOrderPayment = update(__db, "UPDATE OR ABORT `pos_order_payment` SET `paymentId` = ?,`orderId` = ?,`paymentSequence` = ?,`paymentMethodId` = ?,`paymentMethodCode` = ?,`paymentMethodNameSnapshot` = ?,`paymentMethodType` = ?,`tenderedAmount` = ?,`appliedAmount` = ?,`changeAmount` = ?,`tipAmount` = ?,`tipSource` = ?,`surchargeAmount` = ?,`surchargeNameSnapshot` = ?,`surchargeRateSnapshot` = ?,`surchargeBaseAmountSnapshot` = ?,`revenue` = ?,`transactionRef` = ?,`createdByStaffId` = ?,`createdByStaffNameSnapshot` = ?,`cashDrawerId` = ?,`shiftId` = ?,`metaJson` = ?,`voidedAt` = ?,`voidedByStaffId` = ?,`voidedByStaffNameSnapshot` = ?,`voidReason` = ?,`voidSource` = ?,`paymentStatus` = ?,`paidAt` = ? WHERE `paymentId` = ?", 30, OrderDao_Impl::bindOrderPayment, entity -> entity.paymentId);
    // Eleven columns, so the workIntentId key is bound at index 12.
    this.__updateAdapterOfWorkIntent = update(__db, "UPDATE OR ABORT `pos_order_work_intent` SET `workIntentId` = ?,`orderId` = ?,`sourceRequestId` = ?,`workType` = ?,`state` = ?,`scheduledAt` = ?,`createdAt` = ?,`updatedAt` = ?,`attemptCount` = ?,`lastError` = ?,`printSnapshotJson` = ? WHERE `workIntentId` = ?", 11, OrderDao_Impl::bindWorkIntent, entity -> entity.workIntentId);
    // Drafts are the lines still waiting for the kitchen. Sent and voided lines stay in place.
    this.__preparedStmtOfDeleteDraftItems = shared(__db, "DELETE FROM pos_order_item WHERE orderId = ? AND itemStatus = 'ACTIVE' AND kitchenStatus = 'NEW'");
    // Removes every line of the order, sent and voided lines included, unlike the draft delete
    // above, which spares them.
    this.__preparedStmtOfDeleteItemsForOrderSplit = shared(__db, "DELETE FROM pos_order_item WHERE orderId = ?");
    // Removes the tax rows of a single line by orderItemId.
    this.__preparedStmtOfDeleteOrderItemTaxes = shared(__db, "DELETE FROM pos_order_item_tax WHERE orderItemId = ?");
    // Removes every line tax row of an order in one statement, using their orderId column.
    this.__preparedStmtOfDeleteOrderItemTaxesForOrder = shared(__db, "DELETE FROM pos_order_item_tax WHERE orderId = ?");
    // The number of rows removed is returned to the caller through deleteOrderPayments.
    this.__preparedStmtOfDeleteOrderPayments = shared(__db, "DELETE FROM pos_order_payment WHERE orderId = ?");
    this.__preparedStmtOfDeleteOrderTaxes = shared(__db, "DELETE FROM pos_order_tax WHERE orderId = ?");
    // Gives every still-new active line of the order kitchenStatus K and the given send time.
    // Lines that were already sent, manually marked or voided keep their values. The count
    // returned is the number of lines changed, or 0 when nothing was waiting.
    this.__preparedStmtOfMarkAllEligibleKitchenItems = shared(__db, "UPDATE pos_order_item SET kitchenStatus = 'K', sendToKitchenAt = ? WHERE orderId = ? AND itemStatus = 'ACTIVE' AND kitchenStatus = 'NEW'");
    // Voids every active line and stamps reason, staff and time on it. Lines that are already VOID
    // fail the ACTIVE test, so they keep their original void details.
    this.__preparedStmtOfMarkAllActiveItemsVoided = shared(__db, "UPDATE pos_order_item SET itemStatus = 'VOID', voidReason = ?, voidByStaffId = ?, voidByStaffNameSnapshot = ?, voidedAt = ? WHERE orderId = ? AND itemStatus = 'ACTIVE'");
    // Stamps readiness only once. A second call, or a call after pickup was cleared, matches no
    // row and returns 0.
    this.__preparedStmtOfMarkPickupReady = shared(__db, "UPDATE pos_order SET pickupReadyAt = ? WHERE orderId = ? AND pickupReadyAt IS NULL AND pickupClearedAt IS NULL");
    // Only the first clear time is recorded; later calls return 0. Clearing does not require the
    // order to have been marked ready first.
    this.__preparedStmtOfClearPickup = shared(__db, "UPDATE pos_order SET pickupClearedAt = ? WHERE orderId = ? AND pickupClearedAt IS NULL");
    // Overwrites the counter with a value the caller computed and does not increment it. Two
    // allocations get different numbers only if the read, the computation and this write happen in
    // one transaction.
    this.__preparedStmtOfUpdateTicketSequence = shared(__db, "UPDATE pos_ticket_sequence SET lastAllocated = ? WHERE storeCode = ? AND accountingDate = ?");
    // Works like the ticket counter update, but takes a long value.
    this.__preparedStmtOfUpdateOrderNumberSequence = shared(__db, "UPDATE pos_order_number_sequence SET lastAllocated = ? WHERE storeCode = ? AND accountingDate = ?");
    // Only the first freeze of a revision is stored, so every retry sends that same payload.
    this.__preparedStmtOfFreezeUploadPayload = shared(__db, "UPDATE pos_order_sync_outbox SET payloadJson = ? WHERE orderId = ? AND revision = ? AND payloadJson IS NULL");
    // The session version is an optimistic lock: a stale version changes nothing and returns 0.
    this.__preparedStmtOfAdvanceRefundSession = shared(__db, "UPDATE pos_refund_session SET legsJson = ?, state = ?, activeOrderId = ?, updatedAt = ?, version = version + 1 WHERE sessionId = ? AND version = ?");
    // Cancels the receipt, change slip and drawer intents of one order that have not finished yet,
    // and records the reason in lastError. Intents that succeeded, failed or were already
    // cancelled are left alone, as are the order's kitchen and summary intents.
    this.__preparedStmtOfCancelPaymentOutputIntents = shared(__db, "UPDATE pos_order_work_intent SET state = 'CANCELLED', updatedAt = ?, lastError = ? WHERE orderId = ? AND workType IN ('RECEIPT_PRINT', 'CHANGE_SLIP_PRINT', 'CASH_DRAWER_OPEN') AND state IN ('PENDING', 'NEEDS_ATTENTION')");
    // Only PENDING kitchen sends are cancelled. A kitchen send that is in NEEDS_ATTENTION stays as
    // it is.
    this.__preparedStmtOfCancelPendingKitchenWorkIntents = shared(__db, "UPDATE pos_order_work_intent SET state = 'CANCELLED', updatedAt = ?, lastError = ? WHERE orderId = ? AND workType = 'KITCHEN_SEND' AND state = 'PENDING'");
    // Each outcome of a print attempt counts one attempt, which the retry delay reads.
    this.__preparedStmtOfMarkPhysicalPrintIntentSucceeded = shared(__db, "UPDATE pos_order_work_intent SET state = 'SUCCEEDED', updatedAt = ?, attemptCount = attemptCount + 1 WHERE workIntentId = ? AND state = 'PENDING'");
    // Moves a pending intent to NEEDS_ATTENTION and records why. An intent that another path has
    // already moved out of PENDING is left alone, and the call returns 0.
    this.__preparedStmtOfMarkPhysicalPrintIntentNeedsAttention = shared(__db, "UPDATE pos_order_work_intent SET state = 'NEEDS_ATTENTION', updatedAt = ?, lastError = ?, attemptCount = attemptCount + 1 WHERE workIntentId = ? AND state = 'PENDING'");
    // Keeps the intent PENDING but moves scheduledAt forward, so the due queries skip it until
    // that time. The reason is kept in lastError for the next look at the row.
    this.__preparedStmtOfReschedulePhysicalPrintIntent = shared(__db, "UPDATE pos_order_work_intent SET scheduledAt = ?, updatedAt = ?, lastError = ?, attemptCount = attemptCount + 1 WHERE workIntentId = ? AND state = 'PENDING'");
    // Every guarded statement in this class requires PENDING or NEEDS_ATTENTION before it releases
    // or reprints, so none of them moves a FAILED row back to PENDING.
    this.__preparedStmtOfMarkWorkIntentFailed = shared(__db, "UPDATE pos_order_work_intent SET state = 'FAILED', updatedAt = ?, lastError = ?, attemptCount = attemptCount + 1 WHERE workIntentId = ? AND state = 'PENDING'");
    // Pulls every pending physical intent scheduled later than now forward to now, so the next due
    // scan picks all of them up together. Intents that are already due keep their scheduledAt, and
    // kitchen sends are excluded by PHYSICAL.
    this.__preparedStmtOfMakePendingPhysicalPrintIntentsDue = shared(__db, "UPDATE pos_order_work_intent SET scheduledAt = ? WHERE state = 'PENDING' AND " + PHYSICAL + " AND julianday(scheduledAt) > julianday(?)");
    // These two messages must equal PrintDeliveryPolicy's operator approval messages, which lift
    // the staleness hold on the next attempt.
    this.__preparedStmtOfReleaseHeldPhysicalPrintIntents = shared(__db, "UPDATE pos_order_work_intent SET state = 'PENDING', scheduledAt = ?, updatedAt = ?, lastError = 'Operator approved another print attempt' WHERE state = 'NEEDS_ATTENTION' AND workType NOT IN ('CASH_DRAWER_OPEN', 'KITCHEN_SEND')");
    // Unlike the bulk release above, this statement acts on a single intent and accepts it in
    // either queued state, drawer intents included, and makes it due at the given time.
    this.__preparedStmtOfPrintQueuedPhysicalIntent = shared(__db, "UPDATE pos_order_work_intent SET state = 'PENDING', scheduledAt = ?, updatedAt = ?, lastError = 'Operator approved this queue item for printing' WHERE workIntentId = ? AND " + QUEUED);
    // Replaces the stored print snapshot of a queued intent and leaves its state and schedule
    // unchanged.
    this.__preparedStmtOfRefreshQueuedPhysicalIntentSnapshot = shared(__db, "UPDATE pos_order_work_intent SET printSnapshotJson = ?, updatedAt = ? WHERE workIntentId = ? AND " + QUEUED);
    // Cancels one queued intent. It returns 0 if the intent has already left the queue or is a
    // kitchen send.
    this.__preparedStmtOfClearQueuedPhysicalIntent = shared(__db, "UPDATE pos_order_work_intent SET state = 'CANCELLED', updatedAt = ? WHERE workIntentId = ? AND " + QUEUED);
    // Cancels every queued physical intent, across all orders, in a single statement.
    this.__preparedStmtOfClearPhysicalPrintQueue = shared(__db, "UPDATE pos_order_work_intent SET state = 'CANCELLED', updatedAt = ? WHERE " + QUEUED);
    // Drawer intents that need attention are cancelled rather than retried, across all orders at
    // once.
    this.__preparedStmtOfAcknowledgeDrawerAttention = shared(__db, "UPDATE pos_order_work_intent SET state = 'CANCELLED', updatedAt = ? WHERE workType = 'CASH_DRAWER_OPEN' AND state = 'NEEDS_ATTENTION'");
    // Deletes rows whose expiry lies strictly before the cutoff. A row with a NULL expiresAt is
    // never deleted, because julianday(NULL) is NULL and the comparison is not true.
    this.__preparedStmtOfDeleteExpiredOperationLogs = shared(__db, "DELETE FROM pos_operation_log WHERE julianday(expiresAt) < julianday(?)");
    // strftime('%s') turns the stored local-offset text into UTC epoch seconds.
    this.__preparedStmtOfDeleteOperationLogsCreatedBefore = shared(__db, "DELETE FROM pos_operation_log WHERE CAST(strftime('%s', createdAt) AS INTEGER) < ?");
  }

  // Runs super's logic inside one transaction, so all of its reads and writes see one state and
  // commit together. The helpers super calls open nested transactions that join this one. If super
  // throws, setTransactionSuccessful is skipped and endTransaction rolls every write back. The
  // result of super is returned unchanged.
  @Override
  public boolean requeueUpload(final String orderId, final String localTime) {
    // The transaction is opened before super runs, so every helper that super calls nests inside
    // it.
    __db.beginTransaction();
    try {
      final boolean _result = super.requeueUpload(orderId, localTime);
      // This line is reached only when super returns normally. An exception skips it, and
      // endTransaction then rolls the transaction back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction runs on every path and commits only when the transaction was marked
      // successful.
      __db.endTransaction();
    }
  }

  // The whole split runs in one transaction: the revision super is given, the request, the new
  // bills and the ticket range. A failure partway through leaves the original order and every
  // other table exactly as they were.
  @Override
  public List<OrderWithItems> commitOrderSplit(final String originalOrderId, final long validatedRevision,
      final OrderRequestEntity request, final List<OrderWithItems> splitBills, final int rangeStart,
      final int rangeEnd) {
    __db.beginTransaction();
    try {
      final List<OrderWithItems> _result = super.commitOrderSplit(originalOrderId, validatedRevision,
          request, splitBills, rangeStart, rangeEnd);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Removing split-source lines and inserting replacement lines, their taxes and the outbox row
  // commit together or not at all, so a reader never sees an order with its old lines gone and no
  // new ones.
  @Override
  public ActionResult splitItems(final String orderId, final long expectedRevision,
      final OrderRequestEntity request, final List<String> removedClientLineIds,
      final List<OrderItemEntity> replacementItems, final List<OrderItemTaxEntity> replacementTaxes,
      final OrderSyncOutboxEntity pendingOutbox) {
    __db.beginTransaction();
    try {
      final ActionResult _result = super.splitItems(orderId, expectedRevision, request,
          removedClientLineIds, replacementItems, replacementTaxes, pendingOutbox);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The parent intent and the child intents commit together. Because child inserts skip
  // conflicting ids, running this again after a partial attempt does not fail on the children that
  // already exist.
  @Override
  public void splitPhysicalPrintIntent(final String parentWorkIntentId,
      final List<OrderWorkIntentEntity> childIntents, final String updatedAt) {
    __db.beginTransaction();
    try {
      super.splitPhysicalPrintIntent(parentWorkIntentId, childIntents, updatedAt);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs super's print request in one transaction, so any request row and intent rows it writes
  // appear together.
  @Override
  public ActionResult requestPrint(final String orderId, final long revision,
      final OrderRequestEntity request, final String workType) {
    __db.beginTransaction();
    try {
      final ActionResult _result = super.requestPrint(orderId, revision, request, workType);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Same as the overload above, with the list of client line ids to resend passed through to super
  // unchanged.
  @Override
  public ActionResult requestPrint(final String orderId, final long revision,
      final OrderRequestEntity request, final String workType, final List<String> resendClientLineIds) {
    __db.beginTransaction();
    try {
      final ActionResult _result = super.requestPrint(orderId, revision, request, workType,
          resendClientLineIds);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The refund order, its request, its outbox row and the ticket allocation within
  // ticketRangeStart to ticketRangeEnd commit as one unit, as does any drawer intent requested. A
  // ticket number therefore cannot be consumed by a refund that fails to save.
  @Override
  public OrderWithItems saveRefund(final OrderWithItems refund, final OrderRequestEntity request,
      final OrderSyncOutboxEntity outbox, final String businessDate, final int ticketRangeStart,
      final int ticketRangeEnd, final boolean requestDrawer) {
    __db.beginTransaction();
    try {
      final OrderWithItems _result = super.saveRefund(refund, request, outbox, businessDate,
          ticketRangeStart, ticketRangeEnd, requestDrawer);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Whatever super changes while it recovers store code casing commits at once or not at all.
  @Override
  public void recoverRejectedStoreCasing(final String canonicalStoreCode, final String recoveredAt) {
    __db.beginTransaction();
    try {
      super.recoverRejectedStoreCasing(canonicalStoreCode, recoveredAt);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Any request lookup super makes and the writes that follow share one transaction, so a request
  // id cannot be stored twice between a check and an insert. Ticket allocation happens inside the
  // same unit.
  @Override
  public CreateResult createOrderIfAbsent(final OrderRequestEntity request, final OrderEntity order,
      final List<OrderItemEntity> items, final List<OrderItemTaxEntity> itemTaxes,
      final List<OrderTaxEntity> taxes, final OrderSyncOutboxEntity outbox, final String businessDate,
      final int ticketRangeStart, final int ticketRangeEnd) {
    __db.beginTransaction();
    try {
      final CreateResult _result = super.createOrderIfAbsent(request, order, items, itemTaxes, taxes, outbox,
          businessDate, ticketRangeStart, ticketRangeEnd);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The draft replacement, meaning lines, their taxes, split bases, order taxes, the order row and
  // the outbox, commits as one unit. A stale expectedRevision seen by super therefore leaves
  // nothing half-written.
  @Override
  public DraftMutationResult replaceDraftIfRevisionMatches(final String orderId,
      final long expectedRevision, final OrderRequestEntity request, final List<OrderItemEntity> items,
      final List<OrderItemTaxEntity> itemTaxes, final List<OrderItemEntity> splitBaseItems,
      final List<OrderItemTaxEntity> splitBaseTaxes, final List<OrderTaxEntity> orderTaxes,
      final OrderEntity mutation, final OrderSyncOutboxEntity outbox) {
    __db.beginTransaction();
    try {
      final DraftMutationResult _result = super.replaceDraftIfRevisionMatches(orderId, expectedRevision,
          request, items, itemTaxes, splitBaseItems, splitBaseTaxes, orderTaxes, mutation, outbox);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The line adjustment and every total it affects commit together with the outbox row.
  @Override
  public ActionResult adjustItemIfRevisionMatches(final String orderId, final long expectedRevision,
      final OrderRequestEntity request, final OrderItemEntity adjustedItem,
      final List<OrderItemTaxEntity> itemTaxes, final List<OrderItemEntity> splitBaseItems,
      final List<OrderItemTaxEntity> splitBaseTaxes, final List<OrderTaxEntity> orderTaxes,
      final OrderEntity mutation, final OrderSyncOutboxEntity outbox) {
    __db.beginTransaction();
    try {
      final ActionResult _result = super.adjustItemIfRevisionMatches(orderId, expectedRevision, request,
          adjustedItem, itemTaxes, splitBaseItems, splitBaseTaxes, orderTaxes, mutation, outbox);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The discount fields, the recalculated lines, the taxes and the outbox row commit together.
  @Override
  public ActionResult applyOrderDiscountIfRevisionMatches(final String orderId, final long expectedRevision,
      final OrderRequestEntity request, final String orderDiscountType, final BigDecimal orderDiscountValue,
      final OrderEntity mutation, final List<OrderItemEntity> items,
      final List<OrderItemTaxEntity> itemTaxes, final List<OrderTaxEntity> orderTaxes,
      final OrderSyncOutboxEntity outbox) {
    __db.beginTransaction();
    try {
      final ActionResult _result = super.applyOrderDiscountIfRevisionMatches(orderId, expectedRevision,
          request, orderDiscountType, orderDiscountValue, mutation, items, itemTaxes, orderTaxes, outbox);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The service charge, the split bases, the order taxes and the outbox row commit as one unit.
  @Override
  public ActionResult applyServiceChargeIfRevisionMatches(final String orderId, final long expectedRevision,
      final OrderRequestEntity request, final OrderEntity mutation,
      final List<OrderItemEntity> splitBaseItems, final List<OrderItemTaxEntity> splitBaseTaxes,
      final List<OrderTaxEntity> orderTaxes, final OrderSyncOutboxEntity outbox) {
    __db.beginTransaction();
    try {
      final ActionResult _result = super.applyServiceChargeIfRevisionMatches(orderId, expectedRevision,
          request, mutation, splitBaseItems, splitBaseTaxes, orderTaxes, outbox);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The service type change and the recalculated amounts it carries commit together.
  @Override
  public ActionResult changeServiceTypeIfRevisionMatches(final String orderId, final long expectedRevision,
      final OrderRequestEntity request, final String serviceTypeSnapshot, final OrderEntity mutation,
      final List<OrderItemEntity> splitBaseItems, final List<OrderItemTaxEntity> splitBaseTaxes,
      final List<OrderTaxEntity> orderTaxes, final OrderSyncOutboxEntity outbox) {
    __db.beginTransaction();
    try {
      final ActionResult _result = super.changeServiceTypeIfRevisionMatches(orderId, expectedRevision,
          request, serviceTypeSnapshot, mutation, splitBaseItems, splitBaseTaxes, orderTaxes, outbox);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The exemption flag and its approval details commit together with the recalculated lines and
  // taxes, so totals never disagree with the flag.
  @Override
  public ActionResult applyTaxExemptionIfRevisionMatches(final String orderId, final long expectedRevision,
      final OrderRequestEntity request, final boolean enabled, final String reason,
      final String approvedByStaffId, final String approvedByStaffName, final String changedAt,
      final List<OrderItemEntity> items, final List<OrderItemTaxEntity> itemTaxes,
      final List<OrderTaxEntity> orderTaxes, final OrderEntity mutation,
      final OrderSyncOutboxEntity outbox) {
    __db.beginTransaction();
    try {
      final ActionResult _result = super.applyTaxExemptionIfRevisionMatches(orderId, expectedRevision,
          request, enabled, reason, approvedByStaffId, approvedByStaffName, changedAt, items, itemTaxes,
          orderTaxes, mutation, outbox);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Any status check super makes and the transition itself share one transaction. The work intents
  // passed in are stored in the same unit, so they exist only if the status change commits.
  @Override
  public ActionResult applyOrderStatusIfRevisionMatches(final String orderId, final long expectedRevision,
      final OrderRequestEntity request, final String expectedCurrentStatus, final String targetStatus,
      final String changedAt, final OrderSyncOutboxEntity outbox,
      final List<OrderWorkIntentEntity> workIntents, final boolean sendKitchenImmediately) {
    __db.beginTransaction();
    try {
      final ActionResult _result = super.applyOrderStatusIfRevisionMatches(orderId, expectedRevision,
          request, expectedCurrentStatus, targetStatus, changedAt, outbox, workIntents,
          sendKitchenImmediately);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Any state check super makes on the held kitchen intent and its writes, including the ensured
  // outbox row and the kitchen print intent, commit together.
  @Override
  public WorkIntentExecutionResult executeHeldKitchenSendIntent(final String workIntentId,
      final String processedAt, final OrderSyncOutboxEntity ensuredOutbox,
      final OrderWorkIntentEntity kitchenPrintIntent) {
    __db.beginTransaction();
    try {
      final WorkIntentExecutionResult _result = super.executeHeldKitchenSendIntent(workIntentId,
          processedAt, ensuredOutbox, kitchenPrintIntent);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Line kitchen statuses, the outbox row and the work intents commit together, so no print intent
  // exists for lines that were not marked.
  @Override
  public ActionResult applyKitchenIfRevisionMatches(final String orderId, final long expectedRevision,
      final OrderRequestEntity request, final List<String> clientLineIds, final String targetStatus,
      final String sendToKitchenAt, final String changedAt, final OrderSyncOutboxEntity outbox,
      final List<OrderWorkIntentEntity> workIntents) {
    __db.beginTransaction();
    try {
      final ActionResult _result = super.applyKitchenIfRevisionMatches(orderId, expectedRevision, request,
          clientLineIds, targetStatus, sendToKitchenAt, changedAt, outbox, workIntents);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Undoing manual kitchen marks and writing the outbox row commit together.
  @Override
  public ActionResult undoManualKitchenIfRevisionMatches(final String orderId, final long expectedRevision,
      final OrderRequestEntity request, final List<String> clientLineIds, final String changedAt,
      final OrderSyncOutboxEntity outbox) {
    __db.beginTransaction();
    try {
      final ActionResult _result = super.undoManualKitchenIfRevisionMatches(orderId, expectedRevision,
          request, clientLineIds, changedAt, outbox);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The voided lines, the recalculated totals and the outbox row commit as one unit.
  @Override
  public ActionResult voidItemsIfRevisionMatches(final String orderId, final long expectedRevision,
      final OrderRequestEntity request, final List<String> clientLineIds, final String voidReason,
      final String approvedByStaffId, final String approvedByStaffName, final OrderEntity mutation,
      final List<OrderItemEntity> splitBaseItems, final List<OrderItemTaxEntity> splitBaseTaxes,
      final List<OrderTaxEntity> orderTaxes, final String changedAt, final OrderSyncOutboxEntity outbox) {
    __db.beginTransaction();
    try {
      final ActionResult _result = super.voidItemsIfRevisionMatches(orderId, expectedRevision, request,
          clientLineIds, voidReason, approvedByStaffId, approvedByStaffName, mutation, splitBaseItems,
          splitBaseTaxes, orderTaxes, changedAt, outbox);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Ending the order and every write super makes alongside it commit together.
  @Override
  public ActionResult terminateOrderIfRevisionMatches(final String orderId, final long expectedRevision,
      final OrderRequestEntity request, final String targetStatus, final boolean requireNoSentItems,
      final String reason, final String approvedByStaffId, final String approvedByStaffName,
      final String changedAt, final OrderSyncOutboxEntity outbox) {
    __db.beginTransaction();
    try {
      final ActionResult _result = super.terminateOrderIfRevisionMatches(orderId, expectedRevision, request,
          targetStatus, requireNoSentItems, reason, approvedByStaffId, approvedByStaffName, changedAt,
          outbox);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The restored lines, the taxes, the order row, the recalled event, the outbox row and the work
  // intents commit together.
  @Override
  public ActionResult recallIfRevisionMatches(final String orderId, final long expectedRevision,
      final OrderRequestEntity request, final List<OrderItemEntity> items,
      final List<OrderItemTaxEntity> itemTaxes, final List<OrderTaxEntity> taxes,
      final OrderEntity mutation, final OrderEventEntity recalledEvent, final String updatedAt,
      final OrderSyncOutboxEntity outbox, final List<OrderWorkIntentEntity> workIntents) {
    __db.beginTransaction();
    try {
      final ActionResult _result = super.recallIfRevisionMatches(orderId, expectedRevision, request, items,
          itemTaxes, taxes, mutation, recalledEvent, updatedAt, outbox, workIntents);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The cash payment void and the order and outbox writes super makes for it commit as one unit.
  @Override
  public ActionResult voidCashPayment(final String orderId, final long expectedRevision,
      final String paymentId, final String staffId, final String staffName, final String voidedAt,
      final OrderRequestEntity request, final OrderSyncOutboxEntity outbox) {
    __db.beginTransaction();
    try {
      final ActionResult _result = super.voidCashPayment(orderId, expectedRevision, paymentId, staffId,
          staffName, voidedAt, request, outbox);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Same as voidCashPayment, with the payment type and original reference passed through to super.
  @Override
  public ActionResult voidPayment(final String orderId, final long expectedRevision, final String paymentId,
      final String staffId, final String staffName, final String voidedAt, final OrderRequestEntity request,
      final OrderSyncOutboxEntity outbox, final String paymentType, final String originalReference) {
    __db.beginTransaction();
    try {
      final ActionResult _result = super.voidPayment(orderId, expectedRevision, paymentId, staffId,
          staffName, voidedAt, request, outbox, paymentType, originalReference);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The payment rows, the totals and the paid state, the outbox row and the output intents commit
  // together, so a receipt or drawer intent exists only for a payment that was stored.
  @Override
  public ActionResult completePaymentIfRevisionMatches(final String orderId, final long expectedRevision,
      final OrderRequestEntity request, final List<OrderPaymentEntity> payments, final boolean paid,
      final BigDecimal amountCollected, final BigDecimal cashRoundingAmount,
      final BigDecimal surchargeTotal, final BigDecimal tipTotal, final BigDecimal changeTotal,
      final String paidAt, final String staffId, final String staffName, final OrderSyncOutboxEntity outbox,
      final List<OrderWorkIntentEntity> workIntents) {
    __db.beginTransaction();
    try {
      final ActionResult _result = super.completePaymentIfRevisionMatches(orderId, expectedRevision,
          request, payments, paid, amountCollected, cashRoundingAmount, surchargeTotal, tipTotal,
          changeTotal, paidAt, staffId, staffName, outbox, workIntents);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Any revision check against attemptedRevision and the outbox and order writes super makes on
  // success share one transaction.
  @Override
  public boolean markSyncSucceeded(final String orderId, final long attemptedRevision,
      final String syncedAt) {
    __db.beginTransaction();
    try {
      final boolean _result = super.markSyncSucceeded(orderId, attemptedRevision, syncedAt);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Recording the failure happens in one transaction, so it is applied whole or not at all.
  @Override
  public boolean markSyncFailed(final String orderId, final long attemptedRevision, final String error,
      final String failedAt) {
    __db.beginTransaction();
    try {
      final boolean _result = super.markSyncFailed(orderId, attemptedRevision, error, failedAt);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Recording the conflict happens in one transaction, so it is applied whole or not at all.
  @Override
  public boolean markSyncConflict(final String orderId, final long attemptedRevision, final String error,
      final String conflictAt) {
    __db.beginTransaction();
    try {
      final boolean _result = super.markSyncConflict(orderId, attemptedRevision, error, conflictAt);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The attempt count, server failure count and state changes that super writes for this failure
  // commit together.
  @Override
  public boolean recordUploadFailure(final String orderId, final long attemptedRevision, final String error,
      final String failedAt, final boolean terminal, final boolean serverFailure) {
    __db.beginTransaction();
    try {
      final boolean _result = super.recordUploadFailure(orderId, attemptedRevision, error, failedAt,
          terminal, serverFailure);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of drawer intents cancelled, across every order.
  @Override
  public int acknowledgeDrawerAttention(final String acknowledgedAt) {
    return execute(__preparedStmtOfAcknowledgeDrawerAttention, acknowledgedAt);
  }

  // Only ACTIVE lines count, so an order whose lines are all voided yields 0.
  @Override
  protected int activeOrderItemCount(final String orderId) {
    return count("SELECT COUNT(*) FROM pos_order_item WHERE orderId = ? AND itemStatus = 'ACTIVE'", orderId);
  }

  // The query has no ORDER BY, so if several sessions share one activeOrderId, which of them is
  // returned is not defined. It returns null when none exists.
  @Override
  public RefundSessionEntity activeRefundSession(final String orderId) {
    return queryFirst("SELECT * FROM pos_refund_session WHERE activeOrderId = ? LIMIT 1", OrderDao_Impl::readRefundSession, orderId);
  }

  // Arguments follow placeholder order. For example, when a session is at version 3 and two
  // callers both pass 3, the first call moves it to version 4 and returns 1, and the second call
  // matches no row and returns 0.
  @Override
  public int advanceRefundSession(final String sessionId, final long expectedVersion, final String legsJson,
      final String state, final String activeOrderId, final String updatedAt) {
    return execute(__preparedStmtOfAdvanceRefundSession, legsJson, state, activeOrderId, updatedAt, sessionId, expectedVersion);
  }

  // Arguments bind in SQL placeholder order: change time, reason, then orderId.
  @Override
  protected int cancelPaymentOutputIntents(final String orderId, final String changedAt, final String reason) {
    return execute(__preparedStmtOfCancelPaymentOutputIntents, changedAt, reason, orderId);
  }

  @Override
  protected int cancelPendingKitchenWorkIntents(final String orderId, final String changedAt, final String reason) {
    return execute(__preparedStmtOfCancelPendingKitchenWorkIntents, changedAt, reason, orderId);
  }

  @Override
  public int clearPhysicalPrintQueue(final String clearedAt) {
    return execute(__preparedStmtOfClearPhysicalPrintQueue, clearedAt);
  }

  @Override
  public int clearPickup(final String orderId, final String clearedAt) {
    return execute(__preparedStmtOfClearPickup, clearedAt, orderId);
  }

  @Override
  public int clearQueuedPhysicalIntent(final String workIntentId, final String updatedAt) {
    return execute(__preparedStmtOfClearQueuedPhysicalIntent, updatedAt, workIntentId);
  }

  // Uses the same filter array as searchOperationLogs, so the count and the pages always agree on
  // which rows match.
  @Override
  public int countOperationLogs(final String eventType, final String staffId, final String deviceId,
      final String orderId, final String startAt, final String endAt) {
    return count("SELECT COUNT(*) FROM pos_operation_log" + LOG_SEARCH,
        logSearch(eventType, staffId, deviceId, orderId, startAt, endAt));
  }

  // The number of deleted rows is discarded.
  @Override
  protected void deleteDraftItems(final String orderId) {
    execute(__preparedStmtOfDeleteDraftItems, orderId);
  }

  // Returns the number of expired rows removed.
  @Override
  public int deleteExpiredOperationLogs(final String cutoffDate) {
    return execute(__preparedStmtOfDeleteExpiredOperationLogs, cutoffDate);
  }

  // Deletes every line of the order, whatever its status.
  @Override
  protected void deleteItemsForOrderSplit(final String orderId) {
    execute(__preparedStmtOfDeleteItemsForOrderSplit, orderId);
  }

  // Returns the number of rows removed. For example, a cutoff of 1000 removes rows whose createdAt
  // converts to 999 seconds or less, and keeps rows at exactly 1000.
  @Override
  public int deleteOperationLogsCreatedBefore(final long cutoffEpochSeconds) {
    return execute(__preparedStmtOfDeleteOperationLogsCreatedBefore, cutoffEpochSeconds);
  }

  @Override
  protected void deleteOrderItemTaxes(final String orderItemId) {
    execute(__preparedStmtOfDeleteOrderItemTaxes, orderItemId);
  }

  @Override
  protected void deleteOrderItemTaxesForOrder(final String orderId) {
    execute(__preparedStmtOfDeleteOrderItemTaxesForOrder, orderId);
  }

  @Override
  protected int deleteOrderPayments(final String orderId) {
    return execute(__preparedStmtOfDeleteOrderPayments, orderId);
  }

  @Override
  protected void deleteOrderTaxes(final String orderId) {
    execute(__preparedStmtOfDeleteOrderTaxes, orderId);
  }

  // Arguments are orderId first, then each removed id, matching the placeholder order. An empty
  // list becomes IN (), which SQLite treats as matching no rows.
  @Override
  protected void deleteSplitSourceItems(final String orderId, final List<String> removedIds) {
    execute("DELETE FROM pos_order_item WHERE orderId = ? AND clientLineId IN (" + placeholders(removedIds) + ")",
        with(removedIds, orderId));
  }

  // Counts only listed lines that are active and still NEW. For example, with three ids where one
  // line is voided and one was already sent, the result is 1. A line id listed twice is counted
  // once, so the result can be compared with the number of distinct ids.
  @Override
  protected int eligibleKitchenItemCount(final String orderId, final List<String> clientLineIds) {
    return count("SELECT COUNT(*) FROM pos_order_item WHERE orderId = ? AND itemStatus = 'ACTIVE' AND kitchenStatus = 'NEW' AND clientLineId IN (" + placeholders(clientLineIds) + ")",
        with(clientLineIds, orderId));
  }

  // Counts only listed active lines that are in MANUAL_K, which are the lines
  // undoManualKitchenItems would change.
  @Override
  protected int eligibleManualKitchenUndoCount(final String orderId, final List<String> clientLineIds) {
    return count("SELECT COUNT(*) FROM pos_order_item WHERE orderId = ? AND itemStatus = 'ACTIVE' AND kitchenStatus = 'MANUAL_K' AND clientLineId IN (" + placeholders(clientLineIds) + ")",
        with(clientLineIds, orderId));
  }

  // Counts listed lines that are still ACTIVE. Already voided lines and ids from other orders are
  // not counted.
  @Override
  protected int eligibleVoidItemCount(final String orderId, final List<String> clientLineIds) {
    return count("SELECT COUNT(*) FROM pos_order_item WHERE orderId = ? AND itemStatus = 'ACTIVE' AND clientLineId IN (" + placeholders(clientLineIds) + ")",
        with(clientLineIds, orderId));
  }

  // Returns null when no counter row exists yet for this store and date.
  @Override
  protected OrderNumberSequenceEntity findOrderNumberSequence(final String storeCode, final String sequenceDate) {
    return queryFirst("SELECT * FROM pos_order_number_sequence WHERE storeCode = ? AND accountingDate = ? LIMIT 1",
        OrderDao_Impl::readOrderNumberSequence, storeCode, sequenceDate);
  }

  // Sorts by paymentSequence, then by the paid instant, then by paymentId, so the order stays
  // stable even when sequences repeat.
  @Override
  protected List<OrderPaymentEntity> findOrderPayments(final String orderId) {
    return queryList("SELECT * FROM pos_order_payment WHERE orderId = ? ORDER BY paymentSequence, julianday(paidAt), paymentId",
        OrderDao_Impl::readOrderPayment, orderId);
  }

  // Reads only the order row, without its lines, payments or taxes; getOrderRelations loads all of
  // them.
  @Override
  protected OrderEntity findOrderRow(final String orderId) {
    return queryFirst("SELECT * FROM pos_order WHERE orderId = ? LIMIT 1", OrderDao_Impl::readOrder, orderId);
  }

  // Delegates to the public getOutbox, so both paths share the same query.
  @Override
  protected OrderSyncOutboxEntity findOutbox(final String orderId) {
    return getOutbox(orderId);
  }

  // Delegates to the public getRequest.
  @Override
  protected OrderRequestEntity findRequest(final String requestId) {
    return getRequest(requestId);
  }

  @Override
  protected TicketSequenceEntity findTicketSequence(final String storeCode, final String accountingDate) {
    return queryFirst("SELECT * FROM pos_ticket_sequence WHERE storeCode = ? AND accountingDate = ? LIMIT 1",
        OrderDao_Impl::readTicketSequence, storeCode, accountingDate);
  }

  @Override
  protected OrderWorkIntentEntity findWorkIntent(final String workIntentId) {
    return queryFirst("SELECT * FROM pos_order_work_intent WHERE workIntentId = ? LIMIT 1",
        OrderDao_Impl::readWorkIntent, workIntentId);
  }

  @Override
  public int freezeUploadPayload(final String orderId, final long revision, final String payloadJson) {
    return execute(__preparedStmtOfFreezeUploadPayload, payloadJson, orderId, revision);
  }

  // Returns due kitchen sends, earliest scheduled first, then oldest created, then by id, capped
  // at limit rows per call.
  @Override
  public List<OrderWorkIntentEntity> getDueKitchenWorkIntents(final String now, final int limit) {
    return queryList("SELECT * FROM pos_order_work_intent WHERE workType = 'KITCHEN_SEND' AND state = 'PENDING' AND julianday(scheduledAt) <= julianday(?) ORDER BY julianday(scheduledAt), julianday(createdAt), workIntentId LIMIT ?",
        OrderDao_Impl::readWorkIntent, now, limit);
  }

  // The same ordering and cap as the kitchen query, but for every work type that PHYSICAL admits.
  @Override
  public List<OrderWorkIntentEntity> getDuePhysicalPrintIntents(final String now, final int limit) {
    return queryList("SELECT * FROM pos_order_work_intent WHERE state = 'PENDING' AND " + PHYSICAL + " AND julianday(scheduledAt) <= julianday(?) ORDER BY julianday(scheduledAt), julianday(createdAt), workIntentId LIMIT ?",
        OrderDao_Impl::readWorkIntent, now, limit);
  }

  // Uploads still to send, plus payload-less rows that need support, which are rechecked. Rows
  // stamped after now are not due yet; the far-future bound of a forced run takes every row.
  @Override
  public List<OrderSyncOutboxEntity> getDueUploads(final String now, final int limit) {
    return queryList("SELECT * FROM pos_order_sync_outbox WHERE (state IN ('PENDING', 'FAILED') OR (state = 'NEEDS_SUPPORT' AND payloadJson IS NULL)) AND julianday(updatedAt) <= julianday(?) ORDER BY julianday(createdAt), orderId LIMIT ?",
        OrderDao_Impl::readOutbox, now, limit);
  }

  // Returns null when no row has this logId.
  @Override
  public PosOperationLogEntity getOperationLog(final String operationLogId) {
    return queryFirst("SELECT * FROM pos_operation_log WHERE logId = ? LIMIT 1", OrderDao_Impl::readOperationLog, operationLogId);
  }

  @Override
  public List<PosOperationLogEntity> getOperationLogs() {
    // Returns every log row, newest first, with no limit.
    return queryList("SELECT * FROM pos_operation_log ORDER BY julianday(createdAt) DESC, logId DESC", OrderDao_Impl::readOperationLog);
  }

  @Override
  public List<OrderEventEntity> getOrderEvents(final String orderId) {
    return queryList("SELECT * FROM pos_order_event WHERE orderId = ? ORDER BY julianday(eventAt), eventId",
        OrderDao_Impl::readOrderEvent, orderId);
  }

  // Goes through orders(), so the lines, payments and taxes are loaded in the same transaction.
  // Returns null when the order does not exist.
  @Override
  protected OrderWithItems getOrderRelations(final String orderId) {
    final List<OrderWithItems> _result = orders("SELECT * FROM pos_order WHERE orderId = ? LIMIT 1", orderId);
    return _result.isEmpty() ? null : _result.get(0);
  }

  // Returns every log row of the order, oldest first, with logId breaking ties.
  @Override
  public List<PosOperationLogEntity> getOrderUploadAudit(final String orderId) {
    return queryList("SELECT * FROM pos_operation_log WHERE orderId = ? ORDER BY julianday(createdAt), logId",
        OrderDao_Impl::readOperationLog, orderId);
  }

  // Newest first, with orderId breaking ties between orders created at the same instant.
  @Override
  public List<OrderWithItems> getOrdersByStatus(final String status, final int limit) {
    return orders("SELECT * FROM pos_order WHERE orderStatus = ? ORDER BY julianday(createdAt) DESC, orderId DESC LIMIT ?", status, limit);
  }

  @Override
  public OrderSyncOutboxEntity getOutbox(final String orderId) {
    return queryFirst("SELECT * FROM pos_order_sync_outbox WHERE orderId = ? LIMIT 1", OrderDao_Impl::readOutbox, orderId);
  }

  // The operator's queue view: pending and held physical intents of all orders, oldest created
  // first, with no limit.
  @Override
  public List<OrderWorkIntentEntity> getPendingPhysicalPrintIntents() {
    return queryList("SELECT * FROM pos_order_work_intent WHERE " + QUEUED + " ORDER BY julianday(createdAt), workIntentId",
        OrderDao_Impl::readWorkIntent);
  }

  // Returns every pending intent, kitchen sends included, whether due yet or not, earliest
  // scheduled first.
  @Override
  public List<OrderWorkIntentEntity> getPendingWorkIntents() {
    return queryList("SELECT * FROM pos_order_work_intent WHERE state = 'PENDING' ORDER BY julianday(scheduledAt), julianday(createdAt), workIntentId",
        OrderDao_Impl::readWorkIntent);
  }

  // Returns null for an intent that has left the queue or is a kitchen send, even if the id
  // exists.
  @Override
  public OrderWorkIntentEntity getPhysicalPrintIntent(final String workIntentId) {
    return queryFirst("SELECT * FROM pos_order_work_intent WHERE workIntentId = ? AND " + QUEUED + " LIMIT 1",
        OrderDao_Impl::readWorkIntent, workIntentId);
  }

  // The tickets PickupBoard.status shows as PREPARING or READY: normal OPEN, HOLD or PAID orders
  // not yet cleared that are paid, ready, or have an active line sent to the kitchen.
  @Override
  public List<PickupRow> getPickupBoard(final String businessDate) {
    // Only four columns are selected, so the PickupRow is filled from those alone. The EXISTS test
    // puts an unpaid, unready order on the board once one of its active lines has a send time or
    // is marked MANUAL_K.
    return queryList("SELECT orderId, ticketNumber, createdAt, pickupReadyAt FROM pos_order o WHERE accountingDate = ? AND orderType = 'NORMAL' AND orderStatus IN ('OPEN', 'HOLD', 'PAID') AND pickupClearedAt IS NULL AND (paidAt IS NOT NULL OR pickupReadyAt IS NOT NULL OR EXISTS (SELECT 1 FROM pos_order_item i WHERE i.orderId = o.orderId AND i.itemStatus = 'ACTIVE' AND (i.sendToKitchenAt IS NOT NULL OR i.kitchenStatus = 'MANUAL_K'))) ORDER BY julianday(createdAt), orderId",
        cursor -> {
          final PickupRow row = new PickupRow();
          row.orderId = readText(cursor, "orderId");
          row.ticketNumber = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "ticketNumber"));
          row.createdAt = readText(cursor, "createdAt");
          row.pickupReadyAt = readText(cursor, "pickupReadyAt");
          return row;
        }, businessDate);
  }

  // Sorted by recall time first, so payments recalled together stay grouped in sequence order.
  @Override
  public List<RecalledPaymentEntity> getRecalledPayments(final String orderId) {
    return queryList("SELECT * FROM pos_order_payment_recalled WHERE orderId = ? ORDER BY julianday(recalledAt), paymentSequence, paymentId",
        OrderDao_Impl::readRecalledPayment, orderId);
  }

  // Newest first, with its lines, payments and taxes loaded for each order returned.
  @Override
  public List<OrderWithItems> getRecentOrders(final int limit) {
    return orders("SELECT * FROM pos_order ORDER BY julianday(createdAt) DESC, orderId DESC LIMIT ?", limit);
  }

  @Override
  public OrderRequestEntity getRequest(final String requestId) {
    return queryFirst("SELECT * FROM pos_order_request WHERE requestId = ? LIMIT 1", OrderDao_Impl::readOrderRequest, requestId);
  }

  // Unlike getDueUploads, this query ignores updatedAt and leaves out NEEDS_SUPPORT rows entirely.
  @Override
  public List<OrderSyncOutboxEntity> getRetryableOutbox(final int limit) {
    return queryList("SELECT * FROM pos_order_sync_outbox WHERE state IN ('PENDING', 'FAILED') ORDER BY julianday(createdAt), orderId LIMIT ?",
        OrderDao_Impl::readOutbox, limit);
  }

  // Single inserts go through the same list-based helper, wrapped in a one-element list.
  @Override
  public void insertOperationLog(final PosOperationLogEntity entry) {
    insertAll(__insertionAdapterOfOperationLog, Collections.singletonList(entry));
  }

  @Override
  protected void insertOrder(final OrderEntity order) {
    insertAll(__insertionAdapterOfOrder, Collections.singletonList(order));
  }

  @Override
  protected void insertOrderEvent(final OrderEventEntity event) {
    insertAll(__insertionAdapterOfOrderEvent, Collections.singletonList(event));
  }

  @Override
  protected void insertOrderItem(final OrderItemEntity item) {
    // A single line uses the same OR ABORT adapter as the batch insert below.
    insertAll(__insertionAdapterOfOrderItem, Collections.singletonList(item));
  }

  @Override
  protected void insertOrderItemTaxes(final List<OrderItemTaxEntity> taxes) {
    // All rows in the list are inserted in one transaction; one failing row rolls back the rest of
    // the list.
    insertAll(__insertionAdapterOfOrderItemTax, taxes);
  }

  @Override
  protected void insertOrderItems(final List<OrderItemEntity> items) {
    insertAll(__insertionAdapterOfOrderItem, items);
  }

  @Override
  protected void insertOrderNumberSequence(final OrderNumberSequenceEntity sequence) {
    insertAll(__insertionAdapterOfOrderNumberSequence, Collections.singletonList(sequence));
  }

  @Override
  protected void insertOrderPayments(final List<OrderPaymentEntity> payments) {
    // All payments in the list are stored or none are.
    insertAll(__insertionAdapterOfOrderPayment, payments);
  }

  @Override
  protected void insertOrderTaxes(final List<OrderTaxEntity> taxes) {
    insertAll(__insertionAdapterOfOrderTax, taxes);
  }

  @Override
  protected void insertRecalledPayments(final List<RecalledPaymentEntity> payments) {
    insertAll(__insertionAdapterOfRecalledPayment, payments);
  }

  @Override
  public void insertRefundSession(final RefundSessionEntity session) {
    insertAll(__insertionAdapterOfRefundSession, Collections.singletonList(session));
  }

  @Override
  protected void insertRequest(final OrderRequestEntity request) {
    insertAll(__insertionAdapterOfOrderRequest, Collections.singletonList(request));
  }

  @Override
  protected void insertTicketSequence(final TicketSequenceEntity sequence) {
    insertAll(__insertionAdapterOfTicketSequence, Collections.singletonList(sequence));
  }

  @Override
  protected void insertWorkIntentRows(final List<OrderWorkIntentEntity> intents) {
    // Rows whose id already exists are skipped, not updated, so a changed snapshot on a duplicate
    // intent is not stored.
    insertAll(__insertionAdapterOfWorkIntent, intents);
  }

  @Override
  public int makePendingPhysicalPrintIntentsDue(final String now) {
    // now binds twice: once as the new scheduledAt and once as the bound that future-scheduled
    // rows must exceed.
    return execute(__preparedStmtOfMakePendingPhysicalPrintIntentsDue, now, now);
  }

  @Override
  protected int markAllActiveItemsVoided(final String orderId, final String reason, final String staffId,
      final String staffName, final String updatedAt) {
    // Arguments follow placeholder order, with orderId last.
    return execute(__preparedStmtOfMarkAllActiveItemsVoided, reason, staffId, staffName, updatedAt, orderId);
  }

  @Override
  protected int markAllEligibleKitchenItems(final String orderId, final String sentAt) {
    return execute(__preparedStmtOfMarkAllEligibleKitchenItems, sentAt, orderId);
  }

  @Override
  protected int markItemsVoided(final String orderId, final List<String> clientLineIds, final String reason,
      final String staffId, final String staffName, final String updatedAt) {
    // Arguments are the five leading values, then the line ids. For example, two ids give seven
    // arguments: reason, staffId, staffName, updatedAt, orderId, id1, id2.
    return execute("UPDATE pos_order_item SET itemStatus = 'VOID', voidReason = ?, voidByStaffId = ?, voidByStaffNameSnapshot = ?, voidedAt = ? WHERE orderId = ? AND itemStatus = 'ACTIVE' AND clientLineId IN (" + placeholders(clientLineIds) + ")",
        with(clientLineIds, reason, staffId, staffName, updatedAt, orderId));
  }

  @Override
  protected int markKitchenItems(final String orderId, final List<String> clientLineIds, final String kitchenStatus,
      final String sentAt) {
    // Changes only active lines still in NEW. Lines in any other kitchen state keep their status
    // and send time, and they are not counted in the result.
    return execute("UPDATE pos_order_item SET kitchenStatus = ?, sendToKitchenAt = ? WHERE orderId = ? AND itemStatus = 'ACTIVE' AND kitchenStatus = 'NEW' AND clientLineId IN (" + placeholders(clientLineIds) + ")",
        with(clientLineIds, kitchenStatus, sentAt, orderId));
  }

  @Override
  public int markPhysicalPrintIntentNeedsAttention(final String workIntentId, final String updatedAt,
      final String reason) {
    return execute(__preparedStmtOfMarkPhysicalPrintIntentNeedsAttention, updatedAt, reason, workIntentId);
  }

  @Override
  public int markPhysicalPrintIntentSucceeded(final String workIntentId, final String updatedAt) {
    // Returns 1 when the pending intent moved to SUCCEEDED, and 0 when it was no longer pending.
    return execute(__preparedStmtOfMarkPhysicalPrintIntentSucceeded, updatedAt, workIntentId);
  }

  @Override
  public int markPickupReady(final String orderId, final String readyAt) {
    // Returns 0 when the order was already ready or already cleared.
    return execute(__preparedStmtOfMarkPickupReady, readyAt, orderId);
  }

  @Override
  public int markWorkIntentFailed(final String workIntentId, final String failedAt, final String error) {
    // Returns 0 when the intent had already left PENDING.
    return execute(__preparedStmtOfMarkWorkIntentFailed, failedAt, error, workIntentId);
  }

  @Override
  public int orderCount() {
    return count("SELECT COUNT(*) FROM pos_order");
  }

  @Override
  public int orderItemCount() {
    return count("SELECT COUNT(*) FROM pos_order_item");
  }

  @Override
  public int orderItemTaxCount() {
    return count("SELECT COUNT(*) FROM pos_order_item_tax");
  }

  @Override
  protected boolean orderNumberExists(final String orderNo) {
    // Checks existence by counting every order with that number; any positive count means the
    // number is taken.
    return count("SELECT COUNT(*) FROM pos_order WHERE orderNo = ?", orderNo) > 0;
  }

  @Override
  public int orderPaymentCount() {
    return count("SELECT COUNT(*) FROM pos_order_payment");
  }

  @Override
  public int orderTaxCount() {
    return count("SELECT COUNT(*) FROM pos_order_tax");
  }

  // Lines come back in the order they were stored, which keeps combo parents ahead of their
  // children.
  @Override
  protected List<OrderItemEntity> orderedItems(final String orderId) {
    // The ordering relies on SQLite's rowid, which follows insertion order for rows that are
    // appended.
    return queryList("SELECT * FROM pos_order_item WHERE orderId = ? ORDER BY rowid", OrderDao_Impl::readOrderItem, orderId);
  }

  @Override
  public int outboxCount() {
    // Counts outbox rows in every state.
    return count("SELECT COUNT(*) FROM pos_order_sync_outbox");
  }

  @Override
  protected String previousSummary(final String orderId) {
    // Returns the most recent stored summary snapshot for the order; rowid breaks ties between
    // intents created at the same instant. Returns null when no summary intent with a snapshot
    // exists.
    return queryFirst("SELECT printSnapshotJson FROM pos_order_work_intent WHERE orderId = ? AND workType = 'SUMMARY_PRINT' AND printSnapshotJson IS NOT NULL ORDER BY julianday(createdAt) DESC, rowid DESC LIMIT 1",
        cursor -> cursor.getString(0), orderId);
  }

  @Override
  protected List<PosSettingsEntities.LogicalPrinterEntity> printLogicalPrinters() {
    // Read through the synced-data DAO rather than by a query of its own.
    return syncData().getLogicalPrinters();
  }

  @Override
  protected List<PosSettingsEntities.PaymentMethodEntity> printPaymentMethods() {
    return syncData().getPaymentMethods();
  }

  @Override
  protected ProductEntities.ProductEntity printProduct(final String productId) {
    // Queries sync_product through this DAO's queryList, reusing SyncDataDao_Impl's reader for the
    // row shape. Returns null when no product has that id.
    return queryFirst("SELECT * FROM sync_product WHERE id = ? LIMIT 1", SyncDataDao_Impl::readProduct, productId);
  }

  @Override
  public int printQueuedPhysicalIntent(final String workIntentId, final String printedAt) {
    // printedAt binds twice, as the new scheduledAt and as updatedAt, so the intent is due at the
    // moment of approval.
    return execute(__preparedStmtOfPrintQueuedPhysicalIntent, printedAt, printedAt, workIntentId);
  }

  @Override
  protected PosSettingsEntities.PosSettingsEntity printSettings() {
    return syncData().getPosSettings();
  }

  @Override
  protected StoreProfileEntity printStoreProfile() {
    return syncData().getStoreProfile();
  }

  /** The print snapshot reads the synced tables as SyncDataDao does. */
  private SyncDataDao syncData() {
    // The cast requires the RoomDatabase handed to the constructor to be a BoxAppDatabase; any
    // other database type throws ClassCastException here.
    return ((BoxAppDatabase) __db).syncDataDao();
  }

  @Override
  public List<OrderWithItems> recoverableOrders(final String deviceId, final String staffId) {
    // Each filter binds twice; a null deviceId or staffId matches orders from any device or staff
    // member.
    return orders("SELECT * FROM pos_order WHERE orderStatus IN ('OPEN', 'HOLD') AND (? IS NULL OR deviceId = ?) AND (? IS NULL OR createdByStaffId = ?) ORDER BY julianday(createdAt) DESC, orderId DESC",
        deviceId, deviceId, staffId, staffId);
  }

  @Override
  public int refreshQueuedPhysicalIntentSnapshot(final String workIntentId, final String printSnapshotJson,
      final String refreshedAt) {
    // Returns 0 when the intent is not queued, so a snapshot for finished work is never rewritten
    // here.
    return execute(__preparedStmtOfRefreshQueuedPhysicalIntentSnapshot, printSnapshotJson, refreshedAt, workIntentId);
  }

  @Override
  public RefundSessionEntity refundSession(final String sessionId) {
    // Returns null for an unknown sessionId.
    return queryFirst("SELECT * FROM pos_refund_session WHERE sessionId = ? LIMIT 1", OrderDao_Impl::readRefundSession, sessionId);
  }

  @Override
  public List<OrderWithItems> refundsForOrder(final String originalOrderId) {
    // Refunds of one sale, oldest first.
    return orders("SELECT * FROM pos_order WHERE originalOrderId = ? AND orderType = 'REFUND' ORDER BY julianday(createdAt), orderId",
        originalOrderId);
  }

  @Override
  protected List<OrderSyncOutboxEntity> rejectedStorePayloads() {
    // The complement of the payload-less rows that getDueUploads rechecks: these NEEDS_SUPPORT
    // rows already hold a frozen payload.
    return queryList("SELECT * FROM pos_order_sync_outbox WHERE state = 'NEEDS_SUPPORT' AND payloadJson IS NOT NULL ORDER BY julianday(createdAt), orderId",
        OrderDao_Impl::readOutbox);
  }

  @Override
  public int releaseHeldPhysicalPrintIntents(final String releasedAt) {
    // releasedAt binds twice, as scheduledAt and as updatedAt, so every released intent is due at
    // once.
    return execute(__preparedStmtOfReleaseHeldPhysicalPrintIntents, releasedAt, releasedAt);
  }

  // Same basis as DayEndQuery.includes: accounting dates inclusive, or the paid (else closed) time
  // in [from, to).
  @Override
  public List<OrderWithItems> reportOrders(final String storeCode, final String fromDate, final String toDate,
      final boolean accountingDate) {
    // The flag binds as 1 or 0 twice and picks one branch. For example, with the flag set, from
    // and to compare as text against accountingDate, both ends inclusive. Without it,
    // COALESCE(paidAt, closedAt) must fall in [from, to). An order with neither time is NULL there
    // and is left out.
    return orders("SELECT * FROM pos_order WHERE storeCode = ? AND ((? = 1 AND accountingDate >= ? AND accountingDate <= ?) OR (? = 0 AND julianday(COALESCE(paidAt, closedAt)) >= julianday(?) AND julianday(COALESCE(paidAt, closedAt)) < julianday(?))) ORDER BY julianday(createdAt), orderId",
        storeCode, accountingDate ? 1 : 0, fromDate, toDate, accountingDate ? 1 : 0, fromDate, toDate);
  }

  @Override
  public int reschedulePhysicalPrintIntent(final String workIntentId, final String scheduledAt,
      final String updatedAt, final String reason) {
    // Arguments bind as scheduledAt, updatedAt, reason, then the id.
    return execute(__preparedStmtOfReschedulePhysicalPrintIntent, scheduledAt, updatedAt, reason, workIntentId);
  }

  @Override
  public List<PosOperationLogEntity> searchOperationLogs(final String eventType, final String staffId,
      final String deviceId, final String orderId, final String startAt, final String endAt, final int limit,
      final int offset) {
    // The twelve filter values are widened to fourteen so that limit and offset fill the LIMIT and
    // OFFSET placeholders at indices 12 and 13.
    final Object[] _args = Arrays.copyOf(logSearch(eventType, staffId, deviceId, orderId, startAt, endAt), 14);
    _args[12] = limit;
    _args[13] = offset;
    return queryList("SELECT * FROM pos_operation_log" + LOG_SEARCH + " ORDER BY julianday(createdAt) DESC, logId DESC LIMIT ? OFFSET ?",
        OrderDao_Impl::readOperationLog, _args);
  }

  @Override
  public int searchOrderCount(final String status, final String orderNo, final String createdFrom,
      final String createdTo) {
    // The same eight filter arguments as searchOrders, so the total count and the pages always
    // agree.
    return count("SELECT COUNT(*) FROM pos_order" + ORDER_SEARCH,
        status, status, orderNo, orderNo, createdFrom, createdFrom, createdTo, createdTo);
  }

  // sort "asc" lists the oldest first; anything else the newest first.
  @Override
  public List<OrderWithItems> searchOrders(final String status, final String orderNo, final String createdFrom,
      final String createdTo, final String sort, final int limit, final int offset) {
    // Only ASC or DESC ever reaches the SQL text, whatever string the caller passes.
    final String _direction = "asc".equalsIgnoreCase(sort) ? "ASC" : "DESC";
    // The direction applies to orderId as well, so ties keep a stable order while the pages are
    // walked.
    return orders("SELECT * FROM pos_order" + ORDER_SEARCH + " ORDER BY julianday(createdAt) " + _direction + ", orderId " + _direction + " LIMIT ? OFFSET ?",
        status, status, orderNo, orderNo, createdFrom, createdFrom, createdTo, createdTo, limit, offset);
  }

  @Override
  protected int sentActiveItemCount(final String orderId) {
    // Counts active lines that were sent or whose kitchen status has moved past NEW, MANUAL_K
    // lines included even without a send time.
    return count("SELECT COUNT(*) FROM pos_order_item WHERE orderId = ? AND itemStatus = 'ACTIVE' AND (sendToKitchenAt IS NOT NULL OR kitchenStatus <> 'NEW')", orderId);
  }

  @Override
  protected int undoManualKitchenItems(final String orderId, final List<String> clientLineIds) {
    // Returns the listed lines to NEW and clears their send time; only lines still in MANUAL_K
    // change.
    return execute("UPDATE pos_order_item SET kitchenStatus = 'NEW', sendToKitchenAt = NULL WHERE orderId = ? AND itemStatus = 'ACTIVE' AND kitchenStatus = 'MANUAL_K' AND clientLineId IN (" + placeholders(clientLineIds) + ")",
        with(clientLineIds, orderId));
  }

  @Override
  protected void updateOrder(final OrderEntity order) {
    // Matched by orderId; the update of a missing order changes nothing and raises no error.
    updateAll(__updateAdapterOfOrder, Collections.singletonList(order));
  }

  @Override
  protected void updateOrderItem(final OrderItemEntity item) {
    updateAll(__updateAdapterOfOrderItem, Collections.singletonList(item));
  }

  @Override
  protected void updateOrderItems(final List<OrderItemEntity> items) {
    updateAll(__updateAdapterOfOrderItem, items);
  }

  @Override
  protected void updateOrderNumberSequence(final String storeCode, final String sequenceDate, final long lastNumber) {
    // Arguments bind as the new value, then store code and date.
    execute(__preparedStmtOfUpdateOrderNumberSequence, lastNumber, storeCode, sequenceDate);
  }

  @Override
  protected void updatePayment(final OrderPaymentEntity payment) {
    updateAll(__updateAdapterOfOrderPayment, Collections.singletonList(payment));
  }

  @Override
  protected void updateTicketSequence(final String storeCode, final String accountingDate, final int lastAllocated) {
    // Same argument order as the order number update.
    execute(__preparedStmtOfUpdateTicketSequence, lastAllocated, storeCode, accountingDate);
  }

  @Override
  protected void updateWorkIntent(final OrderWorkIntentEntity intent) {
    updateAll(__updateAdapterOfWorkIntent, Collections.singletonList(intent));
  }

  @Override
  protected void upsertOutbox(final OrderSyncOutboxEntity outbox) {
    // Goes through the OR REPLACE adapter, so an existing outbox row of the order is replaced
    // entirely.
    insertAll(__insertionAdapterOfOutbox, Collections.singletonList(outbox));
  }

  // Reads order rows, then each row's lines, payments and taxes, in one transaction as Room does for
  // relations.
  private List<OrderWithItems> orders(final String _sql, final Object... args) {
    // One transaction keeps the order rows and the four child queries of each order on one state
    // of the database.
    __db.beginTransaction();
    try {
      final List<OrderWithItems> _result = new ArrayList<OrderWithItems>();
      // The order rows are read in full first; each order then costs four further queries.
      for (OrderEntity order : queryList(_sql, OrderDao_Impl::readOrder, args)) {
        final OrderWithItems _item = new OrderWithItems();
        _item.order = order;
        _item.items = orderedItems(order.orderId);
        _item.payments = findOrderPayments(order.orderId);
        // Both tax lists come back in insertion order by rowid.
        _item.orderTaxes = queryList("SELECT * FROM pos_order_tax WHERE orderId = ? ORDER BY rowid",
            OrderDao_Impl::readOrderTax, order.orderId);
        _item.itemTaxes = queryList("SELECT * FROM pos_order_item_tax WHERE orderId = ? ORDER BY rowid",
            OrderDao_Impl::readOrderItemTax, order.orderId);
        _result.add(_item);
      }
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Builds the twelve LOG_SEARCH arguments, each filter value twice, in placeholder order.
  private static Object[] logSearch(final String eventType, final String staffId, final String deviceId,
      final String orderId, final String startAt, final String endAt) {
    return new Object[] {eventType, eventType, staffId, staffId, deviceId, deviceId, orderId, orderId,
        startAt, startAt, endAt, endAt};
  }

  private <T> void insertAll(final EntityInsertionAdapter<T> adapter, final List<T> rows) {
    // The same guard Room places in front of its own blocking DAO calls.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The insert adapter binds and runs every row with one statement; the first failing row
      // throws and the transaction rolls back all of them.
      adapter.insert(rows);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  private <T> void updateAll(final EntityDeletionOrUpdateAdapter<T> adapter, final List<T> rows) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple returns how many rows changed, but that count is discarded here.
      adapter.handleMultiple(rows);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  private int execute(final SharedSQLiteStatement shared, final Object... args) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction opens, and it is released only
    // after the transaction ends.
    final SupportSQLiteStatement _stmt = shared.acquire();
    bindArgs(_stmt, args);
    __db.beginTransaction();
    try {
      // Returns the number of rows that SQLite reports as changed by this UPDATE or DELETE.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released in finally, so a failed statement is not left held and the next call can reuse
      // it.
      shared.release(_stmt);
    }
  }

  // For statements whose IN list changes size, compiled per call as Room does.
  private int execute(final String _sql, final Object... args) {
    __db.assertNotSuspendingTransaction();
    // Compiled fresh on every call because the number of placeholders changes with the size of the
    // list.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    bindArgs(_stmt, args);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  private int count(final String _sql, final Object... args) {
    // COUNT(*) always yields one row, so the 0 fallback is reached only when the query returns no
    // row at all.
    final Integer _result = queryFirst(_sql, cursor -> cursor.getInt(0), args);
    return _result == null ? 0 : _result;
  }

  private <T> List<T> queryList(final String _sql, final Function<Cursor, T> mapper, final Object... args) {
    // The argument count given to acquire must equal the number of placeholders in the SQL; each
    // caller's argument list is built to match.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, args.length);
    bindArgs(_statement, args);
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly, without being copied first and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount sizes the list up front; the mapper then runs once for each row, in cursor order.
      final List<T> _result = new ArrayList<T>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(mapper.apply(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private <T> T queryFirst(final String _sql, final Function<Cursor, T> mapper, final Object... args) {
    // Every row is mapped before the first is taken, so callers add LIMIT 1 to avoid reading more
    // than they need.
    final List<T> _rows = queryList(_sql, mapper, args);
    return _rows.isEmpty() ? null : _rows.get(0);
  }

  // Strings bind as text, numbers as integers, null as NULL.
  private static void bindArgs(final SupportSQLiteProgram program, final Object... args) {
    for (int i = 0; i < args.length; i++) {
      if (args[i] == null) {
        program.bindNull(i + 1);
      } else if (args[i] instanceof Number) {
        // Numbers bind through longValue; every caller passes int or long values, and a boolean is
        // turned into 1 or 0 before it gets here.
        program.bindLong(i + 1, ((Number) args[i]).longValue());
      } else {
        // Any other non-null argument is cast to String, so only strings, numbers and nulls may be
        // passed.
        program.bindString(i + 1, (String) args[i]);
      }
    }
  }

  private static String placeholders(final List<String> values) {
    // Produces one comma-separated placeholder per value. For example, three values give ?,?,? and
    // an empty list gives an empty string.
    final StringBuilder _builder = StringUtil.newStringBuilder();
    StringUtil.appendPlaceholders(_builder, values.size());
    return _builder.toString();
  }

  // The leading arguments followed by the IN list values, in placeholder order.
  private static Object[] with(final List<String> values, final Object... head) {
    // copyOf keeps the head values at the front, and the list values fill the slots after them in
    // list order.
    final Object[] _args = Arrays.copyOf(head, head.length + values.size());
    for (int i = 0; i < values.size(); i++) {
      _args[head.length + i] = values.get(i);
    }
    return _args;
  }

  private static SharedSQLiteStatement shared(final RoomDatabase __db, final String _query) {
    // Wraps fixed SQL text as a shared statement, so the compiled statement can be reused between
    // calls.
    return new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return _query;
      }
    };
  }

  private static <T> EntityInsertionAdapter<T> insertion(final RoomDatabase __db, final String _query,
      final BiConsumer<SupportSQLiteStatement, T> binder) {
    // Pairs a fixed INSERT with its column binder; Room runs the binder once for each entity it
    // inserts.
    return new EntityInsertionAdapter<T>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return _query;
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final T entity) {
        binder.accept(statement, entity);
      }
    };
  }

  // Binds every column in table order, then the primary key after them for the WHERE clause.
  private static <T> EntityDeletionOrUpdateAdapter<T> update(final RoomDatabase __db, final String _query,
      final int columnCount, final BiConsumer<SupportSQLiteStatement, T> binder, final Function<T, String> key) {
    return new EntityDeletionOrUpdateAdapter<T>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return _query;
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final T entity) {
        binder.accept(statement, entity);
        // The key binds after the last SET column, at the single WHERE placeholder.
        bindText(statement, columnCount + 1, key.apply(entity));
      }
    };
  }

  // Binds the seventy columns in the INSERT and UPDATE column order. Null strings and numbers
  // become NULL, booleans become 1 or 0, and money becomes text.
  private static void bindOrder(final SupportSQLiteStatement statement, final OrderEntity entity) {
    bindText(statement, 1, entity.orderId);
    bindText(statement, 2, entity.orderNo);
    bindText(statement, 3, entity.originalOrderId);
    bindText(statement, 4, entity.refundReason);
    // ticketNumber is a primitive field and is always bound as a number, never as NULL.
    statement.bindLong(5, entity.ticketNumber);
    bindText(statement, 6, entity.ticketNumberSnapshot);
    bindText(statement, 7, entity.storeCode);
    bindText(statement, 8, entity.storeCodeSnapshot);
    bindText(statement, 9, entity.deviceId);
    bindText(statement, 10, entity.stationNumberSnapshot);
    bindText(statement, 11, entity.businessTypeSnapshot);
    // menuId may be null, so it binds through bindNumber, which writes NULL for it.
    bindNumber(statement, 12, entity.menuId);
    bindText(statement, 13, entity.menuNameSnapshot);
    bindText(statement, 14, entity.priceGroupSnapshot);
    bindText(statement, 15, entity.sourceDataVersionsJson);
    bindText(statement, 16, entity.orderSource);
    bindText(statement, 17, entity.sourceEntryMode);
    bindText(statement, 18, entity.externalOrderId);
    bindText(statement, 19, entity.externalOrderStatusSnapshot);
    bindText(statement, 20, entity.currencyCode);
    bindText(statement, 21, entity.receiptProvinceSnapshot);
    // Booleans are stored as 1 or 0, and readOrder reads any non-zero value back as true.
    statement.bindLong(22, entity.taxIncludedSnapshot ? 1L : 0L);
    statement.bindLong(23, entity.taxExempt ? 1L : 0L);
    bindText(statement, 24, entity.taxExemptReason);
    bindText(statement, 25, entity.taxExemptApprovedByStaffId);
    bindText(statement, 26, entity.taxExemptApprovedByStaffNameSnapshot);
    bindText(statement, 27, entity.taxExemptAt);
    bindText(statement, 28, entity.createdByStaffId);
    bindText(statement, 29, entity.createdByStaffNameSnapshot);
    bindText(statement, 30, entity.closedByStaffId);
    bindText(statement, 31, entity.closedByStaffNameSnapshot);
    bindText(statement, 32, entity.createdAt);
    bindText(statement, 33, entity.lastUpdatedAt);
    bindText(statement, 34, entity.closedAt);
    bindText(statement, 35, entity.accountingDate);
    bindText(statement, 36, entity.orderStatus);
    bindText(statement, 37, entity.orderType);
    bindText(statement, 38, entity.serviceTypeSnapshot);
    bindText(statement, 39, entity.holdAt);
    bindText(statement, 40, entity.sendKitchenAt);
    bindText(statement, 41, entity.orderNote);
    bindText(statement, 42, entity.deliveryNote);
    bindText(statement, 43, entity.kitchenNote);
    statement.bindLong(44, entity.revision);
    bindText(statement, 45, entity.schemaVersion);
    bindText(statement, 46, entity.syncStatus);
    statement.bindLong(47, entity.offlineCreated ? 1L : 0L);
    bindText(statement, 48, entity.syncedAt);
    bindText(statement, 49, entity.paidAt);
    bindText(statement, 50, entity.pickupReadyAt);
    bindText(statement, 51, entity.pickupClearedAt);
    statement.bindLong(52, entity.syncAttemptCount);
    bindText(statement, 53, entity.syncErrorMessage);
    // Money binds as the text that BigDecimalConverter produces, so the scale survives the round
    // trip, and readOrder parses it back with fromString.
    bindText(statement, 54, BigDecimalConverter.toString(entity.itemsSubtotal));
    bindText(statement, 55, BigDecimalConverter.toString(entity.discountTotal));
    bindNumber(statement, 56, entity.orderDiscountTemplateId);
    bindText(statement, 57, entity.orderDiscountNameSnapshot);
    bindText(statement, 58, entity.orderDiscountType);
    bindText(statement, 59, BigDecimalConverter.toString(entity.orderDiscountValue));
    bindText(statement, 60, BigDecimalConverter.toString(entity.orderDiscountAmount));
    bindText(statement, 61, BigDecimalConverter.toString(entity.taxTotal));
    bindText(statement, 62, BigDecimalConverter.toString(entity.serviceChargeTotal));
    bindText(statement, 63, entity.serviceChargeSettingsSnapshotJson);
    bindText(statement, 64, BigDecimalConverter.toString(entity.surchargeTotal));
    bindText(statement, 65, BigDecimalConverter.toString(entity.cashRoundingAmount));
    bindText(statement, 66, BigDecimalConverter.toString(entity.finalTotal));
    bindText(statement, 67, BigDecimalConverter.toString(entity.amountDue));
    bindText(statement, 68, BigDecimalConverter.toString(entity.amountCollected));
    bindText(statement, 69, BigDecimalConverter.toString(entity.tipTotal));
    bindText(statement, 70, BigDecimalConverter.toString(entity.changeTotal));
  }

  // Reads a full order row by column name, so the column order of a SELECT * does not matter. A
  // column missing from the result throws.
  private static OrderEntity readOrder(final Cursor cursor) {
    final OrderEntity entity = new OrderEntity();
    entity.orderId = readText(cursor, "orderId");
    entity.orderNo = readText(cursor, "orderNo");
    entity.originalOrderId = readText(cursor, "originalOrderId");
    entity.refundReason = readText(cursor, "refundReason");
    // Read as a plain int, so the field never ends up null.
    entity.ticketNumber = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "ticketNumber"));
    entity.ticketNumberSnapshot = readText(cursor, "ticketNumberSnapshot");
    entity.storeCode = readText(cursor, "storeCode");
    entity.storeCodeSnapshot = readText(cursor, "storeCodeSnapshot");
    entity.deviceId = readText(cursor, "deviceId");
    entity.stationNumberSnapshot = readText(cursor, "stationNumberSnapshot");
    entity.businessTypeSnapshot = readText(cursor, "businessTypeSnapshot");
    // Nullable ids go through readLong, which keeps NULL as null instead of 0.
    entity.menuId = readLong(cursor, "menuId");
    entity.menuNameSnapshot = readText(cursor, "menuNameSnapshot");
    entity.priceGroupSnapshot = readText(cursor, "priceGroupSnapshot");
    entity.sourceDataVersionsJson = readText(cursor, "sourceDataVersionsJson");
    entity.orderSource = readText(cursor, "orderSource");
    entity.sourceEntryMode = readText(cursor, "sourceEntryMode");
    entity.externalOrderId = readText(cursor, "externalOrderId");
    entity.externalOrderStatusSnapshot = readText(cursor, "externalOrderStatusSnapshot");
    entity.currencyCode = readText(cursor, "currencyCode");
    entity.receiptProvinceSnapshot = readText(cursor, "receiptProvinceSnapshot");
    entity.taxIncludedSnapshot = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "taxIncludedSnapshot")) != 0;
    entity.taxExempt = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "taxExempt")) != 0;
    entity.taxExemptReason = readText(cursor, "taxExemptReason");
    entity.taxExemptApprovedByStaffId = readText(cursor, "taxExemptApprovedByStaffId");
    entity.taxExemptApprovedByStaffNameSnapshot = readText(cursor, "taxExemptApprovedByStaffNameSnapshot");
    entity.taxExemptAt = readText(cursor, "taxExemptAt");
    entity.createdByStaffId = readText(cursor, "createdByStaffId");
    entity.createdByStaffNameSnapshot = readText(cursor, "createdByStaffNameSnapshot");
    entity.closedByStaffId = readText(cursor, "closedByStaffId");
    entity.closedByStaffNameSnapshot = readText(cursor, "closedByStaffNameSnapshot");
    entity.createdAt = readText(cursor, "createdAt");
    entity.lastUpdatedAt = readText(cursor, "lastUpdatedAt");
    entity.closedAt = readText(cursor, "closedAt");
    entity.accountingDate = readText(cursor, "accountingDate");
    entity.orderStatus = readText(cursor, "orderStatus");
    entity.orderType = readText(cursor, "orderType");
    entity.serviceTypeSnapshot = readText(cursor, "serviceTypeSnapshot");
    entity.holdAt = readText(cursor, "holdAt");
    entity.sendKitchenAt = readText(cursor, "sendKitchenAt");
    entity.orderNote = readText(cursor, "orderNote");
    entity.deliveryNote = readText(cursor, "deliveryNote");
    entity.kitchenNote = readText(cursor, "kitchenNote");
    entity.revision = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "revision"));
    entity.schemaVersion = readText(cursor, "schemaVersion");
    entity.syncStatus = readText(cursor, "syncStatus");
    entity.offlineCreated = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "offlineCreated")) != 0;
    entity.syncedAt = readText(cursor, "syncedAt");
    entity.paidAt = readText(cursor, "paidAt");
    entity.pickupReadyAt = readText(cursor, "pickupReadyAt");
    entity.pickupClearedAt = readText(cursor, "pickupClearedAt");
    entity.syncAttemptCount = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "syncAttemptCount"));
    entity.syncErrorMessage = readText(cursor, "syncErrorMessage");
    // Money columns come back through readText and fromString, the reverse of bindOrder's
    // toString.
    entity.itemsSubtotal = BigDecimalConverter.fromString(readText(cursor, "itemsSubtotal"));
    entity.discountTotal = BigDecimalConverter.fromString(readText(cursor, "discountTotal"));
    entity.orderDiscountTemplateId = readLong(cursor, "orderDiscountTemplateId");
    entity.orderDiscountNameSnapshot = readText(cursor, "orderDiscountNameSnapshot");
    entity.orderDiscountType = readText(cursor, "orderDiscountType");
    entity.orderDiscountValue = BigDecimalConverter.fromString(readText(cursor, "orderDiscountValue"));
    entity.orderDiscountAmount = BigDecimalConverter.fromString(readText(cursor, "orderDiscountAmount"));
    entity.taxTotal = BigDecimalConverter.fromString(readText(cursor, "taxTotal"));
    entity.serviceChargeTotal = BigDecimalConverter.fromString(readText(cursor, "serviceChargeTotal"));
    entity.serviceChargeSettingsSnapshotJson = readText(cursor, "serviceChargeSettingsSnapshotJson");
    entity.surchargeTotal = BigDecimalConverter.fromString(readText(cursor, "surchargeTotal"));
    entity.cashRoundingAmount = BigDecimalConverter.fromString(readText(cursor, "cashRoundingAmount"));
    entity.finalTotal = BigDecimalConverter.fromString(readText(cursor, "finalTotal"));
    entity.amountDue = BigDecimalConverter.fromString(readText(cursor, "amountDue"));
    entity.amountCollected = BigDecimalConverter.fromString(readText(cursor, "amountCollected"));
    entity.tipTotal = BigDecimalConverter.fromString(readText(cursor, "tipTotal"));
    entity.changeTotal = BigDecimalConverter.fromString(readText(cursor, "changeTotal"));
    return entity;
  }

  // Binds the fifty-nine line columns in the INSERT and UPDATE column order.
  private static void bindOrderItem(final SupportSQLiteStatement statement, final OrderItemEntity entity) {
    bindText(statement, 1, entity.orderItemId);
    bindText(statement, 2, entity.orderId);
    bindText(statement, 3, entity.clientLineId);
    bindText(statement, 4, entity.splitSourceJson);
    bindText(statement, 5, BigDecimalConverter.toString(entity.allocatedBaseGross));
    bindText(statement, 6, BigDecimalConverter.toString(entity.allocatedOverrideGross));
    bindText(statement, 7, entity.originalOrderItemId);
    bindText(statement, 8, entity.comboParentClientLineId);
    bindText(statement, 9, entity.comboGroupId);
    bindText(statement, 10, entity.comboChoiceId);
    bindText(statement, 11, entity.comboSnapshotJson);
    bindText(statement, 12, entity.modifierOriginJson);
    bindText(statement, 13, entity.productId);
    bindText(statement, 14, entity.menuProductLinkId);
    bindText(statement, 15, entity.variantId);
    bindText(statement, 16, entity.productPluSnapshot);
    bindText(statement, 17, entity.productName1Snapshot);
    bindText(statement, 18, entity.productName2Snapshot);
    bindText(statement, 19, entity.productTypeSnapshot);
    bindText(statement, 20, entity.attributeSnapshot);
    bindText(statement, 21, entity.variantName1Snapshot);
    bindText(statement, 22, entity.variantName2Snapshot);
    bindNumber(statement, 23, entity.categoryId);
    bindText(statement, 24, entity.categoryName1Snapshot);
    bindText(statement, 25, entity.categoryName2Snapshot);
    bindText(statement, 26, entity.categoryPathSnapshot);
    statement.bindLong(27, entity.revenueSnapshot ? 1L : 0L);
    statement.bindLong(28, entity.discountableSnapshot ? 1L : 0L);
    // Quantity is stored as decimal text, so fractional quantities such as weighed amounts keep
    // every digit.
    bindText(statement, 29, BigDecimalConverter.toString(entity.quantity));
    // seatNo may be null and is bound as NULL when absent.
    bindNumber(statement, 30, entity.seatNo);
    statement.bindLong(31, entity.weighted ? 1L : 0L);
    bindText(statement, 32, entity.weightUnit);
    bindText(statement, 33, entity.weightEntryMode);
    bindText(statement, 34, BigDecimalConverter.toString(entity.unitPriceSnapshot));
    bindText(statement, 35, BigDecimalConverter.toString(entity.priceOverrideUnitPrice));
    bindNumber(statement, 36, entity.itemDiscountTemplateId);
    bindText(statement, 37, entity.itemDiscountNameSnapshot);
    bindText(statement, 38, entity.itemDiscountType);
    bindText(statement, 39, BigDecimalConverter.toString(entity.itemDiscountValue));
    bindText(statement, 40, BigDecimalConverter.toString(entity.itemDiscountAmount));
    bindText(statement, 41, entity.adjustedByStaffId);
    bindText(statement, 42, entity.adjustedByStaffNameSnapshot);
    bindText(statement, 43, entity.adjustedAt);
    bindText(statement, 44, BigDecimalConverter.toString(entity.itemSubtotal));
    bindText(statement, 45, entity.taxClassCodeSnapshot);
    bindText(statement, 46, BigDecimalConverter.toString(entity.itemTaxTotal));
    bindText(statement, 47, BigDecimalConverter.toString(entity.itemTotal));
    bindText(statement, 48, entity.itemStatus);
    bindText(statement, 49, entity.kitchenStatus);
    bindText(statement, 50, entity.sendToKitchenAt);
    bindText(statement, 51, entity.delaySendAt);
    bindText(statement, 52, entity.printerIdsSnapshotJson);
    bindText(statement, 53, entity.voidReason);
    bindText(statement, 54, entity.voidByStaffId);
    bindText(statement, 55, entity.voidByStaffNameSnapshot);
    bindText(statement, 56, entity.voidedAt);
    bindText(statement, 57, entity.modifierSnapshotJson);
    bindText(statement, 58, entity.itemNote);
    statement.bindLong(59, entity.itemToGo ? 1L : 0L);
  }

  // Reads a line row by column name, mirroring bindOrderItem field by field.
  private static OrderItemEntity readOrderItem(final Cursor cursor) {
    final OrderItemEntity entity = new OrderItemEntity();
    entity.orderItemId = readText(cursor, "orderItemId");
    entity.orderId = readText(cursor, "orderId");
    entity.clientLineId = readText(cursor, "clientLineId");
    entity.splitSourceJson = readText(cursor, "splitSourceJson");
    entity.allocatedBaseGross = BigDecimalConverter.fromString(readText(cursor, "allocatedBaseGross"));
    entity.allocatedOverrideGross = BigDecimalConverter.fromString(readText(cursor, "allocatedOverrideGross"));
    entity.originalOrderItemId = readText(cursor, "originalOrderItemId");
    entity.comboParentClientLineId = readText(cursor, "comboParentClientLineId");
    entity.comboGroupId = readText(cursor, "comboGroupId");
    entity.comboChoiceId = readText(cursor, "comboChoiceId");
    entity.comboSnapshotJson = readText(cursor, "comboSnapshotJson");
    entity.modifierOriginJson = readText(cursor, "modifierOriginJson");
    entity.productId = readText(cursor, "productId");
    entity.menuProductLinkId = readText(cursor, "menuProductLinkId");
    entity.variantId = readText(cursor, "variantId");
    entity.productPluSnapshot = readText(cursor, "productPluSnapshot");
    entity.productName1Snapshot = readText(cursor, "productName1Snapshot");
    entity.productName2Snapshot = readText(cursor, "productName2Snapshot");
    entity.productTypeSnapshot = readText(cursor, "productTypeSnapshot");
    entity.attributeSnapshot = readText(cursor, "attributeSnapshot");
    entity.variantName1Snapshot = readText(cursor, "variantName1Snapshot");
    entity.variantName2Snapshot = readText(cursor, "variantName2Snapshot");
    entity.categoryId = readLong(cursor, "categoryId");
    entity.categoryName1Snapshot = readText(cursor, "categoryName1Snapshot");
    entity.categoryName2Snapshot = readText(cursor, "categoryName2Snapshot");
    entity.categoryPathSnapshot = readText(cursor, "categoryPathSnapshot");
    entity.revenueSnapshot = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "revenueSnapshot")) != 0;
    entity.discountableSnapshot = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "discountableSnapshot")) != 0;
    entity.quantity = BigDecimalConverter.fromString(readText(cursor, "quantity"));
    // seatNo is read through readInt, so an empty seat stays null.
    entity.seatNo = readInt(cursor, "seatNo");
    entity.weighted = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "weighted")) != 0;
    entity.weightUnit = readText(cursor, "weightUnit");
    entity.weightEntryMode = readText(cursor, "weightEntryMode");
    entity.unitPriceSnapshot = BigDecimalConverter.fromString(readText(cursor, "unitPriceSnapshot"));
    entity.priceOverrideUnitPrice = BigDecimalConverter.fromString(readText(cursor, "priceOverrideUnitPrice"));
    entity.itemDiscountTemplateId = readLong(cursor, "itemDiscountTemplateId");
    entity.itemDiscountNameSnapshot = readText(cursor, "itemDiscountNameSnapshot");
    entity.itemDiscountType = readText(cursor, "itemDiscountType");
    entity.itemDiscountValue = BigDecimalConverter.fromString(readText(cursor, "itemDiscountValue"));
    entity.itemDiscountAmount = BigDecimalConverter.fromString(readText(cursor, "itemDiscountAmount"));
    entity.adjustedByStaffId = readText(cursor, "adjustedByStaffId");
    entity.adjustedByStaffNameSnapshot = readText(cursor, "adjustedByStaffNameSnapshot");
    entity.adjustedAt = readText(cursor, "adjustedAt");
    entity.itemSubtotal = BigDecimalConverter.fromString(readText(cursor, "itemSubtotal"));
    entity.taxClassCodeSnapshot = readText(cursor, "taxClassCodeSnapshot");
    entity.itemTaxTotal = BigDecimalConverter.fromString(readText(cursor, "itemTaxTotal"));
    entity.itemTotal = BigDecimalConverter.fromString(readText(cursor, "itemTotal"));
    entity.itemStatus = readText(cursor, "itemStatus");
    entity.kitchenStatus = readText(cursor, "kitchenStatus");
    entity.sendToKitchenAt = readText(cursor, "sendToKitchenAt");
    entity.delaySendAt = readText(cursor, "delaySendAt");
    entity.printerIdsSnapshotJson = readText(cursor, "printerIdsSnapshotJson");
    entity.voidReason = readText(cursor, "voidReason");
    entity.voidByStaffId = readText(cursor, "voidByStaffId");
    entity.voidByStaffNameSnapshot = readText(cursor, "voidByStaffNameSnapshot");
    entity.voidedAt = readText(cursor, "voidedAt");
    entity.modifierSnapshotJson = readText(cursor, "modifierSnapshotJson");
    entity.itemNote = readText(cursor, "itemNote");
    entity.itemToGo = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "itemToGo")) != 0;
    return entity;
  }

  // Binds the eleven item tax columns; rate and amounts are stored as decimal text.
  private static void bindOrderItemTax(final SupportSQLiteStatement statement, final OrderItemTaxEntity entity) {
    bindText(statement, 1, entity.orderItemTaxId);
    bindText(statement, 2, entity.orderId);
    bindText(statement, 3, entity.orderItemId);
    bindText(statement, 4, entity.taxClassCode);
    bindText(statement, 5, entity.taxCode);
    bindText(statement, 6, entity.taxNameSnapshot);
    bindText(statement, 7, entity.taxTypeSnapshot);
    bindText(statement, 8, BigDecimalConverter.toString(entity.rateSnapshot));
    bindText(statement, 9, entity.rateTypeSnapshot);
    bindText(statement, 10, BigDecimalConverter.toString(entity.taxableAmount));
    bindText(statement, 11, BigDecimalConverter.toString(entity.taxAmount));
  }

  // Reads an item tax row; rate and amounts are parsed back from their decimal text.
  private static OrderItemTaxEntity readOrderItemTax(final Cursor cursor) {
    final OrderItemTaxEntity entity = new OrderItemTaxEntity();
    entity.orderItemTaxId = readText(cursor, "orderItemTaxId");
    entity.orderId = readText(cursor, "orderId");
    entity.orderItemId = readText(cursor, "orderItemId");
    entity.taxClassCode = readText(cursor, "taxClassCode");
    entity.taxCode = readText(cursor, "taxCode");
    entity.taxNameSnapshot = readText(cursor, "taxNameSnapshot");
    entity.taxTypeSnapshot = readText(cursor, "taxTypeSnapshot");
    entity.rateSnapshot = BigDecimalConverter.fromString(readText(cursor, "rateSnapshot"));
    entity.rateTypeSnapshot = readText(cursor, "rateTypeSnapshot");
    entity.taxableAmount = BigDecimalConverter.fromString(readText(cursor, "taxableAmount"));
    entity.taxAmount = BigDecimalConverter.fromString(readText(cursor, "taxAmount"));
    return entity;
  }

  // Binds the ten order tax columns in INSERT order.
  private static void bindOrderTax(final SupportSQLiteStatement statement, final OrderTaxEntity entity) {
    bindText(statement, 1, entity.orderTaxId);
    bindText(statement, 2, entity.orderId);
    bindText(statement, 3, entity.taxClassCode);
    bindText(statement, 4, entity.taxCode);
    bindText(statement, 5, entity.taxNameSnapshot);
    bindText(statement, 6, entity.taxTypeSnapshot);
    bindText(statement, 7, BigDecimalConverter.toString(entity.rateSnapshot));
    bindText(statement, 8, entity.rateTypeSnapshot);
    bindText(statement, 9, BigDecimalConverter.toString(entity.taxableAmount));
    bindText(statement, 10, BigDecimalConverter.toString(entity.taxAmount));
  }

  // Reads an order tax row by column name.
  private static OrderTaxEntity readOrderTax(final Cursor cursor) {
    final OrderTaxEntity entity = new OrderTaxEntity();
    entity.orderTaxId = readText(cursor, "orderTaxId");
    entity.orderId = readText(cursor, "orderId");
    entity.taxClassCode = readText(cursor, "taxClassCode");
    entity.taxCode = readText(cursor, "taxCode");
    entity.taxNameSnapshot = readText(cursor, "taxNameSnapshot");
    entity.taxTypeSnapshot = readText(cursor, "taxTypeSnapshot");
    entity.rateSnapshot = BigDecimalConverter.fromString(readText(cursor, "rateSnapshot"));
    entity.rateTypeSnapshot = readText(cursor, "rateTypeSnapshot");
    entity.taxableAmount = BigDecimalConverter.fromString(readText(cursor, "taxableAmount"));
    entity.taxAmount = BigDecimalConverter.fromString(readText(cursor, "taxAmount"));
    return entity;
  }

  // Binds the thirty payment columns; amounts are stored as text and the revenue flag as 1 or 0.
  private static void bindOrderPayment(final SupportSQLiteStatement statement, final OrderPaymentEntity entity) {
    bindText(statement, 1, entity.paymentId);
    bindText(statement, 2, entity.orderId);
    statement.bindLong(3, entity.paymentSequence);
    bindText(statement, 4, entity.paymentMethodId);
    bindText(statement, 5, entity.paymentMethodCode);
    bindText(statement, 6, entity.paymentMethodNameSnapshot);
    bindText(statement, 7, entity.paymentMethodType);
    bindText(statement, 8, BigDecimalConverter.toString(entity.tenderedAmount));
    bindText(statement, 9, BigDecimalConverter.toString(entity.appliedAmount));
    bindText(statement, 10, BigDecimalConverter.toString(entity.changeAmount));
    bindText(statement, 11, BigDecimalConverter.toString(entity.tipAmount));
    bindText(statement, 12, entity.tipSource);
    bindText(statement, 13, BigDecimalConverter.toString(entity.surchargeAmount));
    bindText(statement, 14, entity.surchargeNameSnapshot);
    bindText(statement, 15, BigDecimalConverter.toString(entity.surchargeRateSnapshot));
    bindText(statement, 16, BigDecimalConverter.toString(entity.surchargeBaseAmountSnapshot));
    statement.bindLong(17, entity.revenue ? 1L : 0L);
    bindText(statement, 18, entity.transactionRef);
    bindText(statement, 19, entity.createdByStaffId);
    bindText(statement, 20, entity.createdByStaffNameSnapshot);
    bindText(statement, 21, entity.cashDrawerId);
    bindText(statement, 22, entity.shiftId);
    bindText(statement, 23, entity.metaJson);
    bindText(statement, 24, entity.voidedAt);
    bindText(statement, 25, entity.voidedByStaffId);
    bindText(statement, 26, entity.voidedByStaffNameSnapshot);
    bindText(statement, 27, entity.voidReason);
    bindText(statement, 28, entity.voidSource);
    bindText(statement, 29, entity.paymentStatus);
    bindText(statement, 30, entity.paidAt);
  }

  // Reads a payment row; amounts are parsed back through BigDecimalConverter.
  private static OrderPaymentEntity readOrderPayment(final Cursor cursor) {
    final OrderPaymentEntity entity = new OrderPaymentEntity();
    entity.paymentId = readText(cursor, "paymentId");
    entity.orderId = readText(cursor, "orderId");
    entity.paymentSequence = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "paymentSequence"));
    entity.paymentMethodId = readText(cursor, "paymentMethodId");
    entity.paymentMethodCode = readText(cursor, "paymentMethodCode");
    entity.paymentMethodNameSnapshot = readText(cursor, "paymentMethodNameSnapshot");
    entity.paymentMethodType = readText(cursor, "paymentMethodType");
    entity.tenderedAmount = BigDecimalConverter.fromString(readText(cursor, "tenderedAmount"));
    entity.appliedAmount = BigDecimalConverter.fromString(readText(cursor, "appliedAmount"));
    entity.changeAmount = BigDecimalConverter.fromString(readText(cursor, "changeAmount"));
    entity.tipAmount = BigDecimalConverter.fromString(readText(cursor, "tipAmount"));
    entity.tipSource = readText(cursor, "tipSource");
    entity.surchargeAmount = BigDecimalConverter.fromString(readText(cursor, "surchargeAmount"));
    entity.surchargeNameSnapshot = readText(cursor, "surchargeNameSnapshot");
    entity.surchargeRateSnapshot = BigDecimalConverter.fromString(readText(cursor, "surchargeRateSnapshot"));
    entity.surchargeBaseAmountSnapshot = BigDecimalConverter.fromString(readText(cursor, "surchargeBaseAmountSnapshot"));
    entity.revenue = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "revenue")) != 0;
    entity.transactionRef = readText(cursor, "transactionRef");
    entity.createdByStaffId = readText(cursor, "createdByStaffId");
    entity.createdByStaffNameSnapshot = readText(cursor, "createdByStaffNameSnapshot");
    entity.cashDrawerId = readText(cursor, "cashDrawerId");
    entity.shiftId = readText(cursor, "shiftId");
    entity.metaJson = readText(cursor, "metaJson");
    entity.voidedAt = readText(cursor, "voidedAt");
    entity.voidedByStaffId = readText(cursor, "voidedByStaffId");
    entity.voidedByStaffNameSnapshot = readText(cursor, "voidedByStaffNameSnapshot");
    entity.voidReason = readText(cursor, "voidReason");
    entity.voidSource = readText(cursor, "voidSource");
    entity.paymentStatus = readText(cursor, "paymentStatus");
    entity.paidAt = readText(cursor, "paidAt");
    return entity;
  }

  // The first thirty bindings match bindOrderPayment exactly; the recall columns follow them.
  private static void bindRecalledPayment(final SupportSQLiteStatement statement, final RecalledPaymentEntity entity) {
    bindText(statement, 1, entity.paymentId);
    bindText(statement, 2, entity.orderId);
    statement.bindLong(3, entity.paymentSequence);
    bindText(statement, 4, entity.paymentMethodId);
    bindText(statement, 5, entity.paymentMethodCode);
    bindText(statement, 6, entity.paymentMethodNameSnapshot);
    bindText(statement, 7, entity.paymentMethodType);
    bindText(statement, 8, BigDecimalConverter.toString(entity.tenderedAmount));
    bindText(statement, 9, BigDecimalConverter.toString(entity.appliedAmount));
    bindText(statement, 10, BigDecimalConverter.toString(entity.changeAmount));
    bindText(statement, 11, BigDecimalConverter.toString(entity.tipAmount));
    bindText(statement, 12, entity.tipSource);
    bindText(statement, 13, BigDecimalConverter.toString(entity.surchargeAmount));
    bindText(statement, 14, entity.surchargeNameSnapshot);
    bindText(statement, 15, BigDecimalConverter.toString(entity.surchargeRateSnapshot));
    bindText(statement, 16, BigDecimalConverter.toString(entity.surchargeBaseAmountSnapshot));
    statement.bindLong(17, entity.revenue ? 1L : 0L);
    bindText(statement, 18, entity.transactionRef);
    bindText(statement, 19, entity.createdByStaffId);
    bindText(statement, 20, entity.createdByStaffNameSnapshot);
    bindText(statement, 21, entity.cashDrawerId);
    bindText(statement, 22, entity.shiftId);
    bindText(statement, 23, entity.metaJson);
    bindText(statement, 24, entity.voidedAt);
    bindText(statement, 25, entity.voidedByStaffId);
    bindText(statement, 26, entity.voidedByStaffNameSnapshot);
    bindText(statement, 27, entity.voidReason);
    bindText(statement, 28, entity.voidSource);
    bindText(statement, 29, entity.paymentStatus);
    bindText(statement, 30, entity.paidAt);
    // The recall details occupy positions 31 to 34.
    bindText(statement, 31, entity.recallEventId);
    bindText(statement, 32, entity.recalledAt);
    bindText(statement, 33, entity.recalledByStaffId);
    bindText(statement, 34, entity.recalledByStaffNameSnapshot);
  }

  // Reads a recalled payment, including its four recall columns.
  private static RecalledPaymentEntity readRecalledPayment(final Cursor cursor) {
    final RecalledPaymentEntity entity = new RecalledPaymentEntity();
    entity.paymentId = readText(cursor, "paymentId");
    entity.orderId = readText(cursor, "orderId");
    entity.paymentSequence = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "paymentSequence"));
    entity.paymentMethodId = readText(cursor, "paymentMethodId");
    entity.paymentMethodCode = readText(cursor, "paymentMethodCode");
    entity.paymentMethodNameSnapshot = readText(cursor, "paymentMethodNameSnapshot");
    entity.paymentMethodType = readText(cursor, "paymentMethodType");
    entity.tenderedAmount = BigDecimalConverter.fromString(readText(cursor, "tenderedAmount"));
    entity.appliedAmount = BigDecimalConverter.fromString(readText(cursor, "appliedAmount"));
    entity.changeAmount = BigDecimalConverter.fromString(readText(cursor, "changeAmount"));
    entity.tipAmount = BigDecimalConverter.fromString(readText(cursor, "tipAmount"));
    entity.tipSource = readText(cursor, "tipSource");
    entity.surchargeAmount = BigDecimalConverter.fromString(readText(cursor, "surchargeAmount"));
    entity.surchargeNameSnapshot = readText(cursor, "surchargeNameSnapshot");
    entity.surchargeRateSnapshot = BigDecimalConverter.fromString(readText(cursor, "surchargeRateSnapshot"));
    entity.surchargeBaseAmountSnapshot = BigDecimalConverter.fromString(readText(cursor, "surchargeBaseAmountSnapshot"));
    entity.revenue = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "revenue")) != 0;
    entity.transactionRef = readText(cursor, "transactionRef");
    entity.createdByStaffId = readText(cursor, "createdByStaffId");
    entity.createdByStaffNameSnapshot = readText(cursor, "createdByStaffNameSnapshot");
    entity.cashDrawerId = readText(cursor, "cashDrawerId");
    entity.shiftId = readText(cursor, "shiftId");
    entity.metaJson = readText(cursor, "metaJson");
    entity.voidedAt = readText(cursor, "voidedAt");
    entity.voidedByStaffId = readText(cursor, "voidedByStaffId");
    entity.voidedByStaffNameSnapshot = readText(cursor, "voidedByStaffNameSnapshot");
    entity.voidReason = readText(cursor, "voidReason");
    entity.voidSource = readText(cursor, "voidSource");
    entity.paymentStatus = readText(cursor, "paymentStatus");
    entity.paidAt = readText(cursor, "paidAt");
    entity.recallEventId = readText(cursor, "recallEventId");
    entity.recalledAt = readText(cursor, "recalledAt");
    entity.recalledByStaffId = readText(cursor, "recalledByStaffId");
    entity.recalledByStaffNameSnapshot = readText(cursor, "recalledByStaffNameSnapshot");
    return entity;
  }

  // Binds the ten event columns in INSERT order.
  private static void bindOrderEvent(final SupportSQLiteStatement statement, final OrderEventEntity entity) {
    bindText(statement, 1, entity.eventId);
    bindText(statement, 2, entity.orderId);
    bindText(statement, 3, entity.eventType);
    bindText(statement, 4, entity.eventAt);
    bindText(statement, 5, entity.staffId);
    bindText(statement, 6, entity.staffNameSnapshot);
    bindText(statement, 7, entity.reason);
    bindText(statement, 8, entity.summary);
    bindText(statement, 9, entity.metaJson);
    bindText(statement, 10, entity.requestId);
  }

  // Reads an event row by column name.
  private static OrderEventEntity readOrderEvent(final Cursor cursor) {
    final OrderEventEntity entity = new OrderEventEntity();
    entity.eventId = readText(cursor, "eventId");
    entity.orderId = readText(cursor, "orderId");
    entity.eventType = readText(cursor, "eventType");
    entity.eventAt = readText(cursor, "eventAt");
    entity.staffId = readText(cursor, "staffId");
    entity.staffNameSnapshot = readText(cursor, "staffNameSnapshot");
    entity.reason = readText(cursor, "reason");
    entity.summary = readText(cursor, "summary");
    entity.metaJson = readText(cursor, "metaJson");
    entity.requestId = readText(cursor, "requestId");
    return entity;
  }

  // Binds the six request columns in INSERT order.
  private static void bindOrderRequest(final SupportSQLiteStatement statement, final OrderRequestEntity entity) {
    bindText(statement, 1, entity.requestId);
    bindText(statement, 2, entity.operation);
    bindText(statement, 3, entity.orderId);
    bindText(statement, 4, entity.createdAt);
    bindText(statement, 5, entity.printStaffName);
    bindText(statement, 6, entity.resultOrderIdsJson);
  }

  // Reads a request row by column name.
  private static OrderRequestEntity readOrderRequest(final Cursor cursor) {
    final OrderRequestEntity entity = new OrderRequestEntity();
    entity.requestId = readText(cursor, "requestId");
    entity.operation = readText(cursor, "operation");
    entity.orderId = readText(cursor, "orderId");
    entity.createdAt = readText(cursor, "createdAt");
    entity.printStaffName = readText(cursor, "printStaffName");
    entity.resultOrderIdsJson = readText(cursor, "resultOrderIdsJson");
    return entity;
  }

  // Binds the nine outbox columns. attemptCount and serverFailureCount are primitives and always
  // bound as numbers.
  private static void bindOutbox(final SupportSQLiteStatement statement, final OrderSyncOutboxEntity entity) {
    bindText(statement, 1, entity.orderId);
    statement.bindLong(2, entity.revision);
    bindText(statement, 3, entity.state);
    statement.bindLong(4, entity.attemptCount);
    bindText(statement, 5, entity.lastError);
    // A null payload binds as NULL, which is the state that freezeUploadPayload and getDueUploads
    // test for.
    bindText(statement, 6, entity.payloadJson);
    statement.bindLong(7, entity.serverFailureCount);
    bindText(statement, 8, entity.createdAt);
    bindText(statement, 9, entity.updatedAt);
  }

  // Reads an outbox row. A NULL payloadJson stays null, so callers can tell that the payload has
  // not been frozen yet.
  private static OrderSyncOutboxEntity readOutbox(final Cursor cursor) {
    final OrderSyncOutboxEntity entity = new OrderSyncOutboxEntity();
    entity.orderId = readText(cursor, "orderId");
    entity.revision = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "revision"));
    entity.state = readText(cursor, "state");
    entity.attemptCount = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "attemptCount"));
    entity.lastError = readText(cursor, "lastError");
    entity.payloadJson = readText(cursor, "payloadJson");
    entity.serverFailureCount = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "serverFailureCount"));
    entity.createdAt = readText(cursor, "createdAt");
    entity.updatedAt = readText(cursor, "updatedAt");
    return entity;
  }

  // Binds the eleven work intent columns, shared by the insert and the full-row update.
  private static void bindWorkIntent(final SupportSQLiteStatement statement, final OrderWorkIntentEntity entity) {
    bindText(statement, 1, entity.workIntentId);
    bindText(statement, 2, entity.orderId);
    bindText(statement, 3, entity.sourceRequestId);
    bindText(statement, 4, entity.workType);
    bindText(statement, 5, entity.state);
    bindText(statement, 6, entity.scheduledAt);
    bindText(statement, 7, entity.createdAt);
    bindText(statement, 8, entity.updatedAt);
    statement.bindLong(9, entity.attemptCount);
    bindText(statement, 10, entity.lastError);
    bindText(statement, 11, entity.printSnapshotJson);
  }

  // Reads a work intent row; attemptCount is read as an int.
  private static OrderWorkIntentEntity readWorkIntent(final Cursor cursor) {
    final OrderWorkIntentEntity entity = new OrderWorkIntentEntity();
    entity.workIntentId = readText(cursor, "workIntentId");
    entity.orderId = readText(cursor, "orderId");
    entity.sourceRequestId = readText(cursor, "sourceRequestId");
    entity.workType = readText(cursor, "workType");
    entity.state = readText(cursor, "state");
    entity.scheduledAt = readText(cursor, "scheduledAt");
    entity.createdAt = readText(cursor, "createdAt");
    entity.updatedAt = readText(cursor, "updatedAt");
    entity.attemptCount = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "attemptCount"));
    entity.lastError = readText(cursor, "lastError");
    entity.printSnapshotJson = readText(cursor, "printSnapshotJson");
    return entity;
  }

  // Binds the fourteen log columns in INSERT order.
  private static void bindOperationLog(final SupportSQLiteStatement statement, final PosOperationLogEntity entity) {
    bindText(statement, 1, entity.logId);
    bindText(statement, 2, entity.eventType);
    bindText(statement, 3, entity.outcome);
    bindText(statement, 4, entity.orderId);
    bindText(statement, 5, entity.actorStaffId);
    bindText(statement, 6, entity.actorStaffName);
    bindText(statement, 7, entity.deviceId);
    bindText(statement, 8, entity.entityType);
    bindText(statement, 9, entity.entityId);
    bindText(statement, 10, entity.beforeSnapshotJson);
    bindText(statement, 11, entity.afterSnapshotJson);
    bindText(statement, 12, entity.detailsJson);
    bindText(statement, 13, entity.createdAt);
    bindText(statement, 14, entity.expiresAt);
  }

  // Reads a log row by column name.
  private static PosOperationLogEntity readOperationLog(final Cursor cursor) {
    final PosOperationLogEntity entity = new PosOperationLogEntity();
    entity.logId = readText(cursor, "logId");
    entity.eventType = readText(cursor, "eventType");
    entity.outcome = readText(cursor, "outcome");
    entity.orderId = readText(cursor, "orderId");
    entity.actorStaffId = readText(cursor, "actorStaffId");
    entity.actorStaffName = readText(cursor, "actorStaffName");
    entity.deviceId = readText(cursor, "deviceId");
    entity.entityType = readText(cursor, "entityType");
    entity.entityId = readText(cursor, "entityId");
    entity.beforeSnapshotJson = readText(cursor, "beforeSnapshotJson");
    entity.afterSnapshotJson = readText(cursor, "afterSnapshotJson");
    entity.detailsJson = readText(cursor, "detailsJson");
    entity.createdAt = readText(cursor, "createdAt");
    entity.expiresAt = readText(cursor, "expiresAt");
    return entity;
  }

  // Binds the eleven session columns; version is stored as given.
  private static void bindRefundSession(final SupportSQLiteStatement statement, final RefundSessionEntity entity) {
    bindText(statement, 1, entity.sessionId);
    bindText(statement, 2, entity.orderId);
    bindText(statement, 3, entity.activeOrderId);
    statement.bindLong(4, entity.saleRevision);
    statement.bindLong(5, entity.version);
    bindText(statement, 6, entity.selectionJson);
    // totalAmount is already a string field and is stored as is, without BigDecimalConverter.
    bindText(statement, 7, entity.totalAmount);
    bindText(statement, 8, entity.legsJson);
    bindText(statement, 9, entity.state);
    bindText(statement, 10, entity.createdAt);
    bindText(statement, 11, entity.updatedAt);
  }

  // Reads a session; version comes back as a long for the optimistic check in
  // advanceRefundSession.
  private static RefundSessionEntity readRefundSession(final Cursor cursor) {
    final RefundSessionEntity entity = new RefundSessionEntity();
    entity.sessionId = readText(cursor, "sessionId");
    entity.orderId = readText(cursor, "orderId");
    entity.activeOrderId = readText(cursor, "activeOrderId");
    entity.saleRevision = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "saleRevision"));
    entity.version = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "version"));
    entity.selectionJson = readText(cursor, "selectionJson");
    entity.totalAmount = readText(cursor, "totalAmount");
    entity.legsJson = readText(cursor, "legsJson");
    entity.state = readText(cursor, "state");
    entity.createdAt = readText(cursor, "createdAt");
    entity.updatedAt = readText(cursor, "updatedAt");
    return entity;
  }

  // Binds the three ticket counter columns.
  private static void bindTicketSequence(final SupportSQLiteStatement statement, final TicketSequenceEntity entity) {
    bindText(statement, 1, entity.storeCode);
    bindText(statement, 2, entity.accountingDate);
    statement.bindLong(3, entity.lastAllocated);
  }

  // lastAllocated is read as an int, matching the int that updateTicketSequence writes.
  private static TicketSequenceEntity readTicketSequence(final Cursor cursor) {
    final TicketSequenceEntity entity = new TicketSequenceEntity();
    entity.storeCode = readText(cursor, "storeCode");
    entity.accountingDate = readText(cursor, "accountingDate");
    entity.lastAllocated = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "lastAllocated"));
    return entity;
  }

  // Binds the three order number counter columns.
  private static void bindOrderNumberSequence(final SupportSQLiteStatement statement, final OrderNumberSequenceEntity entity) {
    bindText(statement, 1, entity.storeCode);
    bindText(statement, 2, entity.accountingDate);
    statement.bindLong(3, entity.lastAllocated);
  }

  // lastAllocated is read as a long here, matching updateOrderNumberSequence.
  private static OrderNumberSequenceEntity readOrderNumberSequence(final Cursor cursor) {
    final OrderNumberSequenceEntity entity = new OrderNumberSequenceEntity();
    entity.storeCode = readText(cursor, "storeCode");
    entity.accountingDate = readText(cursor, "accountingDate");
    entity.lastAllocated = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "lastAllocated"));
    return entity;
  }

  // Binds NULL for a null string and text otherwise.
  private static void bindText(final SupportSQLiteStatement statement, final int index, final String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  // Binds NULL for a null number and its long value otherwise.
  private static void bindNumber(final SupportSQLiteStatement statement, final int index, final Number value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindLong(index, value.longValue());
    }
  }

  // Returns null for a SQL NULL. Looking the column up by name throws if the result set lacks it.
  private static String readText(final Cursor cursor, final String column) {
    final int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(index) ? null : cursor.getString(index);
  }

  // Checks isNull first because getLong on a NULL column would give 0, which could not be told
  // apart from a stored 0.
  private static Long readLong(final Cursor cursor, final String column) {
    final int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(index) ? null : cursor.getLong(index);
  }

  // Returns null for NULL for the same reason as readLong.
  private static Integer readInt(final Cursor cursor, final String column) {
    final int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(index) ? null : cursor.getInt(index);
  }

  // Returns an empty list: every conversion in this class is done by hand through
  // BigDecimalConverter inside the binders and readers.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
