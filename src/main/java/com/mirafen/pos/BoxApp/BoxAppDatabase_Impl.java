/*
 * Defines the SQLite schema for the BoxApp database and hands out its data-access objects.
 * createOpenHelper wraps a RoomOpenHelper delegate. On a new file it creates all 47 entity tables
 * with their indexes. On a destructive migration it drops them. On every open it turns on
 * foreign-key enforcement and starts change tracking. After migrations it checks each table
 * against the expected columns, keys and indexes. The same table names recur, in the same order,
 * in the drop list, the invalidation tracker and clearAllTables, so adding or removing a table
 * means editing every one of those places. Seven accessors each build one DAO lazily, bound to
 * this database, and share it across threads.
 */
package com.mirafen.pos.BoxApp;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.mirafen.pos.BoxApp.dao.TransactionDao;
import com.mirafen.pos.BoxApp.dao.TransactionDao_Impl;
import com.mirafen.pos.cash.CashMovementDao;
import com.mirafen.pos.cash.CashMovementDao_Impl;
import com.mirafen.pos.catalog.CatalogDao;
import com.mirafen.pos.catalog.CatalogDao_Impl;
import com.mirafen.pos.catalog.SoldOutDao;
import com.mirafen.pos.catalog.SoldOutDao_Impl;
import com.mirafen.pos.order.persistence.OrderDao;
import com.mirafen.pos.order.persistence.OrderDao_Impl;
import com.mirafen.pos.sync.persistence.dao.SyncDataDao;
import com.mirafen.pos.sync.persistence.dao.SyncDataDao_Impl;
import com.mirafen.pos.sync.persistence.dao.SyncStateDao;
import com.mirafen.pos.sync.persistence.dao.SyncStateDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Room database implementation: the cached DAO fields and the open helper that
 * creates, drops, opens and validates the schema.
 */
// Generated database plumbing: the invalidation tracker, table clearing, type converter and
// auto-migration wiring, and lazily created DAO accessors.
@SuppressWarnings({"unchecked", "deprecation"})
public final class BoxAppDatabase_Impl extends BoxAppDatabase {
  // Each DAO reference is volatile, so an instance stored by one thread is seen fully constructed
  // by other threads that read the field without taking a lock. The same holds for the six fields
  // below.
  // Volatile is required by the unsynchronized first check in each accessor below.
  private volatile TransactionDao _transactionDao;

  // Set only inside orderDao(). It stays null until that method is first called, and after that it
  // holds the single OrderDao_Impl that every caller receives.
  private volatile OrderDao _orderDao;

  // Written only by syncDataDao(). It is null until the first call and afterwards holds the one
  // SyncDataDao_Impl built for this database instance.
  private volatile SyncDataDao _syncDataDao;

  // Written only by syncStateDao(). It is null until the first call. Each database instance has
  // its own field, so two database objects never share a DAO.
  private volatile SyncStateDao _syncStateDao;

  // Written only by catalogDao(). It is null until the first call and then holds the one
  // CatalogDao_Impl built for this instance.
  private volatile CatalogDao _catalogDao;

  // Written only by soldOutDao(). It is null until the first call and then holds the one
  // SoldOutDao_Impl built for this instance.
  private volatile SoldOutDao _soldOutDao;

  // Written only by cashMovementDao(). It is null until the first call and then holds the one
  // CashMovementDao_Impl built for this instance.
  private volatile CashMovementDao _cashMovementDao;

  // Builds the helper Room uses to reach the file but opens nothing yet. The callback built here
  // runs later, when the returned helper first hands out a readable or writable database. The
  // callback carries the schema version, the create, drop, open and validation steps, and two hash
  // strings. Any change to a CREATE statement must be mirrored in onValidateSchema, or a migrated
  // file fails the check on open.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The integer passed to the Delegate is the schema version that RoomOpenHelper compares with
    // the version stored in the file. A new file, at version 0, goes through createAllTables and
    // onCreate. An older stored version goes through the migration path, which includes the
    // auto-migration from getAutoMigrations, or else through a destructive fallback. The two
    // strings after the delegate are the identity hash and a second hash that RoomOpenHelper also
    // accepts. The first must equal the value createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(46) {
      // Every statement uses IF NOT EXISTS, so a table that is already present is left exactly as
      // it is, columns included. An edited definition therefore never reaches an existing file
      // through this method; only a migration can change it. Indexes are created right after their
      // table, so every index named in onValidateSchema exists as soon as this method returns.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // POSTransaction rows are keyed on transactionId, declared TEXT NOT NULL. Without the NOT
        // NULL, SQLite would accept NULL in a primary key that is not an integer. guestCount,
        // status, orderSeq, tableSeq, summaryPrinted and sentCount are INTEGER NOT NULL with no
        // default, so every insert must supply them. Amounts such as totalAmount and totalTax are
        // TEXT, so SQL comparisons and ORDER BY on them work on strings: '10.00' sorts before
        // '9.00'. No foreign key links this table to transactionItem, transactionItemTax or
        // POSPayment.
        db.execSQL("CREATE TABLE IF NOT EXISTS `POSTransaction` (`transactionId` TEXT NOT NULL, `referenceTransactionId` TEXT, `storeId` TEXT, `stationNo` TEXT, `transactionType` TEXT, `createdTime` TEXT, `updatedTime` TEXT, `UserId` TEXT, `userName` TEXT, `tableId` TEXT, `tableName` TEXT, `guestCount` INTEGER NOT NULL, `totalAmount` TEXT, `subTotal` TEXT, `subtotalDiscount` TEXT, `dollorDiscount` TEXT, `totalTax` TEXT, `totalItemCount` TEXT, `orderNote` TEXT, `remarks` TEXT, `status` INTEGER NOT NULL, `orderSeq` INTEGER NOT NULL, `tableSeq` INTEGER NOT NULL, `summaryPrinted` INTEGER NOT NULL, `sent` TEXT, `sentCount` INTEGER NOT NULL, `lockedBy` TEXT, `data` TEXT, PRIMARY KEY(`transactionId`))");
        // transactionItem rows are keyed by their own TEXT id. transactionId is nullable and has
        // neither an index nor a foreign key. Finding the items of one transaction therefore scans
        // the whole table, and deleting a POSTransaction row leaves its items in place. productId
        // and productVarId are nullable INTEGER, while quantity, price and salsePrice are TEXT.
        // Column names must match the validation map exactly, including case, as with PLU.
        db.execSQL("CREATE TABLE IF NOT EXISTS `transactionItem` (`id` TEXT NOT NULL, `transactionId` TEXT, `productId` INTEGER, `productVarId` INTEGER, `name1` TEXT, `name2` TEXT, `barcode` TEXT, `PLU` TEXT, `quantity` TEXT, `price` TEXT, `salsePrice` TEXT, `itemDiscountType` TEXT, `itemDiscountName1` TEXT, `itemDiscountValue` TEXT, `orderDiscountType` TEXT, `orderDiscountName1` TEXT, `orderDiscountName2` TEXT, `orderDiscountValue` TEXT, `selectedModifier` TEXT, `selectedCombo` TEXT, PRIMARY KEY(`id`))");
        // The composite key over transactionId, transactionItemId and taxId allows one taxAmount
        // row per tax, per item, per transaction. Inserting the same triple again fails with a
        // constraint error unless the insert uses a conflict strategy such as REPLACE. The column
        // order inside PRIMARY KEY(...) matters, because validation expects these three columns at
        // key positions 1, 2 and 3 in this order.
        db.execSQL("CREATE TABLE IF NOT EXISTS `transactionItemTax` (`transactionId` TEXT NOT NULL, `transactionItemId` TEXT NOT NULL, `taxId` TEXT NOT NULL, `taxAmount` TEXT, PRIMARY KEY(`transactionId`, `transactionItemId`, `taxId`))");
        // POSPayment is keyed on transactionId alone, so it holds at most one payment row per
        // transaction, and a second insert with the same transactionId collides. pennyRounding is
        // the only NOT NULL column apart from the key. Every other column, amounts included, is
        // nullable TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `POSPayment` (`transactionId` TEXT NOT NULL, `method` TEXT, `type` TEXT, `checkAmount` TEXT, `paymentAmount` TEXT, `due` TEXT, `changeAmount` TEXT, `tip` TEXT, `points` TEXT, `cardNo` TEXT, `surcharge` TEXT, `status` TEXT, `time` TEXT, `paymentGateway` TEXT, `pennyRounding` INTEGER NOT NULL, `remarks` TEXT, PRIMARY KEY(`transactionId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `pos_order` (`orderId` TEXT NOT NULL, `orderNo` TEXT NOT NULL, `originalOrderId` TEXT, `refundReason` TEXT, `ticketNumber` INTEGER NOT NULL, `ticketNumberSnapshot` TEXT NOT NULL, `storeCode` TEXT NOT NULL, `storeCodeSnapshot` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `stationNumberSnapshot` TEXT, `businessTypeSnapshot` TEXT NOT NULL, `menuId` INTEGER, `menuNameSnapshot` TEXT, `priceGroupSnapshot` TEXT, `sourceDataVersionsJson` TEXT, `orderSource` TEXT, `sourceEntryMode` TEXT NOT NULL, `externalOrderId` TEXT, `externalOrderStatusSnapshot` TEXT, `currencyCode` TEXT NOT NULL, `receiptProvinceSnapshot` TEXT, `taxIncludedSnapshot` INTEGER NOT NULL, `taxExempt` INTEGER NOT NULL, `taxExemptReason` TEXT, `taxExemptApprovedByStaffId` TEXT, `taxExemptApprovedByStaffNameSnapshot` TEXT, `taxExemptAt` TEXT, `createdByStaffId` TEXT, `createdByStaffNameSnapshot` TEXT, `closedByStaffId` TEXT, `closedByStaffNameSnapshot` TEXT, `createdAt` TEXT NOT NULL, `lastUpdatedAt` TEXT NOT NULL, `closedAt` TEXT, `accountingDate` TEXT NOT NULL, `orderStatus` TEXT NOT NULL, `orderType` TEXT NOT NULL, `serviceTypeSnapshot` TEXT, `holdAt` TEXT, `sendKitchenAt` TEXT, `orderNote` TEXT, `deliveryNote` TEXT, `kitchenNote` TEXT, `revision` INTEGER NOT NULL, `schemaVersion` TEXT NOT NULL, `syncStatus` TEXT NOT NULL, `offlineCreated` INTEGER NOT NULL, `syncedAt` TEXT, `paidAt` TEXT, `pickupReadyAt` TEXT, `pickupClearedAt` TEXT, `syncAttemptCount` INTEGER NOT NULL, `syncErrorMessage` TEXT, `itemsSubtotal` TEXT, `discountTotal` TEXT, `orderDiscountTemplateId` INTEGER, `orderDiscountNameSnapshot` TEXT, `orderDiscountType` TEXT, `orderDiscountValue` TEXT, `orderDiscountAmount` TEXT, `taxTotal` TEXT, `serviceChargeTotal` TEXT, `serviceChargeSettingsSnapshotJson` TEXT, `surchargeTotal` TEXT, `cashRoundingAmount` TEXT, `finalTotal` TEXT, `amountDue` TEXT, `amountCollected` TEXT, `tipTotal` TEXT, `changeTotal` TEXT, PRIMARY KEY(`orderId`))");
        // The unique index makes orderNo a second key. Inserting an order whose orderNo is already
        // present fails even when its orderId is new. orderNo is NOT NULL, so the SQLite rule that
        // lets several NULLs share a unique index never applies here.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_pos_order_orderNo` ON `pos_order` (`orderNo`)");
        // The index columns run storeCode, then accountingDate, then ticketNumber. SQLite can
        // therefore use it for filters on storeCode alone, on storeCode with accountingDate, or on
        // all three, but not for a filter on ticketNumber alone. The index is not unique, so two
        // orders may share all three values.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_storeCode_accountingDate_ticketNumber` ON `pos_order` (`storeCode`, `accountingDate`, `ticketNumber`)");
        // Plain indexes on orderStatus and syncStatus speed up filtering by either column. Both
        // columns are NOT NULL TEXT, so a match is an exact, case-sensitive string comparison
        // under SQLite's default BINARY collation.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_orderStatus` ON `pos_order` (`orderStatus`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_syncStatus` ON `pos_order` (`syncStatus`)");
        // Each item belongs to one order through orderId. ON DELETE CASCADE removes the item with
        // its order. ON UPDATE NO ACTION makes any change to a referenced pos_order.orderId fail
        // at the end of the statement while items still point at the old value. revenueSnapshot
        // and discountableSnapshot are the only columns here with a DEFAULT, 1 and 0, so an insert
        // that omits them stores those values. productId is TEXT NOT NULL here, while sync_product
        // keys products on an INTEGER id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pos_order_item` (`orderItemId` TEXT NOT NULL, `orderId` TEXT NOT NULL, `clientLineId` TEXT, `splitSourceJson` TEXT, `allocatedBaseGross` TEXT, `allocatedOverrideGross` TEXT, `originalOrderItemId` TEXT, `comboParentClientLineId` TEXT, `comboGroupId` TEXT, `comboChoiceId` TEXT, `comboSnapshotJson` TEXT, `modifierOriginJson` TEXT, `productId` TEXT NOT NULL, `menuProductLinkId` TEXT, `variantId` TEXT, `productPluSnapshot` TEXT, `productName1Snapshot` TEXT NOT NULL, `productName2Snapshot` TEXT, `productTypeSnapshot` TEXT, `attributeSnapshot` TEXT, `variantName1Snapshot` TEXT, `variantName2Snapshot` TEXT, `categoryId` INTEGER, `categoryName1Snapshot` TEXT, `categoryName2Snapshot` TEXT, `categoryPathSnapshot` TEXT, `revenueSnapshot` INTEGER NOT NULL DEFAULT 1, `discountableSnapshot` INTEGER NOT NULL DEFAULT 0, `quantity` TEXT, `seatNo` INTEGER, `weighted` INTEGER NOT NULL, `weightUnit` TEXT, `weightEntryMode` TEXT, `unitPriceSnapshot` TEXT, `priceOverrideUnitPrice` TEXT, `itemDiscountTemplateId` INTEGER, `itemDiscountNameSnapshot` TEXT, `itemDiscountType` TEXT, `itemDiscountValue` TEXT, `itemDiscountAmount` TEXT, `adjustedByStaffId` TEXT, `adjustedByStaffNameSnapshot` TEXT, `adjustedAt` TEXT, `itemSubtotal` TEXT, `taxClassCodeSnapshot` TEXT, `itemTaxTotal` TEXT, `itemTotal` TEXT, `itemStatus` TEXT NOT NULL, `kitchenStatus` TEXT NOT NULL, `sendToKitchenAt` TEXT, `delaySendAt` TEXT, `printerIdsSnapshotJson` TEXT, `voidReason` TEXT, `voidByStaffId` TEXT, `voidByStaffNameSnapshot` TEXT, `voidedAt` TEXT, `modifierSnapshotJson` TEXT, `itemNote` TEXT, `itemToGo` INTEGER NOT NULL, PRIMARY KEY(`orderItemId`), FOREIGN KEY(`orderId`) REFERENCES `pos_order`(`orderId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // An index on orderId, the child side of the foreign key, lets SQLite find an order's
        // items without scanning the table. That applies to ordinary queries and also to the
        // cascade that runs when an order is deleted.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_item_orderId` ON `pos_order_item` (`orderId`)");
        // A non-unique index on productId, so many items across many orders may name the same
        // product.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_item_productId` ON `pos_order_item` (`productId`)");
        // The unique pair (orderId, clientLineId) stops two lines of one order from sharing a
        // clientLineId, while the same clientLineId may appear under different orders.
        // clientLineId is nullable, and SQLite treats NULLs as distinct in a unique index, so any
        // number of lines in one order may lack a clientLineId.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_pos_order_item_orderId_clientLineId` ON `pos_order_item` (`orderId`, `clientLineId`)");
        // pos_order_item_tax references pos_order_item, not pos_order. Its rows disappear when
        // their item is deleted, including when the item itself goes through the cascade from its
        // order. The orderId column here is NOT NULL and indexed but is not a foreign key, so
        // SQLite does not keep it equal to the item's own orderId. That agreement rests entirely
        // on the code that writes these rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pos_order_item_tax` (`orderItemTaxId` TEXT NOT NULL, `orderId` TEXT NOT NULL, `orderItemId` TEXT NOT NULL, `taxClassCode` TEXT NOT NULL, `taxCode` TEXT, `taxNameSnapshot` TEXT, `taxTypeSnapshot` TEXT, `rateSnapshot` TEXT, `rateTypeSnapshot` TEXT, `taxableAmount` TEXT, `taxAmount` TEXT, PRIMARY KEY(`orderItemTaxId`), FOREIGN KEY(`orderItemId`) REFERENCES `pos_order_item`(`orderItemId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_item_tax_orderId` ON `pos_order_item_tax` (`orderId`)");
        // An index on orderItemId, the child column of the foreign key, keeps each item deletion
        // from scanning this whole table to find the tax rows it must cascade to.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_item_tax_orderItemId` ON `pos_order_item_tax` (`orderItemId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_item_tax_taxClassCode` ON `pos_order_item_tax` (`taxClassCode`)");
        // Order-level tax rows hang directly off pos_order with ON DELETE CASCADE. Unlike
        // pos_order_item_tax, taxCode here is NOT NULL. rateSnapshot, taxableAmount and taxAmount
        // stay nullable TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pos_order_tax` (`orderTaxId` TEXT NOT NULL, `orderId` TEXT NOT NULL, `taxClassCode` TEXT NOT NULL, `taxCode` TEXT NOT NULL, `taxNameSnapshot` TEXT, `taxTypeSnapshot` TEXT, `rateSnapshot` TEXT, `rateTypeSnapshot` TEXT, `taxableAmount` TEXT, `taxAmount` TEXT, PRIMARY KEY(`orderTaxId`), FOREIGN KEY(`orderId`) REFERENCES `pos_order`(`orderId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // An index on the foreign-key column orderId, so the cascade from pos_order and lookups of
        // an order's taxes avoid a full scan.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_tax_orderId` ON `pos_order_tax` (`orderId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_tax_taxClassCode` ON `pos_order_tax` (`taxClassCode`)");
        // Uniqueness covers orderId, taxClassCode, taxCode and rateSnapshot together, so an order
        // holds at most one row per class, code and rate. rateSnapshot is nullable and NULLs count
        // as distinct, so two rows that agree on the first three columns and both have a NULL rate
        // do not collide. Rates are compared as text, so '0.05' and '0.050' count as different
        // rates and can coexist.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_pos_order_tax_orderId_taxClassCode_taxCode_rateSnapshot` ON `pos_order_tax` (`orderId`, `taxClassCode`, `taxCode`, `rateSnapshot`)");
        // Payments attach to an order through orderId and cascade away with it. paymentSequence,
        // paymentMethodCode, paymentMethodNameSnapshot, paymentMethodType, revenue, paymentStatus
        // and paidAt are NOT NULL without defaults, so every insert must supply them. Amounts such
        // as tenderedAmount, appliedAmount and tipAmount are nullable TEXT. The void columns sit
        // in the same row, so a voided payment stays in this table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pos_order_payment` (`paymentId` TEXT NOT NULL, `orderId` TEXT NOT NULL, `paymentSequence` INTEGER NOT NULL, `paymentMethodId` TEXT, `paymentMethodCode` TEXT NOT NULL, `paymentMethodNameSnapshot` TEXT NOT NULL, `paymentMethodType` TEXT NOT NULL, `tenderedAmount` TEXT, `appliedAmount` TEXT, `changeAmount` TEXT, `tipAmount` TEXT, `tipSource` TEXT, `surchargeAmount` TEXT, `surchargeNameSnapshot` TEXT, `surchargeRateSnapshot` TEXT, `surchargeBaseAmountSnapshot` TEXT, `revenue` INTEGER NOT NULL, `transactionRef` TEXT, `createdByStaffId` TEXT, `createdByStaffNameSnapshot` TEXT, `cashDrawerId` TEXT, `shiftId` TEXT, `metaJson` TEXT, `voidedAt` TEXT, `voidedByStaffId` TEXT, `voidedByStaffNameSnapshot` TEXT, `voidReason` TEXT, `voidSource` TEXT, `paymentStatus` TEXT NOT NULL, `paidAt` TEXT NOT NULL, PRIMARY KEY(`paymentId`), FOREIGN KEY(`orderId`) REFERENCES `pos_order`(`orderId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // A child-side index for the cascade from pos_order. Without it, deleting one order would
        // read every payment row to find that order's payments.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_payment_orderId` ON `pos_order_payment` (`orderId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_payment_paymentMethodCode` ON `pos_order_payment` (`paymentMethodCode`)");
        // The table holds one row per (storeCode, accountingDate) pair, with lastAllocated as an
        // INTEGER counter. It has no foreign keys, and nothing in the schema ties lastAllocated to
        // the orderNo or ticketNumber values stored in pos_order. Keeping the counter and those
        // values in step is up to the code that allocates numbers. pos_ticket_sequence, created
        // further down, has the same three columns and key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pos_order_number_sequence` (`storeCode` TEXT NOT NULL, `accountingDate` TEXT NOT NULL, `lastAllocated` INTEGER NOT NULL, PRIMARY KEY(`storeCode`, `accountingDate`))");
        // Rows are keyed by requestId, so a second insert with a requestId already present
        // collides unless a conflict strategy is given. orderId is NOT NULL and indexed but is not
        // a foreign key, so these rows outlive a deleted order. resultOrderIdsJson is plain TEXT
        // that SQLite does not parse.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pos_order_request` (`requestId` TEXT NOT NULL, `operation` TEXT NOT NULL, `orderId` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `printStaffName` TEXT, `resultOrderIdsJson` TEXT, PRIMARY KEY(`requestId`))");
        // Index on orderId, so finding every request recorded against one order avoids a full
        // scan.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_request_orderId` ON `pos_order_request` (`orderId`)");
        // The primary key is orderId itself, so an order has at most one outbox row, and the
        // foreign key on the same column deletes that row along with its order. serverFailureCount
        // has DEFAULT 0, so an insert that omits it still meets NOT NULL. attemptCount has no
        // default and must always be given.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pos_order_sync_outbox` (`orderId` TEXT NOT NULL, `revision` INTEGER NOT NULL, `state` TEXT NOT NULL, `attemptCount` INTEGER NOT NULL, `lastError` TEXT, `payloadJson` TEXT, `serverFailureCount` INTEGER NOT NULL DEFAULT 0, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, PRIMARY KEY(`orderId`), FOREIGN KEY(`orderId`) REFERENCES `pos_order`(`orderId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // state and updatedAt get separate single-column indexes. A query that filters on state
        // and sorts by updatedAt will generally use only one of them and sort or filter the rest
        // in memory.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_sync_outbox_state` ON `pos_order_sync_outbox` (`state`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_sync_outbox_updatedAt` ON `pos_order_sync_outbox` (`updatedAt`)");
        // Refund sessions are keyed by sessionId and carry orderId, activeOrderId, saleRevision
        // and version. None of these is a foreign key, so deleting an order leaves its sessions in
        // place. selectionJson, totalAmount and legsJson are NOT NULL TEXT, so a session cannot be
        // stored without all three.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pos_refund_session` (`sessionId` TEXT NOT NULL, `orderId` TEXT NOT NULL, `activeOrderId` TEXT, `saleRevision` INTEGER NOT NULL, `version` INTEGER NOT NULL, `selectionJson` TEXT NOT NULL, `totalAmount` TEXT NOT NULL, `legsJson` TEXT NOT NULL, `state` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, PRIMARY KEY(`sessionId`))");
        // The unique index on the nullable activeOrderId allows at most one session per non-null
        // value. Any number of sessions may hold NULL there, because SQLite treats NULLs as
        // distinct. Setting a session's activeOrderId to NULL therefore lets another session take
        // that value.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_pos_refund_session_activeOrderId` ON `pos_refund_session` (`activeOrderId`)");
        // Work intents belong to an order through a cascading foreign key. scheduledAt, createdAt
        // and updatedAt are NOT NULL TEXT. Ordering through the scheduledAt index follows string
        // order, which matches time order only when every value uses the same fixed-width format.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pos_order_work_intent` (`workIntentId` TEXT NOT NULL, `orderId` TEXT NOT NULL, `sourceRequestId` TEXT NOT NULL, `workType` TEXT NOT NULL, `state` TEXT NOT NULL, `scheduledAt` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `attemptCount` INTEGER NOT NULL, `lastError` TEXT, `printSnapshotJson` TEXT, PRIMARY KEY(`workIntentId`), FOREIGN KEY(`orderId`) REFERENCES `pos_order`(`orderId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Child-side index for the pos_order cascade and for looking up all intents of one order.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_work_intent_orderId` ON `pos_order_work_intent` (`orderId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_work_intent_scheduledAt` ON `pos_order_work_intent` (`scheduledAt`)");
        // The unique pair (sourceRequestId, workType) lets one request produce at most one intent
        // of each workType. A second insert for the same pair fails, or, under a REPLACE strategy,
        // deletes the earlier row first. Both columns are NOT NULL, so the NULL exemption of
        // unique indexes never applies here.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_pos_order_work_intent_sourceRequestId_workType` ON `pos_order_work_intent` (`sourceRequestId`, `workType`)");
        // pos_operation_log has no foreign keys, so its rows do not depend on orders or devices,
        // and orderId and actorStaffId are nullable. deviceId is NOT NULL but has a declared
        // default, so an insert that leaves it out still succeeds. createdAt and expiresAt are NOT
        // NULL TEXT with their own indexes, so deleting rows whose expiresAt sorts before a given
        // string can use an index range scan.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pos_operation_log` (`logId` TEXT NOT NULL, `eventType` TEXT NOT NULL, `outcome` TEXT NOT NULL, `orderId` TEXT, `actorStaffId` TEXT, `actorStaffName` TEXT, `deviceId` TEXT NOT NULL DEFAULT '', `entityType` TEXT, `entityId` TEXT, `beforeSnapshotJson` TEXT, `afterSnapshotJson` TEXT, `detailsJson` TEXT, `createdAt` TEXT NOT NULL, `expiresAt` TEXT NOT NULL, PRIMARY KEY(`logId`))");
        // Six single-column indexes follow, and every insert into the log must update all six.
        // Each one helps only with its own column, so a filter on two columns, such as eventType
        // and actorStaffId together, still relies on a single index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_operation_log_createdAt` ON `pos_operation_log` (`createdAt`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_operation_log_expiresAt` ON `pos_operation_log` (`expiresAt`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_operation_log_eventType` ON `pos_operation_log` (`eventType`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_operation_log_actorStaffId` ON `pos_operation_log` (`actorStaffId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_operation_log_deviceId` ON `pos_operation_log` (`deviceId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_operation_log_orderId` ON `pos_operation_log` (`orderId`)");
        // Order events cascade away with their order. summary and metaJson are NOT NULL, so an
        // event without details must still store some text in both columns. requestId is nullable,
        // and the schema enforces no link between it and pos_order_request.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pos_order_event` (`eventId` TEXT NOT NULL, `orderId` TEXT NOT NULL, `eventType` TEXT NOT NULL, `eventAt` TEXT NOT NULL, `staffId` TEXT, `staffNameSnapshot` TEXT, `reason` TEXT, `summary` TEXT NOT NULL, `metaJson` TEXT NOT NULL, `requestId` TEXT, PRIMARY KEY(`eventId`), FOREIGN KEY(`orderId`) REFERENCES `pos_order`(`orderId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_event_orderId` ON `pos_order_event` (`orderId`)");
        // pos_order_payment_recalled repeats every column of pos_order_payment in the same order,
        // then adds recallEventId, recalledAt, recalledByStaffId and recalledByStaffNameSnapshot.
        // A payment row can therefore be copied here column for column. The key is paymentId here
        // too, so each payment can be stored here only once.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pos_order_payment_recalled` (`paymentId` TEXT NOT NULL, `orderId` TEXT NOT NULL, `paymentSequence` INTEGER NOT NULL, `paymentMethodId` TEXT, `paymentMethodCode` TEXT NOT NULL, `paymentMethodNameSnapshot` TEXT NOT NULL, `paymentMethodType` TEXT NOT NULL, `tenderedAmount` TEXT, `appliedAmount` TEXT, `changeAmount` TEXT, `tipAmount` TEXT, `tipSource` TEXT, `surchargeAmount` TEXT, `surchargeNameSnapshot` TEXT, `surchargeRateSnapshot` TEXT, `surchargeBaseAmountSnapshot` TEXT, `revenue` INTEGER NOT NULL, `transactionRef` TEXT, `createdByStaffId` TEXT, `createdByStaffNameSnapshot` TEXT, `cashDrawerId` TEXT, `shiftId` TEXT, `metaJson` TEXT, `voidedAt` TEXT, `voidedByStaffId` TEXT, `voidedByStaffNameSnapshot` TEXT, `voidReason` TEXT, `voidSource` TEXT, `paymentStatus` TEXT NOT NULL, `paidAt` TEXT NOT NULL, `recallEventId` TEXT NOT NULL, `recalledAt` TEXT NOT NULL, `recalledByStaffId` TEXT, `recalledByStaffNameSnapshot` TEXT, PRIMARY KEY(`paymentId`), FOREIGN KEY(`orderId`) REFERENCES `pos_order`(`orderId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Child-side index for the cascade from pos_order.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_payment_recalled_orderId` ON `pos_order_payment_recalled` (`orderId`)");
        // recallEventId is NOT NULL and indexed, so all payments recalled under one event can be
        // listed, but it references no table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_payment_recalled_recallEventId` ON `pos_order_payment_recalled` (`recallEventId`)");
        // Same shape as pos_order_number_sequence: one lastAllocated counter per (storeCode,
        // accountingDate). The two tables are independent, so advancing a counter in one leaves
        // the other unchanged.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pos_ticket_sequence` (`storeCode` TEXT NOT NULL, `accountingDate` TEXT NOT NULL, `lastAllocated` INTEGER NOT NULL, PRIMARY KEY(`storeCode`, `accountingDate`))");
        // sync_product keys products on an INTEGER id, which as the table's only INTEGER primary
        // key is also its rowid, so every id must be an integer. Every other column is nullable,
        // including storeId and categoryId, and neither is a foreign key, so categoryId may name a
        // category that has no row. Prices priceA to priceE are TEXT. JSON-named columns such as
        // variantsJson sit alongside the separate sync_product_variant rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_product` (`id` INTEGER NOT NULL, `sort` INTEGER, `categoryId` INTEGER, `name1` TEXT, `name2` TEXT, `shortName` TEXT, `btnColor` TEXT, `description1` TEXT, `description2` TEXT, `remarks` TEXT, `printer` TEXT, `printerId` INTEGER, `createBy` INTEGER, `createTime` TEXT, `updateBy` INTEGER, `updateTime` TEXT, `image` TEXT, `status` INTEGER, `isCombo` INTEGER, `comboType` INTEGER, `isDiscountable` INTEGER, `plu` TEXT, `isOpenPrice` INTEGER, `autoPopupModifierPage` INTEGER, `hideReceipt` INTEGER, `nonRevenue` INTEGER, `isPayout` INTEGER, `priceConfirm` INTEGER, `isScaleItem` INTEGER, `weightUnit` TEXT, `storeId` INTEGER, `taxRateId` INTEGER, `taxClassCode` TEXT, `variantsJson` TEXT, `categoryFullPathJson` TEXT, `priceA` TEXT, `priceB` TEXT, `priceC` TEXT, `priceD` TEXT, `priceE` TEXT, `modifierIdsJson` TEXT, `categoryModifierIdsJson` TEXT, `combosJson` TEXT, `localCreateTime` TEXT, `localUpdateTime` TEXT, PRIMARY KEY(`id`))");
        // Non-unique index on categoryId, so listing the products of one category avoids a full
        // scan; NULL categoryId values are indexed too.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_product_categoryId` ON `sync_product` (`categoryId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_product_storeId` ON `sync_product` (`storeId`)");
        // Variants reference sync_product(id) with ON DELETE CASCADE, so removing a product
        // removes its variants. While foreign keys are on, inserting a variant whose productId has
        // no product row fails, so products must be written before their variants. This table has
        // nine price columns, priceA through priceI, against five on sync_product.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_product_variant` (`id` INTEGER NOT NULL, `productId` INTEGER NOT NULL, `name1` TEXT, `name2` TEXT, `priceA` TEXT, `priceB` TEXT, `priceC` TEXT, `priceD` TEXT, `priceE` TEXT, `priceF` TEXT, `priceG` TEXT, `priceH` TEXT, `priceI` TEXT, `cost` TEXT, `isDefault` INTEGER, `status` INTEGER, `sort` INTEGER, `isCombo` INTEGER, `point` INTEGER, `currentPrice` TEXT, `replacedJson` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`productId`) REFERENCES `sync_product`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Child-side index for the cascade from sync_product.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_product_variant_productId` ON `sync_product_variant` (`productId`)");
        // Link rows pair a productId with a modifierGroupId, and only productId is a foreign key,
        // so a row may name a modifierGroupId that is absent from sync_modifier_group. The id key
        // is separate from the pair, and no unique index covers the pair, so the same pair can be
        // stored twice under two ids.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_product_modifier_group` (`id` INTEGER NOT NULL, `productId` INTEGER NOT NULL, `modifierGroupId` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`productId`) REFERENCES `sync_product`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_product_modifier_group_productId` ON `sync_product_modifier_group` (`productId`)");
        // Index on modifierGroupId, so finding every product linked to one group avoids a full
        // scan.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_product_modifier_group_modifierGroupId` ON `sync_product_modifier_group` (`modifierGroupId`)");
        // Categories form a tree through the nullable parentId, which is indexed but not
        // constrained, so deleting a parent leaves its children in place with a dangling parentId.
        // discountable, status and disabled are nullable INTEGER, so readers must decide what a
        // NULL means as well as 0 and 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_category` (`id` INTEGER NOT NULL, `name1` TEXT, `code` TEXT, `name2` TEXT, `btnColor` TEXT, `remarks` TEXT, `shortName` TEXT, `typeId` INTEGER, `status` INTEGER, `discountable` INTEGER, `printerId` INTEGER, `createBy` INTEGER, `createTime` TEXT, `updateBy` INTEGER, `updateTime` TEXT, `image` TEXT, `sort` INTEGER, `parentId` INTEGER, `storeId` INTEGER, `level` INTEGER, `taxRateId` INTEGER, `taxClassCode` TEXT, `modifierIdsJson` TEXT, `modifiersJson` TEXT, `productsJson` TEXT, `disabled` INTEGER, `fullName` TEXT, `localCreateTime` TEXT, `localUpdateTime` TEXT, PRIMARY KEY(`id`))");
        // Index on parentId, so fetching the direct children of one category is an index lookup.
        // Walking a whole subtree still takes one query per level or a recursive CTE.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_category_parentId` ON `sync_category` (`parentId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_category_storeId` ON `sync_category` (`storeId`)");
        // Same link shape as sync_product_modifier_group, with categoryId cascading from
        // sync_category(id); deleting a category removes its link rows but not the modifier groups
        // they name.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_category_modifier_group` (`id` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, `modifierGroupId` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`categoryId`) REFERENCES `sync_category`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_category_modifier_group_categoryId` ON `sync_category_modifier_group` (`categoryId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_category_modifier_group_modifierGroupId` ON `sync_category_modifier_group` (`modifierGroupId`)");
        // Menus are keyed by id and have no foreign keys, and ownerStoreId is indexed for lookups
        // by store. The nested content also appears as JSON text in menuCategoriesJson and
        // storesJson, next to the separate sync_menu_category rows. Nothing in SQLite keeps that
        // text and those rows in agreement.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_menu` (`id` INTEGER NOT NULL, `name1` TEXT, `name2` TEXT, `btnColor` TEXT, `remarks` TEXT, `createBy` INTEGER, `createTime` TEXT, `updateBy` INTEGER, `updateTime` TEXT, `image` TEXT, `sort` INTEGER, `priceGroupId` TEXT, `ownerStoreId` INTEGER, `status` INTEGER, `startDate` TEXT, `endDate` TEXT, `productRows` INTEGER, `productColumns` INTEGER, `productButtonHeight` INTEGER, `categoryRows` INTEGER, `categoryColumns` INTEGER, `categoryButtonHeight` INTEGER, `menuCategoryColor` TEXT, `menuProductColor` TEXT, `menuFontColor` TEXT, `menuFontSize` INTEGER, `storesJson` TEXT, `menuCategoriesJson` TEXT, `deletedCategoryIdsJson` TEXT, `fullName` TEXT, `localCreateTime` TEXT, `localUpdateTime` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_menu_ownerStoreId` ON `sync_menu` (`ownerStoreId`)");
        // Menu categories cascade from sync_menu(id) through menuId, and
        // sync_menu_category_product in turn cascades from them. Deleting one menu therefore
        // removes its categories and then their product entries, all in one statement. originId
        // and menuId are NOT NULL. parentId is nullable and not a foreign key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_menu_category` (`id` INTEGER NOT NULL, `originId` INTEGER NOT NULL, `menuId` INTEGER NOT NULL, `name1` TEXT, `name2` TEXT, `btnColor` TEXT, `remarks` TEXT, `image` TEXT, `sort` INTEGER, `parentId` INTEGER, `level` INTEGER, `categoryButtonColor` TEXT, `categoryFontSize` INTEGER, `categoryFontColor` TEXT, `productIdsJson` TEXT, `childrenJson` TEXT, `productsJson` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`menuId`) REFERENCES `sync_menu`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_menu_category_menuId` ON `sync_menu_category` (`menuId`)");
        // Index on parentId for walking the category tree inside a menu; with the menuId index, a
        // filter on both columns still uses one index at a time.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_menu_category_parentId` ON `sync_menu_category` (`parentId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_menu_category_originId` ON `sync_menu_category` (`originId`)");
        // productId is nullable and references nothing, so an entry may name no product, or a
        // product id with no row in sync_product. Deleting the entry's sync_menu_category row
        // removes it through the categoryId cascade.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_menu_category_product` (`id` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, `productId` INTEGER, `displayName1` TEXT, `displayName2` TEXT, `productButtonColor` TEXT, `productFontSize` INTEGER, `productFontColor` TEXT, `sort` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`categoryId`) REFERENCES `sync_menu_category`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_menu_category_product_categoryId` ON `sync_menu_category_product` (`categoryId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_menu_category_product_productId` ON `sync_menu_category_product` (`productId`)");
        // Modifier groups have no foreign keys. maxQuantity and minQuantity are nullable INTEGER
        // with no CHECK relating them, so the schema accepts a row with minQuantity 3 and
        // maxQuantity 1; any bound must be enforced by the code that reads them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_modifier_group` (`id` INTEGER NOT NULL, `type` INTEGER, `name1` TEXT, `name2` TEXT, `maxQuantity` INTEGER, `minQuantity` INTEGER, `status` INTEGER, `isEmenu` INTEGER, `isOnline` INTEGER, `isAll` INTEGER, `createBy` INTEGER, `createTime` TEXT, `updateBy` INTEGER, `updateTime` TEXT, `sort` INTEGER, `storeId` INTEGER, `itemsJson` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_modifier_group_storeId` ON `sync_modifier_group` (`storeId`)");
        // Modifier items cascade from sync_modifier_group(id) through groupId, which is NOT NULL.
        // While foreign keys are on, every item must therefore name an existing group when
        // inserted. productId is nullable and indexed, with no foreign key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_modifier_item` (`id` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `name1` TEXT, `name2` TEXT, `price` TEXT, `productId` INTEGER, `status` INTEGER, `sort` INTEGER, `isFixedPrice` INTEGER, `isDefault` INTEGER, `priceGroupId` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`groupId`) REFERENCES `sync_modifier_group`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_modifier_item_groupId` ON `sync_modifier_item` (`groupId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_modifier_item_productId` ON `sync_modifier_item` (`productId`)");
        // sync_table holds position and size as nullable INTEGER x, y, w and h, along with colour
        // and font settings. floorId, storeId and menuId are indexed, but none is a foreign key,
        // so a menuId can keep pointing at a sync_menu row that was deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_table` (`id` INTEGER NOT NULL, `floorId` INTEGER, `name` TEXT, `shape` TEXT, `type` TEXT, `x` INTEGER, `y` INTEGER, `w` INTEGER, `h` INTEGER, `color` TEXT, `border` TEXT, `fontSize` INTEGER, `fontColor` TEXT, `isBold` INTEGER, `storeId` INTEGER, `capacity` INTEGER, `section` TEXT, `isDiscount` INTEGER, `discountRate` TEXT, `isServiceCharge` INTEGER, `rotation` INTEGER, `status` INTEGER, `menuId` INTEGER, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_table_floorId` ON `sync_table` (`floorId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_table_storeId` ON `sync_table` (`storeId`)");
        // The three indexes on floorId, storeId and menuId each serve a filter on one of those
        // columns.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_table_menuId` ON `sync_table` (`menuId`)");
        // Users are keyed by an INTEGER id. loginName is indexed but not unique, so two users may
        // share a loginName, and a lookup by it can return more than one row. pinCode is plain
        // nullable TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_user` (`id` INTEGER NOT NULL, `loginName` TEXT, `pinCode` TEXT, `firstName` TEXT, `lastName` TEXT, `storeId` INTEGER, `permissionDetailsJson` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_user_storeId` ON `sync_user` (`storeId`)");
        // Non-unique index on loginName; its lookups compare case-sensitively under the default
        // collation, so 'Admin' and 'admin' are different keys.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_user_loginName` ON `sync_user` (`loginName`)");
        // Each permission is one row keyed by (userId, permission), so a user cannot hold the same
        // permission twice, and the rows cascade away with their sync_user row. Both key columns
        // are NOT NULL. The key already orders rows by userId first. The extra permission index
        // covers lookups of every user who holds one permission.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_user_permission` (`userId` INTEGER NOT NULL, `permission` TEXT NOT NULL, PRIMARY KEY(`userId`, `permission`), FOREIGN KEY(`userId`) REFERENCES `sync_user`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_user_permission_userId` ON `sync_user_permission` (`userId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_user_permission_permission` ON `sync_user_permission` (`permission`)");
        // One id and one nullable payload TEXT column, and no index beyond the primary key; SQLite
        // never looks inside payload.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_store_profile` (`id` INTEGER NOT NULL, `payload` TEXT, PRIMARY KEY(`id`))");
        // sync_pos_settings is the widest table here. Apart from id and storeId, every column is
        // nullable, so each flag may be NULL as well as 0 or 1, and readers must handle that third
        // case. storeId also acts as the parent key for sync_payment_method,
        // sync_discount_template and sync_logical_printer.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_pos_settings` (`id` INTEGER NOT NULL, `storeId` INTEGER NOT NULL, `accountingDayCutTime` TEXT, `enableSoldOutControl` INTEGER, `enableProductSerialNumber` INTEGER, `autoEnableBarcodeScan` INTEGER, `autoSelectModifier` INTEGER, `autoDecimalInput` INTEGER, `useQuantityAsWeight` INTEGER, `manualWeight` INTEGER, `duplicateWeightWarning` INTEGER, `mergeProductWeight` INTEGER, `delayedWeightEntry` INTEGER, `posMonitoringLog` INTEGER, `posOperationLogRetentionDays` INTEGER, `idleAutoLogoutTimeout` INTEGER, `posUiLanguage` TEXT, `posMenuLanguage` TEXT, `ticketingDisplayRows` INTEGER, `ticketingTicketKeepTime` INTEGER, `ticketingDisplayLanguage` TEXT, `ticketingDisplayDirection` TEXT, `ticketingTitleFontSize` INTEGER, `ticketingPickupNumberFontSize` INTEGER, `ticketingPickupNumberFontWeight` TEXT, `ticketingLeftPanelBackgroundColor` TEXT, `ticketingRightPanelBackgroundColor` TEXT, `ticketingPreparingPickupNumberFontColor` TEXT, `ticketingReadyPickupNumberFontColor` TEXT, `popupOrderEvent` INTEGER, `orderEventInterval` INTEGER, `popupBellEvent` INTEGER, `showCheckout` INTEGER, `requireGuestCount` INTEGER, `adultLabel` TEXT, `childLabel` TEXT, `showOpenTableTimer` INTEGER, `tableFlashWarningMinutes` INTEGER, `seatNumberFunction` INTEGER, `printReceiptOnHold` INTEGER, `sendKitchenOnHold` INTEGER, `delaySendKitchenOnHoldWithTimer` INTEGER, `priceIncludesTax` INTEGER, `taxExemptEnable` INTEGER, `serviceChargeName` TEXT, `serviceChargeStatus` INTEGER, `serviceChargeType` TEXT, `serviceChargeRateAmount` TEXT, `serviceChargeAfterDiscount` INTEGER, `serviceChargeAfterTax` INTEGER, `serviceChargeApplyTax` INTEGER, `serviceChargeNonRevenue` INTEGER, `serviceChargeOpenPrice` INTEGER, `serviceChargeApplyToTableType` TEXT, `tipBeforeTax` INTEGER, `enableSuggestedTips` INTEGER, `suggestedTipPercent1` TEXT, `suggestedTipPercent2` TEXT, `suggestedTipPercent3` TEXT, `nonCashTipDeductFromNetSales` INTEGER, `enableItemDiscount` INTEGER, `enableOrderDiscount` INTEGER, `enablePriceOverride` INTEGER, `paymentGatewayProvider` TEXT, `paymentConfirmation` INTEGER, `overPaymentWarningPercent` INTEGER, `paymentPopupAutoCloseTimeout` INTEGER, `alwaysOpenCashDrawer` INTEGER, `enableCashInOut` INTEGER, `roundCashAmount` INTEGER, `printTicketNumber` INTEGER, `ticketNumberRangeStart` INTEGER, `ticketNumberRangeEnd` INTEGER, `printTicketNumberForTogo` INTEGER, `printTicketNumberForDelivery` INTEGER, `printTicketNumberForOther` INTEGER, `printTicketNumberAsQrCode` INTEGER, `printFullInvoiceNumber` INTEGER, `printCustomerReceiptHeader` INTEGER, `printMerchantCopy` INTEGER, `printMerchantCopyOnReprint` INTEGER, `receiptLanguage` TEXT, `receiptFontSize` INTEGER, `leavePageAfterPrintReceipt` INTEGER, `receiptCopiesDineIn` INTEGER, `receiptCopiesTakeout` INTEGER, `receiptCopiesDelivery` INTEGER, `printReceiptBarcode` INTEGER, `receiptConsolidateIdenticalItems` INTEGER, `receiptMergeIdenticalWeightItems` INTEGER, `printReturnedItems` INTEGER, `receiptPrintGuestCount` INTEGER, `receiptPrintOrderNote` INTEGER, `receiptPrintItemNote` INTEGER, `receiptPrintZeroPriceModifier` INTEGER, `printVipInfo` INTEGER, `printVipBalance` INTEGER, `printVipPoints` INTEGER, `printVipForTakeout` INTEGER, `printVipForDelivery` INTEGER, `printChangeSlip` INTEGER, `changeSlipShowOrderNumber` INTEGER, `changeSlipShowDateTime` INTEGER, `changeSlipShowServerName` INTEGER, `confirmBeforeSendKitchen` INTEGER, `deleteItemSendKitchen` INTEGER, `leavePageAfterSendKitchen` INTEGER, `kitchenPrintOrderNote` INTEGER, `orderNoteColorInverted` INTEGER, `orderNoteFontSize` INTEGER, `kitchenPrintItemNote` INTEGER, `productDescriptionAsModifier` INTEGER, `modifierColorInverted` INTEGER, `comboSubcomboPrintTogether` INTEGER, `comboHeader` INTEGER, `kitchenPrintInvoiceNumber` INTEGER, `bigInvoiceNumber` INTEGER, `bigInvoiceNumberFontSize` INTEGER, `kitchenPrintPrinterName` INTEGER, `kitchenPrintEmployeeName` INTEGER, `printKitchenSummaryTitle` INTEGER, `kitchenPrintDateTime` INTEGER, `kitchenShowTimeOnly` INTEGER, `bigKitchenDate` INTEGER, `bigKitchenDateFontSize` INTEGER, `printVipRemarkOnKitchen` INTEGER, `deletedItemColorInverted` INTEGER, `kitchenPrintTableName` INTEGER, `tableNameFontSize` INTEGER, `kitchenPrintTableNoFooter` INTEGER, `kitchenPrintGuestCount` INTEGER, `kitchenPrintSeatNumber` INTEGER, `kitchenConsolidateIdenticalItems` INTEGER, `kitchenMergeIdenticalWeightItems` INTEGER, `autoPrintSummary` INTEGER, `printFullSummaryWhenAddingItems` INTEGER, `summaryPrintOrderNote` INTEGER, `summaryConsolidatedItemQuantity` INTEGER, `printSummaryForDineIn` INTEGER, `printSummaryForPickup` INTEGER, `printSummaryForDelivery` INTEGER, `summaryLanguage` TEXT, `summaryFontSize` INTEGER, `summarySpaceAdjust` INTEGER, `labelPrintLeftOffset` INTEGER, `labelPrintTopOffset` INTEGER, `labelVerticalGap` INTEGER, `labelPrintModifierInSingleLine` INTEGER, `labelPrintDateTime` INTEGER, `labelPrintTableName` INTEGER, `enableLdwOnlineOrdering` INTEGER, `enableOnlineOrderSound` INTEGER, `onlineOrderSound` TEXT, `onlineOrderSoundRepeatUntilHandled` INTEGER, `ldwApiEndpoint` TEXT, `ldwApiUsername` TEXT, `ldwApiPassword` TEXT, `uploadProductMenu` INTEGER, `syncSoldOutItems` INTEGER, `soldOutSyncInterval` INTEGER, `allowZeroPriceItemUpload` INTEGER, `allowOnlineOrderCombine` INTEGER, `addCustomerPhoneToOrderNote` INTEGER, `ldwPrintSummary` INTEGER, `ldwSummaryLanguage` TEXT, `ldwPrintSummaryForDineIn` INTEGER, `ldwPrintSummaryForTakeout` INTEGER, `ldwKitchenPrintItemNote` INTEGER, `ldwKitchenPrintOrderNote` INTEGER, `membershipMode` TEXT, `vipPointEarnRate` TEXT, `vipPointRedemptionRate` TEXT, `vipLevelConfigJson` TEXT, `owEndpointUrl` TEXT, `owStoreId` TEXT, `owApiToken` TEXT, `owMerchantId` TEXT, `owUploadProductMenu` INTEGER, `createBy` INTEGER, `createTime` TEXT, `updateBy` INTEGER, `updateTime` TEXT, PRIMARY KEY(`id`))");
        // SQLite requires the parent columns of a foreign key to be the primary key or covered by
        // a unique index. Without this index, the three child tables that reference storeId would
        // raise a foreign key mismatch error once foreign keys are enforced. The index also limits
        // the table to one settings row per storeId.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sync_pos_settings_storeId` ON `sync_pos_settings` (`storeId`)");
        // Payment methods reference sync_pos_settings(storeId), not its id, with ON DELETE
        // CASCADE. Replacing a store's settings row by deleting and reinserting it therefore also
        // deletes that store's payment methods. While foreign keys are on, inserting a method for
        // a storeId with no settings row fails, so the settings must be written first.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_payment_method` (`id` INTEGER NOT NULL, `storeId` INTEGER NOT NULL, `name1` TEXT, `name2` TEXT, `paymentType` TEXT, `paymentGateway` INTEGER, `noChange` INTEGER, `nonRevenue` INTEGER, `surchargeRate` TEXT, `status` INTEGER, `sort` INTEGER, `kioskAvailable` INTEGER, `createBy` INTEGER, `createTime` TEXT, `updateBy` INTEGER, `updateTime` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`storeId`) REFERENCES `sync_pos_settings`(`storeId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Child-side index on storeId, used by the cascade from sync_pos_settings and by per-store
        // lookups.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_payment_method_storeId` ON `sync_payment_method` (`storeId`)");
        // Same parent link as sync_payment_method: each row needs a matching sync_pos_settings
        // storeId and is deleted with it. discountValue is TEXT, and discountType and
        // discountScope are free TEXT with no CHECK restricting their values.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_discount_template` (`id` INTEGER NOT NULL, `storeId` INTEGER NOT NULL, `name` TEXT, `discountType` TEXT, `discountValue` TEXT, `discountScope` TEXT, `status` INTEGER, `sort` INTEGER, `createBy` INTEGER, `createTime` TEXT, `updateBy` INTEGER, `updateTime` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`storeId`) REFERENCES `sync_pos_settings`(`storeId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_discount_template_storeId` ON `sync_discount_template` (`storeId`)");
        // Printer definitions also hang off sync_pos_settings(storeId) with a cascading delete.
        // Their font sizes are nullable INTEGER, and printMode and the language columns are
        // unconstrained TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_logical_printer` (`id` INTEGER NOT NULL, `storeId` INTEGER NOT NULL, `printerName` TEXT, `remark` TEXT, `status` INTEGER, `sort` INTEGER, `printMode` TEXT, `productPrintLanguage` TEXT, `modifierPrintLanguage` TEXT, `itemNameFontSize` INTEGER, `modifierFontSize` INTEGER, `printShortName` INTEGER, `createBy` INTEGER, `createTime` TEXT, `updateBy` INTEGER, `updateTime` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`storeId`) REFERENCES `sync_pos_settings`(`storeId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_logical_printer_storeId` ON `sync_logical_printer` (`storeId`)");
        // A single-column table whose primary key taxClassCode is the parent for sync_tax_item. A
        // TEXT primary key is not a rowid alias, so SQLite keeps a separate automatic index to
        // enforce it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_tax_class` (`taxClassCode` TEXT NOT NULL, PRIMARY KEY(`taxClassCode`))");
        // Tax items belong to a class through taxClassCode with ON DELETE CASCADE, so deleting a
        // class removes its items. Their own key is taxItemKey. rate and the date columns are
        // TEXT, so choosing the rate in force on a date by comparing startDate and endDate is a
        // string comparison and depends on a uniform format.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_tax_item` (`taxItemKey` TEXT NOT NULL, `taxClassCode` TEXT NOT NULL, `code` TEXT, `type` TEXT, `name` TEXT, `startDate` TEXT, `endDate` TEXT, `rate` TEXT, `rateType` TEXT, PRIMARY KEY(`taxItemKey`), FOREIGN KEY(`taxClassCode`) REFERENCES `sync_tax_class`(`taxClassCode`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_tax_item_taxClassCode` ON `sync_tax_item` (`taxClassCode`)");
        // Non-unique index on code, so one tax code may appear under several classes or in several
        // rows with different date ranges.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_tax_item_code` ON `sync_tax_item` (`code`)");
        // One row per dataModule name, with serverId, storeId, url, version and update times as
        // nullable columns. serverId and storeId are indexed but unconstrained.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_data_version` (`dataModule` TEXT NOT NULL, `serverId` INTEGER, `storeId` INTEGER, `url` TEXT, `version` INTEGER, `updateTime` TEXT, `localUpdateTime` TEXT, PRIMARY KEY(`dataModule`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_data_version_serverId` ON `sync_data_version` (`serverId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_data_version_storeId` ON `sync_data_version` (`storeId`)");
        // Devices are keyed by a TEXT deviceId and are the parent of device_sync_state and
        // device_module_version. boxAppEnabled and isActive are nullable INTEGER, so a filter such
        // as boxAppEnabled = 1 skips rows where the column is NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `registered_device` (`deviceId` TEXT NOT NULL, `serverId` INTEGER, `storeId` INTEGER, `storeLicenseId` INTEGER, `databaseCode` TEXT, `code` TEXT, `deviceName` TEXT, `deviceType` TEXT, `stationNumber` TEXT, `deviceDisplayCode` TEXT, `boxAppEnabled` INTEGER, `status` TEXT, `isActive` INTEGER, `registeredAt` TEXT, `lastHeartbeatTime` TEXT, `startDate` TEXT, `endDate` TEXT, `graceDays` INTEGER, `localStartDate` TEXT, `localEndDate` TEXT, `localBoundTime` TEXT, `localBeatTime` TEXT, PRIMARY KEY(`deviceId`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_registered_device_serverId` ON `registered_device` (`serverId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_registered_device_storeId` ON `registered_device` (`storeId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_registered_device_status` ON `registered_device` (`status`)");
        // Four single-column indexes, on serverId, storeId, status and boxAppEnabled. An index on
        // a column with only a few distinct values, such as boxAppEnabled, narrows a scan only a
        // little.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_registered_device_boxAppEnabled` ON `registered_device` (`boxAppEnabled`)");
        // deviceId is both the primary key and the foreign key, so each device has at most one row
        // here, and deleting the device deletes that row. Because the key is already indexed, the
        // cascade needs no extra index.
        db.execSQL("CREATE TABLE IF NOT EXISTS `device_sync_state` (`deviceId` TEXT NOT NULL, `activeSyncRunId` TEXT, `syncStatus` TEXT, `initialSyncComplete` INTEGER, `lastSyncAttemptAt` TEXT, `lastSyncCompletedAt` TEXT, `lastSyncError` TEXT, PRIMARY KEY(`deviceId`), FOREIGN KEY(`deviceId`) REFERENCES `registered_device`(`deviceId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Keyed by (deviceId, dataModule), giving one version row per module per device, and
        // removed together with the device.
        db.execSQL("CREATE TABLE IF NOT EXISTS `device_module_version` (`deviceId` TEXT NOT NULL, `dataModule` TEXT NOT NULL, `syncRunId` TEXT, `version` INTEGER, `stamp` TEXT, `syncStatus` TEXT, `lastAppliedAt` TEXT, `lastError` TEXT, PRIMARY KEY(`deviceId`, `dataModule`), FOREIGN KEY(`deviceId`) REFERENCES `registered_device`(`deviceId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_device_module_version_deviceId` ON `device_module_version` (`deviceId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_device_module_version_dataModule` ON `device_module_version` (`dataModule`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_device_module_version_syncStatus` ON `device_module_version` (`syncStatus`)");
        // Runs are keyed by runId and have no foreign keys, so deviceId here is not checked
        // against registered_device. totalTasks and completedTasks are nullable INTEGER, so a
        // ratio such as completedTasks over totalTasks needs guards for both NULL and zero.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_run` (`runId` TEXT NOT NULL, `syncType` TEXT, `status` TEXT, `deviceId` TEXT, `startedAt` TEXT, `completedAt` TEXT, `totalTasks` INTEGER, `completedTasks` INTEGER, `errorMessage` TEXT, PRIMARY KEY(`runId`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_run_syncType` ON `sync_run` (`syncType`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_run_status` ON `sync_run` (`status`)");
        // Indexes on syncType, status and startedAt. startedAt is TEXT, so the most recent run
        // comes last in ascending order only if all values share one sortable format.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_run_startedAt` ON `sync_run` (`startedAt`)");
        // Each task row is keyed by (runId, taskKey) and cascades from sync_run, so deleting a run
        // removes all of its task rows. A task key can therefore repeat across runs but not within
        // one.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_task_state` (`runId` TEXT NOT NULL, `taskKey` TEXT NOT NULL, `displayOrder` INTEGER, `status` TEXT, `attemptCount` INTEGER, `startedAt` TEXT, `completedAt` TEXT, `sourceStamp` TEXT, `recordCount` INTEGER, `errorMessage` TEXT, PRIMARY KEY(`runId`, `taskKey`), FOREIGN KEY(`runId`) REFERENCES `sync_run`(`runId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_task_state_runId` ON `sync_task_state` (`runId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_task_state_status` ON `sync_task_state` (`status`)");
        // displayOrder is a nullable INTEGER with its own index. In ascending ORDER BY
        // displayOrder, SQLite places NULL rows first.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_task_state_displayOrder` ON `sync_task_state` (`displayOrder`)");
        // One row per dataModule. lastRunId is not a foreign key to sync_run, so it can still name
        // a run after that run has been deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_module_state` (`dataModule` TEXT NOT NULL, `version` INTEGER, `stamp` TEXT, `status` TEXT, `lastRunId` TEXT, `lastAttemptAt` TEXT, `lastCompletedAt` TEXT, `recordCount` INTEGER, `lastError` TEXT, PRIMARY KEY(`dataModule`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_module_state_status` ON `sync_module_state` (`status`)");
        // Index on lastRunId, so finding every module last touched by one run avoids a full scan.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_module_state_lastRunId` ON `sync_module_state` (`lastRunId`)");
        // Keyed by (entityType, entityId), so an entity is either present once or absent, and
        // marking the same entity again collides unless the insert replaces. updatedByStaffId is
        // NOT NULL INTEGER, while the staff ids in the order tables are TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pos_sold_out` (`entityType` TEXT NOT NULL, `entityId` INTEGER NOT NULL, `updatedAt` TEXT NOT NULL, `updatedByStaffId` INTEGER NOT NULL, `updatedByStaffName` TEXT NOT NULL, PRIMARY KEY(`entityType`, `entityId`))");
        // Cash movements stand alone, with no foreign keys and no secondary indexes. attemptCount
        // and nextAttemptAt default to 0. nextAttemptAt and uploadedAt are INTEGER, unlike the
        // TEXT timestamps elsewhere, while occurredAt and accountingDate remain TEXT. With no
        // index on syncStatus or nextAttemptAt, selecting rows by either column reads the whole
        // table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pos_cash_movement` (`movementId` TEXT NOT NULL, `storeCode` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `stationNumber` TEXT NOT NULL, `staffId` TEXT NOT NULL, `staffName` TEXT NOT NULL, `type` TEXT NOT NULL, `amount` TEXT NOT NULL, `reason` TEXT NOT NULL, `currencyCode` TEXT NOT NULL, `occurredAt` TEXT NOT NULL, `accountingDate` TEXT NOT NULL, `syncStatus` TEXT NOT NULL, `attemptCount` INTEGER NOT NULL DEFAULT 0, `nextAttemptAt` INTEGER NOT NULL DEFAULT 0, `lastErrorCode` TEXT, `uploadedAt` INTEGER, PRIMARY KEY(`movementId`))");
        // room_master_table is Room's own bookkeeping table and is not an entity. dropAllTables,
        // clearAllTables, onValidateSchema and the invalidation tracker all leave it out.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id makes INSERT OR REPLACE keep a single row that is overwritten on each
        // create. The hash written here must equal the first hash given to RoomOpenHelper. If only
        // one of the two is changed, every later open fails the identity check.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6f22691b4620f3ba3140d6410e51e38f')");
      }

      // Runs when RoomOpenHelper falls back to a destructive migration. Each table is dropped with
      // IF EXISTS, so a file that lacks some of them raises no error, and createAllTables then
      // rebuilds the schema. All rows in these tables are lost. room_master_table is not dropped;
      // its row is overwritten when the schema is recreated.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Dropping a table in SQLite also drops its indexes, so the CREATE INDEX statements need
        // no matching DROP INDEX. The order follows createAllTables.
        db.execSQL("DROP TABLE IF EXISTS `POSTransaction`");
        db.execSQL("DROP TABLE IF EXISTS `transactionItem`");
        db.execSQL("DROP TABLE IF EXISTS `transactionItemTax`");
        db.execSQL("DROP TABLE IF EXISTS `POSPayment`");
        db.execSQL("DROP TABLE IF EXISTS `pos_order`");
        db.execSQL("DROP TABLE IF EXISTS `pos_order_item`");
        db.execSQL("DROP TABLE IF EXISTS `pos_order_item_tax`");
        db.execSQL("DROP TABLE IF EXISTS `pos_order_tax`");
        db.execSQL("DROP TABLE IF EXISTS `pos_order_payment`");
        db.execSQL("DROP TABLE IF EXISTS `pos_order_number_sequence`");
        db.execSQL("DROP TABLE IF EXISTS `pos_order_request`");
        db.execSQL("DROP TABLE IF EXISTS `pos_order_sync_outbox`");
        db.execSQL("DROP TABLE IF EXISTS `pos_refund_session`");
        db.execSQL("DROP TABLE IF EXISTS `pos_order_work_intent`");
        db.execSQL("DROP TABLE IF EXISTS `pos_operation_log`");
        db.execSQL("DROP TABLE IF EXISTS `pos_order_event`");
        db.execSQL("DROP TABLE IF EXISTS `pos_order_payment_recalled`");
        db.execSQL("DROP TABLE IF EXISTS `pos_ticket_sequence`");
        db.execSQL("DROP TABLE IF EXISTS `sync_product`");
        db.execSQL("DROP TABLE IF EXISTS `sync_product_variant`");
        db.execSQL("DROP TABLE IF EXISTS `sync_product_modifier_group`");
        db.execSQL("DROP TABLE IF EXISTS `sync_category`");
        db.execSQL("DROP TABLE IF EXISTS `sync_category_modifier_group`");
        db.execSQL("DROP TABLE IF EXISTS `sync_menu`");
        db.execSQL("DROP TABLE IF EXISTS `sync_menu_category`");
        db.execSQL("DROP TABLE IF EXISTS `sync_menu_category_product`");
        db.execSQL("DROP TABLE IF EXISTS `sync_modifier_group`");
        db.execSQL("DROP TABLE IF EXISTS `sync_modifier_item`");
        db.execSQL("DROP TABLE IF EXISTS `sync_table`");
        db.execSQL("DROP TABLE IF EXISTS `sync_user`");
        db.execSQL("DROP TABLE IF EXISTS `sync_user_permission`");
        db.execSQL("DROP TABLE IF EXISTS `sync_store_profile`");
        db.execSQL("DROP TABLE IF EXISTS `sync_pos_settings`");
        db.execSQL("DROP TABLE IF EXISTS `sync_payment_method`");
        db.execSQL("DROP TABLE IF EXISTS `sync_discount_template`");
        db.execSQL("DROP TABLE IF EXISTS `sync_logical_printer`");
        db.execSQL("DROP TABLE IF EXISTS `sync_tax_class`");
        db.execSQL("DROP TABLE IF EXISTS `sync_tax_item`");
        db.execSQL("DROP TABLE IF EXISTS `sync_data_version`");
        db.execSQL("DROP TABLE IF EXISTS `registered_device`");
        db.execSQL("DROP TABLE IF EXISTS `device_sync_state`");
        db.execSQL("DROP TABLE IF EXISTS `device_module_version`");
        db.execSQL("DROP TABLE IF EXISTS `sync_run`");
        db.execSQL("DROP TABLE IF EXISTS `sync_task_state`");
        db.execSQL("DROP TABLE IF EXISTS `sync_module_state`");
        db.execSQL("DROP TABLE IF EXISTS `pos_sold_out`");
        db.execSQL("DROP TABLE IF EXISTS `pos_cash_movement`");
        // Once the tables are gone, each registered RoomDatabase.Callback receives
        // onDestructiveMigration with the same connection, in list order. The null check covers a
        // database built with no callbacks. The loop reads the size once, so a callback added
        // during the loop is not called.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onDestructiveMigration(db);
          }
        }
      }

      // Called for a newly created file after createAllTables, so callbacks see the complete
      // schema and may insert starting rows. It only forwards to user callbacks; the
      // per-connection setup happens in onOpen.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onCreate(db);
          }
        }
      }

      // Runs every time a connection is opened, after any create or migration step. It sets up the
      // state the rest of the class relies on.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the connection in the field the RoomDatabase base class reads, so the DAOs and
        // the callbacks below work on this connection.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Starts table-change tracking on this connection, so that observers of the names listed
        // in createInvalidationTracker are notified when a write changes one of those tables.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onOpen(db);
          }
        }
      }

      // Before any migration runs, DBUtil.dropFtsSyncTriggers removes the triggers Room uses to
      // keep FTS tables in step with their content tables, so migration statements do not fire
      // them.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing runs after migration here; checking that the migrated schema matches is done by
      // onValidateSchema.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Compares the 47 entity tables, in creation order, with what SQLite reports for the open
      // file. It returns at the first table that differs, so one call reports at most one mismatch
      // and the tables after it go unchecked. RoomOpenHelper turns a false result into an
      // IllegalStateException that carries this message. Only a pass through every block reaches
      // the success result at the end.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The map's initial capacity equals the 28 columns added below. Capacity only avoids
        // rehashing and sets no limit, so an extra put would still be accepted. Entries are keyed
        // by column name, and TableInfo.equals compares the maps by those names, so a column
        // renamed in SQL but not here produces a mismatch.
        final HashMap<String, TableInfo.Column> _columnsPOSTransaction = new HashMap<String, TableInfo.Column>(28);
        // TableInfo.Column takes the name, declared type, NOT NULL flag, position in the primary
        // key, default value, and where the description came from. Position 0 means the column is
        // not in the key and 1 marks the first key column. transactionId gets notNull true and
        // position 1, matching TEXT NOT NULL and PRIMARY KEY(`transactionId`) above.
        _columnsPOSTransaction.put("transactionId", new TableInfo.Column("transactionId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("referenceTransactionId", new TableInfo.Column("referenceTransactionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("storeId", new TableInfo.Column("storeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("stationNo", new TableInfo.Column("stationNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("transactionType", new TableInfo.Column("transactionType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("createdTime", new TableInfo.Column("createdTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("updatedTime", new TableInfo.Column("updatedTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("UserId", new TableInfo.Column("UserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("userName", new TableInfo.Column("userName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("tableId", new TableInfo.Column("tableId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("tableName", new TableInfo.Column("tableName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("guestCount", new TableInfo.Column("guestCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("totalAmount", new TableInfo.Column("totalAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("subTotal", new TableInfo.Column("subTotal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("subtotalDiscount", new TableInfo.Column("subtotalDiscount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("dollorDiscount", new TableInfo.Column("dollorDiscount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("totalTax", new TableInfo.Column("totalTax", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("totalItemCount", new TableInfo.Column("totalItemCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("orderNote", new TableInfo.Column("orderNote", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("remarks", new TableInfo.Column("remarks", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("orderSeq", new TableInfo.Column("orderSeq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("tableSeq", new TableInfo.Column("tableSeq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("summaryPrinted", new TableInfo.Column("summaryPrinted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("sent", new TableInfo.Column("sent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("sentCount", new TableInfo.Column("sentCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("lockedBy", new TableInfo.Column("lockedBy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSTransaction.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // POSTransaction declares no foreign keys and no indexes, so both expected sets are empty.
        // An index added to the file by other code would then show up as a difference when the two
        // descriptions are compared.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPOSTransaction = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPOSTransaction = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPOSTransaction = new TableInfo("POSTransaction", _columnsPOSTransaction, _foreignKeysPOSTransaction, _indicesPOSTransaction);
        final TableInfo _existingPOSTransaction = TableInfo.read(db, "POSTransaction");
        // TableInfo.equals matches the table name, the columns, the foreign keys and, when both
        // sides report them, the indexes. Maps and sets are compared by content, so the order of
        // the put and add calls above does not affect the result.
        if (!_infoPOSTransaction.equals(_existingPOSTransaction)) {
          // The message names the table and its entity class, then prints the expected and found
          // descriptions one after the other. Comparing the two texts shows which column, key or
          // index differs.
          return new RoomOpenHelper.ValidationResult(false, "POSTransaction(com.mirafen.pos.BoxApp.entities.POSTransaction).\n"
                  + " Expected:\n" + _infoPOSTransaction + "\n"
                  + " Found:\n" + _existingPOSTransaction);
        }
        // transactionItem expects 20 columns, with id alone at key position 1 and NOT NULL. Every
        // other column is nullable, as in the CREATE statement, and no foreign keys or indexes are
        // expected.
        final HashMap<String, TableInfo.Column> _columnsTransactionItem = new HashMap<String, TableInfo.Column>(20);
        _columnsTransactionItem.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("transactionId", new TableInfo.Column("transactionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("productId", new TableInfo.Column("productId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("productVarId", new TableInfo.Column("productVarId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("name1", new TableInfo.Column("name1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("name2", new TableInfo.Column("name2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("barcode", new TableInfo.Column("barcode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("PLU", new TableInfo.Column("PLU", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("quantity", new TableInfo.Column("quantity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("price", new TableInfo.Column("price", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("salsePrice", new TableInfo.Column("salsePrice", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("itemDiscountType", new TableInfo.Column("itemDiscountType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("itemDiscountName1", new TableInfo.Column("itemDiscountName1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("itemDiscountValue", new TableInfo.Column("itemDiscountValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("orderDiscountType", new TableInfo.Column("orderDiscountType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("orderDiscountName1", new TableInfo.Column("orderDiscountName1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("orderDiscountName2", new TableInfo.Column("orderDiscountName2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("orderDiscountValue", new TableInfo.Column("orderDiscountValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("selectedModifier", new TableInfo.Column("selectedModifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("selectedCombo", new TableInfo.Column("selectedCombo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransactionItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransactionItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransactionItem = new TableInfo("transactionItem", _columnsTransactionItem, _foreignKeysTransactionItem, _indicesTransactionItem);
        final TableInfo _existingTransactionItem = TableInfo.read(db, "transactionItem");
        if (!_infoTransactionItem.equals(_existingTransactionItem)) {
          return new RoomOpenHelper.ValidationResult(false, "transactionItem(com.mirafen.pos.BoxApp.entities.TransactionItem).\n"
                  + " Expected:\n" + _infoTransactionItem + "\n"
                  + " Found:\n" + _existingTransactionItem);
        }
        // Composite keys are described by position: transactionId 1, transactionItemId 2 and taxId
        // 3, as ordered in PRIMARY KEY(...). Listing the same columns in another order in SQL
        // would change the positions SQLite reports and fail this comparison.
        final HashMap<String, TableInfo.Column> _columnsTransactionItemTax = new HashMap<String, TableInfo.Column>(4);
        _columnsTransactionItemTax.put("transactionId", new TableInfo.Column("transactionId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItemTax.put("transactionItemId", new TableInfo.Column("transactionItemId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItemTax.put("taxId", new TableInfo.Column("taxId", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItemTax.put("taxAmount", new TableInfo.Column("taxAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransactionItemTax = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransactionItemTax = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransactionItemTax = new TableInfo("transactionItemTax", _columnsTransactionItemTax, _foreignKeysTransactionItemTax, _indicesTransactionItemTax);
        final TableInfo _existingTransactionItemTax = TableInfo.read(db, "transactionItemTax");
        if (!_infoTransactionItemTax.equals(_existingTransactionItemTax)) {
          return new RoomOpenHelper.ValidationResult(false, "transactionItemTax(com.mirafen.pos.BoxApp.entities.TransactionItemTax).\n"
                  + " Expected:\n" + _infoTransactionItemTax + "\n"
                  + " Found:\n" + _existingTransactionItemTax);
        }
        // POSPayment expects pennyRounding as INTEGER NOT NULL and every other non-key column
        // nullable, mirroring the one non-key NOT NULL in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsPOSPayment = new HashMap<String, TableInfo.Column>(16);
        _columnsPOSPayment.put("transactionId", new TableInfo.Column("transactionId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSPayment.put("method", new TableInfo.Column("method", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSPayment.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSPayment.put("checkAmount", new TableInfo.Column("checkAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSPayment.put("paymentAmount", new TableInfo.Column("paymentAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSPayment.put("due", new TableInfo.Column("due", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSPayment.put("changeAmount", new TableInfo.Column("changeAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSPayment.put("tip", new TableInfo.Column("tip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSPayment.put("points", new TableInfo.Column("points", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSPayment.put("cardNo", new TableInfo.Column("cardNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSPayment.put("surcharge", new TableInfo.Column("surcharge", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSPayment.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSPayment.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSPayment.put("paymentGateway", new TableInfo.Column("paymentGateway", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSPayment.put("pennyRounding", new TableInfo.Column("pennyRounding", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPOSPayment.put("remarks", new TableInfo.Column("remarks", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPOSPayment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPOSPayment = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPOSPayment = new TableInfo("POSPayment", _columnsPOSPayment, _foreignKeysPOSPayment, _indicesPOSPayment);
        final TableInfo _existingPOSPayment = TableInfo.read(db, "POSPayment");
        if (!_infoPOSPayment.equals(_existingPOSPayment)) {
          return new RoomOpenHelper.ValidationResult(false, "POSPayment(com.mirafen.pos.BoxApp.entities.POSPayment).\n"
                  + " Expected:\n" + _infoPOSPayment + "\n"
                  + " Found:\n" + _existingPOSPayment);
        }
        // The map is sized for 70 columns. pos_order declares no foreign key of its own, so that
        // set stays empty, and four indexes are expected. Columns declared NOT NULL in SQL, such
        // as orderNo, ticketNumber and syncStatus, carry true here. Changing the flag in only one
        // of the two places fails the check.
        final HashMap<String, TableInfo.Column> _columnsPosOrder = new HashMap<String, TableInfo.Column>(70);
        _columnsPosOrder.put("orderId", new TableInfo.Column("orderId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("orderNo", new TableInfo.Column("orderNo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("originalOrderId", new TableInfo.Column("originalOrderId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("refundReason", new TableInfo.Column("refundReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("ticketNumber", new TableInfo.Column("ticketNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("ticketNumberSnapshot", new TableInfo.Column("ticketNumberSnapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("storeCode", new TableInfo.Column("storeCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("storeCodeSnapshot", new TableInfo.Column("storeCodeSnapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("stationNumberSnapshot", new TableInfo.Column("stationNumberSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("businessTypeSnapshot", new TableInfo.Column("businessTypeSnapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("menuId", new TableInfo.Column("menuId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("menuNameSnapshot", new TableInfo.Column("menuNameSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("priceGroupSnapshot", new TableInfo.Column("priceGroupSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("sourceDataVersionsJson", new TableInfo.Column("sourceDataVersionsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("orderSource", new TableInfo.Column("orderSource", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("sourceEntryMode", new TableInfo.Column("sourceEntryMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("externalOrderId", new TableInfo.Column("externalOrderId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("externalOrderStatusSnapshot", new TableInfo.Column("externalOrderStatusSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("currencyCode", new TableInfo.Column("currencyCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("receiptProvinceSnapshot", new TableInfo.Column("receiptProvinceSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("taxIncludedSnapshot", new TableInfo.Column("taxIncludedSnapshot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("taxExempt", new TableInfo.Column("taxExempt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("taxExemptReason", new TableInfo.Column("taxExemptReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("taxExemptApprovedByStaffId", new TableInfo.Column("taxExemptApprovedByStaffId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("taxExemptApprovedByStaffNameSnapshot", new TableInfo.Column("taxExemptApprovedByStaffNameSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("taxExemptAt", new TableInfo.Column("taxExemptAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("createdByStaffId", new TableInfo.Column("createdByStaffId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("createdByStaffNameSnapshot", new TableInfo.Column("createdByStaffNameSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("closedByStaffId", new TableInfo.Column("closedByStaffId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("closedByStaffNameSnapshot", new TableInfo.Column("closedByStaffNameSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("lastUpdatedAt", new TableInfo.Column("lastUpdatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("closedAt", new TableInfo.Column("closedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("accountingDate", new TableInfo.Column("accountingDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("orderStatus", new TableInfo.Column("orderStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("orderType", new TableInfo.Column("orderType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("serviceTypeSnapshot", new TableInfo.Column("serviceTypeSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("holdAt", new TableInfo.Column("holdAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("sendKitchenAt", new TableInfo.Column("sendKitchenAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("orderNote", new TableInfo.Column("orderNote", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("deliveryNote", new TableInfo.Column("deliveryNote", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("kitchenNote", new TableInfo.Column("kitchenNote", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("revision", new TableInfo.Column("revision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("schemaVersion", new TableInfo.Column("schemaVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("syncStatus", new TableInfo.Column("syncStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("offlineCreated", new TableInfo.Column("offlineCreated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("syncedAt", new TableInfo.Column("syncedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("paidAt", new TableInfo.Column("paidAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("pickupReadyAt", new TableInfo.Column("pickupReadyAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("pickupClearedAt", new TableInfo.Column("pickupClearedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("syncAttemptCount", new TableInfo.Column("syncAttemptCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("syncErrorMessage", new TableInfo.Column("syncErrorMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("itemsSubtotal", new TableInfo.Column("itemsSubtotal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("discountTotal", new TableInfo.Column("discountTotal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("orderDiscountTemplateId", new TableInfo.Column("orderDiscountTemplateId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("orderDiscountNameSnapshot", new TableInfo.Column("orderDiscountNameSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("orderDiscountType", new TableInfo.Column("orderDiscountType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("orderDiscountValue", new TableInfo.Column("orderDiscountValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("orderDiscountAmount", new TableInfo.Column("orderDiscountAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("taxTotal", new TableInfo.Column("taxTotal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("serviceChargeTotal", new TableInfo.Column("serviceChargeTotal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("serviceChargeSettingsSnapshotJson", new TableInfo.Column("serviceChargeSettingsSnapshotJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("surchargeTotal", new TableInfo.Column("surchargeTotal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("cashRoundingAmount", new TableInfo.Column("cashRoundingAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("finalTotal", new TableInfo.Column("finalTotal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("amountDue", new TableInfo.Column("amountDue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("amountCollected", new TableInfo.Column("amountCollected", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("tipTotal", new TableInfo.Column("tipTotal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrder.put("changeTotal", new TableInfo.Column("changeTotal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPosOrder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPosOrder = new HashSet<TableInfo.Index>(4);
        // TableInfo.Index takes the index name, the unique flag, the column list and each column's
        // sort order. index_pos_order_orderNo is the only unique one of the four, matching CREATE
        // UNIQUE INDEX above. Index names are compared too, so renaming an index in SQL alone
        // fails validation.
        _indicesPosOrder.add(new TableInfo.Index("index_pos_order_orderNo", true, Arrays.asList("orderNo"), Arrays.asList("ASC")));
        _indicesPosOrder.add(new TableInfo.Index("index_pos_order_storeCode_accountingDate_ticketNumber", false, Arrays.asList("storeCode", "accountingDate", "ticketNumber"), Arrays.asList("ASC", "ASC", "ASC")));
        _indicesPosOrder.add(new TableInfo.Index("index_pos_order_orderStatus", false, Arrays.asList("orderStatus"), Arrays.asList("ASC")));
        _indicesPosOrder.add(new TableInfo.Index("index_pos_order_syncStatus", false, Arrays.asList("syncStatus"), Arrays.asList("ASC")));
        final TableInfo _infoPosOrder = new TableInfo("pos_order", _columnsPosOrder, _foreignKeysPosOrder, _indicesPosOrder);
        final TableInfo _existingPosOrder = TableInfo.read(db, "pos_order");
        if (!_infoPosOrder.equals(_existingPosOrder)) {
          return new RoomOpenHelper.ValidationResult(false, "pos_order(com.mirafen.pos.order.persistence.entity.OrderEntity).\n"
                  + " Expected:\n" + _infoPosOrder + "\n"
                  + " Found:\n" + _existingPosOrder);
        }
        // The item table expects one foreign key and three indexes in addition to its columns.
        // orderId is NOT NULL with key position 0, because it is a foreign key but not part of the
        // primary key.
        final HashMap<String, TableInfo.Column> _columnsPosOrderItem = new HashMap<String, TableInfo.Column>(59);
        _columnsPosOrderItem.put("orderItemId", new TableInfo.Column("orderItemId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("orderId", new TableInfo.Column("orderId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("clientLineId", new TableInfo.Column("clientLineId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("splitSourceJson", new TableInfo.Column("splitSourceJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("allocatedBaseGross", new TableInfo.Column("allocatedBaseGross", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("allocatedOverrideGross", new TableInfo.Column("allocatedOverrideGross", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("originalOrderItemId", new TableInfo.Column("originalOrderItemId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("comboParentClientLineId", new TableInfo.Column("comboParentClientLineId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("comboGroupId", new TableInfo.Column("comboGroupId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("comboChoiceId", new TableInfo.Column("comboChoiceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("comboSnapshotJson", new TableInfo.Column("comboSnapshotJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("modifierOriginJson", new TableInfo.Column("modifierOriginJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("productId", new TableInfo.Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("menuProductLinkId", new TableInfo.Column("menuProductLinkId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("variantId", new TableInfo.Column("variantId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("productPluSnapshot", new TableInfo.Column("productPluSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("productName1Snapshot", new TableInfo.Column("productName1Snapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("productName2Snapshot", new TableInfo.Column("productName2Snapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("productTypeSnapshot", new TableInfo.Column("productTypeSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("attributeSnapshot", new TableInfo.Column("attributeSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("variantName1Snapshot", new TableInfo.Column("variantName1Snapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("variantName2Snapshot", new TableInfo.Column("variantName2Snapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("categoryName1Snapshot", new TableInfo.Column("categoryName1Snapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("categoryName2Snapshot", new TableInfo.Column("categoryName2Snapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("categoryPathSnapshot", new TableInfo.Column("categoryPathSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // revenueSnapshot and discountableSnapshot are the only columns in this table given a
        // default here, as the text 1 and 0. The DEFAULT clauses in the CREATE statement must stay
        // in step with these values.
        _columnsPosOrderItem.put("revenueSnapshot", new TableInfo.Column("revenueSnapshot", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("discountableSnapshot", new TableInfo.Column("discountableSnapshot", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("quantity", new TableInfo.Column("quantity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("seatNo", new TableInfo.Column("seatNo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("weighted", new TableInfo.Column("weighted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("weightUnit", new TableInfo.Column("weightUnit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("weightEntryMode", new TableInfo.Column("weightEntryMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("unitPriceSnapshot", new TableInfo.Column("unitPriceSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("priceOverrideUnitPrice", new TableInfo.Column("priceOverrideUnitPrice", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("itemDiscountTemplateId", new TableInfo.Column("itemDiscountTemplateId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("itemDiscountNameSnapshot", new TableInfo.Column("itemDiscountNameSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("itemDiscountType", new TableInfo.Column("itemDiscountType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("itemDiscountValue", new TableInfo.Column("itemDiscountValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("itemDiscountAmount", new TableInfo.Column("itemDiscountAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("adjustedByStaffId", new TableInfo.Column("adjustedByStaffId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("adjustedByStaffNameSnapshot", new TableInfo.Column("adjustedByStaffNameSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("adjustedAt", new TableInfo.Column("adjustedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("itemSubtotal", new TableInfo.Column("itemSubtotal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("taxClassCodeSnapshot", new TableInfo.Column("taxClassCodeSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("itemTaxTotal", new TableInfo.Column("itemTaxTotal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("itemTotal", new TableInfo.Column("itemTotal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("itemStatus", new TableInfo.Column("itemStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("kitchenStatus", new TableInfo.Column("kitchenStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("sendToKitchenAt", new TableInfo.Column("sendToKitchenAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("delaySendAt", new TableInfo.Column("delaySendAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("printerIdsSnapshotJson", new TableInfo.Column("printerIdsSnapshotJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("voidReason", new TableInfo.Column("voidReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("voidByStaffId", new TableInfo.Column("voidByStaffId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("voidByStaffNameSnapshot", new TableInfo.Column("voidByStaffNameSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("voidedAt", new TableInfo.Column("voidedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("modifierSnapshotJson", new TableInfo.Column("modifierSnapshotJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("itemNote", new TableInfo.Column("itemNote", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItem.put("itemToGo", new TableInfo.Column("itemToGo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPosOrderItem = new HashSet<TableInfo.ForeignKey>(1);
        // TableInfo.ForeignKey takes the parent table, the ON DELETE action, the ON UPDATE action,
        // the child columns and the parent columns, in that order. CASCADE and NO ACTION match the
        // CREATE clause, and orderId maps to pos_order.orderId.
        _foreignKeysPosOrderItem.add(new TableInfo.ForeignKey("pos_order", "CASCADE", "NO ACTION", Arrays.asList("orderId"), Arrays.asList("orderId")));
        final HashSet<TableInfo.Index> _indicesPosOrderItem = new HashSet<TableInfo.Index>(3);
        _indicesPosOrderItem.add(new TableInfo.Index("index_pos_order_item_orderId", false, Arrays.asList("orderId"), Arrays.asList("ASC")));
        _indicesPosOrderItem.add(new TableInfo.Index("index_pos_order_item_productId", false, Arrays.asList("productId"), Arrays.asList("ASC")));
        _indicesPosOrderItem.add(new TableInfo.Index("index_pos_order_item_orderId_clientLineId", true, Arrays.asList("orderId", "clientLineId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoPosOrderItem = new TableInfo("pos_order_item", _columnsPosOrderItem, _foreignKeysPosOrderItem, _indicesPosOrderItem);
        final TableInfo _existingPosOrderItem = TableInfo.read(db, "pos_order_item");
        if (!_infoPosOrderItem.equals(_existingPosOrderItem)) {
          return new RoomOpenHelper.ValidationResult(false, "pos_order_item(com.mirafen.pos.order.persistence.entity.OrderItemEntity).\n"
                  + " Expected:\n" + _infoPosOrderItem + "\n"
                  + " Found:\n" + _existingPosOrderItem);
        }
        // pos_order_item_tax expects 11 columns with orderItemTaxId as its key. taxCode is
        // nullable here, unlike in pos_order_tax, so the two tax tables cannot share one column
        // description.
        final HashMap<String, TableInfo.Column> _columnsPosOrderItemTax = new HashMap<String, TableInfo.Column>(11);
        _columnsPosOrderItemTax.put("orderItemTaxId", new TableInfo.Column("orderItemTaxId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItemTax.put("orderId", new TableInfo.Column("orderId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItemTax.put("orderItemId", new TableInfo.Column("orderItemId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItemTax.put("taxClassCode", new TableInfo.Column("taxClassCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItemTax.put("taxCode", new TableInfo.Column("taxCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItemTax.put("taxNameSnapshot", new TableInfo.Column("taxNameSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItemTax.put("taxTypeSnapshot", new TableInfo.Column("taxTypeSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItemTax.put("rateSnapshot", new TableInfo.Column("rateSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItemTax.put("rateTypeSnapshot", new TableInfo.Column("rateTypeSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItemTax.put("taxableAmount", new TableInfo.Column("taxableAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderItemTax.put("taxAmount", new TableInfo.Column("taxAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPosOrderItemTax = new HashSet<TableInfo.ForeignKey>(1);
        // The one expected foreign key points at pos_order_item.orderItemId, not at pos_order,
        // matching the CREATE statement. orderId has an index but no foreign key on both sides.
        _foreignKeysPosOrderItemTax.add(new TableInfo.ForeignKey("pos_order_item", "CASCADE", "NO ACTION", Arrays.asList("orderItemId"), Arrays.asList("orderItemId")));
        final HashSet<TableInfo.Index> _indicesPosOrderItemTax = new HashSet<TableInfo.Index>(3);
        _indicesPosOrderItemTax.add(new TableInfo.Index("index_pos_order_item_tax_orderId", false, Arrays.asList("orderId"), Arrays.asList("ASC")));
        _indicesPosOrderItemTax.add(new TableInfo.Index("index_pos_order_item_tax_orderItemId", false, Arrays.asList("orderItemId"), Arrays.asList("ASC")));
        _indicesPosOrderItemTax.add(new TableInfo.Index("index_pos_order_item_tax_taxClassCode", false, Arrays.asList("taxClassCode"), Arrays.asList("ASC")));
        final TableInfo _infoPosOrderItemTax = new TableInfo("pos_order_item_tax", _columnsPosOrderItemTax, _foreignKeysPosOrderItemTax, _indicesPosOrderItemTax);
        final TableInfo _existingPosOrderItemTax = TableInfo.read(db, "pos_order_item_tax");
        if (!_infoPosOrderItemTax.equals(_existingPosOrderItemTax)) {
          return new RoomOpenHelper.ValidationResult(false, "pos_order_item_tax(com.mirafen.pos.order.persistence.entity.OrderItemTaxEntity).\n"
                  + " Expected:\n" + _infoPosOrderItemTax + "\n"
                  + " Found:\n" + _existingPosOrderItemTax);
        }
        // pos_order_tax expects 10 columns with taxClassCode and taxCode both NOT NULL, one
        // cascading foreign key to pos_order, and three indexes, one of them unique.
        final HashMap<String, TableInfo.Column> _columnsPosOrderTax = new HashMap<String, TableInfo.Column>(10);
        _columnsPosOrderTax.put("orderTaxId", new TableInfo.Column("orderTaxId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderTax.put("orderId", new TableInfo.Column("orderId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderTax.put("taxClassCode", new TableInfo.Column("taxClassCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderTax.put("taxCode", new TableInfo.Column("taxCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderTax.put("taxNameSnapshot", new TableInfo.Column("taxNameSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderTax.put("taxTypeSnapshot", new TableInfo.Column("taxTypeSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderTax.put("rateSnapshot", new TableInfo.Column("rateSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderTax.put("rateTypeSnapshot", new TableInfo.Column("rateTypeSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderTax.put("taxableAmount", new TableInfo.Column("taxableAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderTax.put("taxAmount", new TableInfo.Column("taxAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPosOrderTax = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysPosOrderTax.add(new TableInfo.ForeignKey("pos_order", "CASCADE", "NO ACTION", Arrays.asList("orderId"), Arrays.asList("orderId")));
        final HashSet<TableInfo.Index> _indicesPosOrderTax = new HashSet<TableInfo.Index>(3);
        _indicesPosOrderTax.add(new TableInfo.Index("index_pos_order_tax_orderId", false, Arrays.asList("orderId"), Arrays.asList("ASC")));
        _indicesPosOrderTax.add(new TableInfo.Index("index_pos_order_tax_taxClassCode", false, Arrays.asList("taxClassCode"), Arrays.asList("ASC")));
        // The unique index lists its four columns in the same order as CREATE UNIQUE INDEX, each
        // ascending. Column order is part of the comparison, so reordering them on only one side
        // fails the check.
        _indicesPosOrderTax.add(new TableInfo.Index("index_pos_order_tax_orderId_taxClassCode_taxCode_rateSnapshot", true, Arrays.asList("orderId", "taxClassCode", "taxCode", "rateSnapshot"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
        final TableInfo _infoPosOrderTax = new TableInfo("pos_order_tax", _columnsPosOrderTax, _foreignKeysPosOrderTax, _indicesPosOrderTax);
        final TableInfo _existingPosOrderTax = TableInfo.read(db, "pos_order_tax");
        if (!_infoPosOrderTax.equals(_existingPosOrderTax)) {
          return new RoomOpenHelper.ValidationResult(false, "pos_order_tax(com.mirafen.pos.order.persistence.entity.OrderTaxEntity).\n"
                  + " Expected:\n" + _infoPosOrderTax + "\n"
                  + " Found:\n" + _existingPosOrderTax);
        }
        // pos_order_payment expects 30 columns, eight of them NOT NULL besides the key, orderId
        // included. The recalled table below repeats all 30 and adds four.
        final HashMap<String, TableInfo.Column> _columnsPosOrderPayment = new HashMap<String, TableInfo.Column>(30);
        _columnsPosOrderPayment.put("paymentId", new TableInfo.Column("paymentId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("orderId", new TableInfo.Column("orderId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("paymentSequence", new TableInfo.Column("paymentSequence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("paymentMethodId", new TableInfo.Column("paymentMethodId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("paymentMethodCode", new TableInfo.Column("paymentMethodCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("paymentMethodNameSnapshot", new TableInfo.Column("paymentMethodNameSnapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("paymentMethodType", new TableInfo.Column("paymentMethodType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("tenderedAmount", new TableInfo.Column("tenderedAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("appliedAmount", new TableInfo.Column("appliedAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("changeAmount", new TableInfo.Column("changeAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("tipAmount", new TableInfo.Column("tipAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("tipSource", new TableInfo.Column("tipSource", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("surchargeAmount", new TableInfo.Column("surchargeAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("surchargeNameSnapshot", new TableInfo.Column("surchargeNameSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("surchargeRateSnapshot", new TableInfo.Column("surchargeRateSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("surchargeBaseAmountSnapshot", new TableInfo.Column("surchargeBaseAmountSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("revenue", new TableInfo.Column("revenue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("transactionRef", new TableInfo.Column("transactionRef", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("createdByStaffId", new TableInfo.Column("createdByStaffId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("createdByStaffNameSnapshot", new TableInfo.Column("createdByStaffNameSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("cashDrawerId", new TableInfo.Column("cashDrawerId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("shiftId", new TableInfo.Column("shiftId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("metaJson", new TableInfo.Column("metaJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("voidedAt", new TableInfo.Column("voidedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("voidedByStaffId", new TableInfo.Column("voidedByStaffId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("voidedByStaffNameSnapshot", new TableInfo.Column("voidedByStaffNameSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("voidReason", new TableInfo.Column("voidReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("voidSource", new TableInfo.Column("voidSource", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("paymentStatus", new TableInfo.Column("paymentStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPayment.put("paidAt", new TableInfo.Column("paidAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPosOrderPayment = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysPosOrderPayment.add(new TableInfo.ForeignKey("pos_order", "CASCADE", "NO ACTION", Arrays.asList("orderId"), Arrays.asList("orderId")));
        final HashSet<TableInfo.Index> _indicesPosOrderPayment = new HashSet<TableInfo.Index>(2);
        _indicesPosOrderPayment.add(new TableInfo.Index("index_pos_order_payment_orderId", false, Arrays.asList("orderId"), Arrays.asList("ASC")));
        _indicesPosOrderPayment.add(new TableInfo.Index("index_pos_order_payment_paymentMethodCode", false, Arrays.asList("paymentMethodCode"), Arrays.asList("ASC")));
        final TableInfo _infoPosOrderPayment = new TableInfo("pos_order_payment", _columnsPosOrderPayment, _foreignKeysPosOrderPayment, _indicesPosOrderPayment);
        final TableInfo _existingPosOrderPayment = TableInfo.read(db, "pos_order_payment");
        if (!_infoPosOrderPayment.equals(_existingPosOrderPayment)) {
          return new RoomOpenHelper.ValidationResult(false, "pos_order_payment(com.mirafen.pos.order.persistence.entity.OrderPaymentEntity).\n"
                  + " Expected:\n" + _infoPosOrderPayment + "\n"
                  + " Found:\n" + _existingPosOrderPayment);
        }
        // The sequence table expects storeCode at key position 1 and accountingDate at position 2,
        // with no foreign keys or indexes beyond the composite key.
        final HashMap<String, TableInfo.Column> _columnsPosOrderNumberSequence = new HashMap<String, TableInfo.Column>(3);
        _columnsPosOrderNumberSequence.put("storeCode", new TableInfo.Column("storeCode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderNumberSequence.put("accountingDate", new TableInfo.Column("accountingDate", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderNumberSequence.put("lastAllocated", new TableInfo.Column("lastAllocated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPosOrderNumberSequence = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPosOrderNumberSequence = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPosOrderNumberSequence = new TableInfo("pos_order_number_sequence", _columnsPosOrderNumberSequence, _foreignKeysPosOrderNumberSequence, _indicesPosOrderNumberSequence);
        final TableInfo _existingPosOrderNumberSequence = TableInfo.read(db, "pos_order_number_sequence");
        if (!_infoPosOrderNumberSequence.equals(_existingPosOrderNumberSequence)) {
          return new RoomOpenHelper.ValidationResult(false, "pos_order_number_sequence(com.mirafen.pos.order.persistence.entity.OrderNumberSequenceEntity).\n"
                  + " Expected:\n" + _infoPosOrderNumberSequence + "\n"
                  + " Found:\n" + _existingPosOrderNumberSequence);
        }
        // pos_order_request expects six columns and one non-unique index on orderId. The empty
        // foreign-key set is part of the expected shape, so adding a foreign key in SQL would also
        // need an entry here.
        final HashMap<String, TableInfo.Column> _columnsPosOrderRequest = new HashMap<String, TableInfo.Column>(6);
        _columnsPosOrderRequest.put("requestId", new TableInfo.Column("requestId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderRequest.put("operation", new TableInfo.Column("operation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderRequest.put("orderId", new TableInfo.Column("orderId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderRequest.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderRequest.put("printStaffName", new TableInfo.Column("printStaffName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderRequest.put("resultOrderIdsJson", new TableInfo.Column("resultOrderIdsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPosOrderRequest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPosOrderRequest = new HashSet<TableInfo.Index>(1);
        _indicesPosOrderRequest.add(new TableInfo.Index("index_pos_order_request_orderId", false, Arrays.asList("orderId"), Arrays.asList("ASC")));
        final TableInfo _infoPosOrderRequest = new TableInfo("pos_order_request", _columnsPosOrderRequest, _foreignKeysPosOrderRequest, _indicesPosOrderRequest);
        final TableInfo _existingPosOrderRequest = TableInfo.read(db, "pos_order_request");
        if (!_infoPosOrderRequest.equals(_existingPosOrderRequest)) {
          return new RoomOpenHelper.ValidationResult(false, "pos_order_request(com.mirafen.pos.order.persistence.entity.OrderRequestEntity).\n"
                  + " Expected:\n" + _infoPosOrderRequest + "\n"
                  + " Found:\n" + _existingPosOrderRequest);
        }
        // The outbox expects orderId as both its only key column and its only foreign-key column,
        // with nine columns in all.
        final HashMap<String, TableInfo.Column> _columnsPosOrderSyncOutbox = new HashMap<String, TableInfo.Column>(9);
        _columnsPosOrderSyncOutbox.put("orderId", new TableInfo.Column("orderId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderSyncOutbox.put("revision", new TableInfo.Column("revision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderSyncOutbox.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderSyncOutbox.put("attemptCount", new TableInfo.Column("attemptCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderSyncOutbox.put("lastError", new TableInfo.Column("lastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderSyncOutbox.put("payloadJson", new TableInfo.Column("payloadJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // serverFailureCount carries the default 0 and is NOT NULL. It is the only column in this
        // table with a default, so the other NOT NULL columns must always be supplied.
        _columnsPosOrderSyncOutbox.put("serverFailureCount", new TableInfo.Column("serverFailureCount", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderSyncOutbox.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderSyncOutbox.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPosOrderSyncOutbox = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysPosOrderSyncOutbox.add(new TableInfo.ForeignKey("pos_order", "CASCADE", "NO ACTION", Arrays.asList("orderId"), Arrays.asList("orderId")));
        final HashSet<TableInfo.Index> _indicesPosOrderSyncOutbox = new HashSet<TableInfo.Index>(2);
        _indicesPosOrderSyncOutbox.add(new TableInfo.Index("index_pos_order_sync_outbox_state", false, Arrays.asList("state"), Arrays.asList("ASC")));
        _indicesPosOrderSyncOutbox.add(new TableInfo.Index("index_pos_order_sync_outbox_updatedAt", false, Arrays.asList("updatedAt"), Arrays.asList("ASC")));
        final TableInfo _infoPosOrderSyncOutbox = new TableInfo("pos_order_sync_outbox", _columnsPosOrderSyncOutbox, _foreignKeysPosOrderSyncOutbox, _indicesPosOrderSyncOutbox);
        final TableInfo _existingPosOrderSyncOutbox = TableInfo.read(db, "pos_order_sync_outbox");
        if (!_infoPosOrderSyncOutbox.equals(_existingPosOrderSyncOutbox)) {
          return new RoomOpenHelper.ValidationResult(false, "pos_order_sync_outbox(com.mirafen.pos.order.persistence.entity.OrderSyncOutboxEntity).\n"
                  + " Expected:\n" + _infoPosOrderSyncOutbox + "\n"
                  + " Found:\n" + _existingPosOrderSyncOutbox);
        }
        // pos_refund_session expects 11 columns and no foreign keys. That matches the CREATE
        // statement, where neither orderId nor activeOrderId references pos_order.
        final HashMap<String, TableInfo.Column> _columnsPosRefundSession = new HashMap<String, TableInfo.Column>(11);
        _columnsPosRefundSession.put("sessionId", new TableInfo.Column("sessionId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosRefundSession.put("orderId", new TableInfo.Column("orderId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosRefundSession.put("activeOrderId", new TableInfo.Column("activeOrderId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosRefundSession.put("saleRevision", new TableInfo.Column("saleRevision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosRefundSession.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosRefundSession.put("selectionJson", new TableInfo.Column("selectionJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosRefundSession.put("totalAmount", new TableInfo.Column("totalAmount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosRefundSession.put("legsJson", new TableInfo.Column("legsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosRefundSession.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosRefundSession.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosRefundSession.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPosRefundSession = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPosRefundSession = new HashSet<TableInfo.Index>(1);
        // The unique flag must be true here to match CREATE UNIQUE INDEX on activeOrderId. A plain
        // index of the same name in the file would fail validation.
        _indicesPosRefundSession.add(new TableInfo.Index("index_pos_refund_session_activeOrderId", true, Arrays.asList("activeOrderId"), Arrays.asList("ASC")));
        final TableInfo _infoPosRefundSession = new TableInfo("pos_refund_session", _columnsPosRefundSession, _foreignKeysPosRefundSession, _indicesPosRefundSession);
        final TableInfo _existingPosRefundSession = TableInfo.read(db, "pos_refund_session");
        if (!_infoPosRefundSession.equals(_existingPosRefundSession)) {
          return new RoomOpenHelper.ValidationResult(false, "pos_refund_session(com.mirafen.pos.order.persistence.entity.RefundSessionEntity).\n"
                  + " Expected:\n" + _infoPosRefundSession + "\n"
                  + " Found:\n" + _existingPosRefundSession);
        }
        // pos_order_work_intent expects 11 columns, a cascading foreign key to pos_order, and
        // three indexes, one of them the unique (sourceRequestId, workType) pair.
        final HashMap<String, TableInfo.Column> _columnsPosOrderWorkIntent = new HashMap<String, TableInfo.Column>(11);
        _columnsPosOrderWorkIntent.put("workIntentId", new TableInfo.Column("workIntentId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderWorkIntent.put("orderId", new TableInfo.Column("orderId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderWorkIntent.put("sourceRequestId", new TableInfo.Column("sourceRequestId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderWorkIntent.put("workType", new TableInfo.Column("workType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderWorkIntent.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderWorkIntent.put("scheduledAt", new TableInfo.Column("scheduledAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderWorkIntent.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderWorkIntent.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderWorkIntent.put("attemptCount", new TableInfo.Column("attemptCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderWorkIntent.put("lastError", new TableInfo.Column("lastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderWorkIntent.put("printSnapshotJson", new TableInfo.Column("printSnapshotJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPosOrderWorkIntent = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysPosOrderWorkIntent.add(new TableInfo.ForeignKey("pos_order", "CASCADE", "NO ACTION", Arrays.asList("orderId"), Arrays.asList("orderId")));
        final HashSet<TableInfo.Index> _indicesPosOrderWorkIntent = new HashSet<TableInfo.Index>(3);
        _indicesPosOrderWorkIntent.add(new TableInfo.Index("index_pos_order_work_intent_orderId", false, Arrays.asList("orderId"), Arrays.asList("ASC")));
        _indicesPosOrderWorkIntent.add(new TableInfo.Index("index_pos_order_work_intent_scheduledAt", false, Arrays.asList("scheduledAt"), Arrays.asList("ASC")));
        _indicesPosOrderWorkIntent.add(new TableInfo.Index("index_pos_order_work_intent_sourceRequestId_workType", true, Arrays.asList("sourceRequestId", "workType"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoPosOrderWorkIntent = new TableInfo("pos_order_work_intent", _columnsPosOrderWorkIntent, _foreignKeysPosOrderWorkIntent, _indicesPosOrderWorkIntent);
        final TableInfo _existingPosOrderWorkIntent = TableInfo.read(db, "pos_order_work_intent");
        if (!_infoPosOrderWorkIntent.equals(_existingPosOrderWorkIntent)) {
          return new RoomOpenHelper.ValidationResult(false, "pos_order_work_intent(com.mirafen.pos.order.persistence.entity.OrderWorkIntentEntity).\n"
                  + " Expected:\n" + _infoPosOrderWorkIntent + "\n"
                  + " Found:\n" + _existingPosOrderWorkIntent);
        }
        // The operation log expects 14 columns, no foreign keys and six single-column ascending
        // indexes.
        final HashMap<String, TableInfo.Column> _columnsPosOperationLog = new HashMap<String, TableInfo.Column>(14);
        _columnsPosOperationLog.put("logId", new TableInfo.Column("logId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOperationLog.put("eventType", new TableInfo.Column("eventType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOperationLog.put("outcome", new TableInfo.Column("outcome", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOperationLog.put("orderId", new TableInfo.Column("orderId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOperationLog.put("actorStaffId", new TableInfo.Column("actorStaffId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOperationLog.put("actorStaffName", new TableInfo.Column("actorStaffName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // deviceId is the only column here with a default. The default is recorded as SQL text,
        // quotes included, exactly as written in the CREATE statement.
        _columnsPosOperationLog.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOperationLog.put("entityType", new TableInfo.Column("entityType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOperationLog.put("entityId", new TableInfo.Column("entityId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOperationLog.put("beforeSnapshotJson", new TableInfo.Column("beforeSnapshotJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOperationLog.put("afterSnapshotJson", new TableInfo.Column("afterSnapshotJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOperationLog.put("detailsJson", new TableInfo.Column("detailsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOperationLog.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOperationLog.put("expiresAt", new TableInfo.Column("expiresAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPosOperationLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPosOperationLog = new HashSet<TableInfo.Index>(6);
        _indicesPosOperationLog.add(new TableInfo.Index("index_pos_operation_log_createdAt", false, Arrays.asList("createdAt"), Arrays.asList("ASC")));
        _indicesPosOperationLog.add(new TableInfo.Index("index_pos_operation_log_expiresAt", false, Arrays.asList("expiresAt"), Arrays.asList("ASC")));
        _indicesPosOperationLog.add(new TableInfo.Index("index_pos_operation_log_eventType", false, Arrays.asList("eventType"), Arrays.asList("ASC")));
        _indicesPosOperationLog.add(new TableInfo.Index("index_pos_operation_log_actorStaffId", false, Arrays.asList("actorStaffId"), Arrays.asList("ASC")));
        _indicesPosOperationLog.add(new TableInfo.Index("index_pos_operation_log_deviceId", false, Arrays.asList("deviceId"), Arrays.asList("ASC")));
        _indicesPosOperationLog.add(new TableInfo.Index("index_pos_operation_log_orderId", false, Arrays.asList("orderId"), Arrays.asList("ASC")));
        final TableInfo _infoPosOperationLog = new TableInfo("pos_operation_log", _columnsPosOperationLog, _foreignKeysPosOperationLog, _indicesPosOperationLog);
        final TableInfo _existingPosOperationLog = TableInfo.read(db, "pos_operation_log");
        if (!_infoPosOperationLog.equals(_existingPosOperationLog)) {
          return new RoomOpenHelper.ValidationResult(false, "pos_operation_log(com.mirafen.pos.order.persistence.entity.PosOperationLogEntity).\n"
                  + " Expected:\n" + _infoPosOperationLog + "\n"
                  + " Found:\n" + _existingPosOperationLog);
        }
        // pos_order_event expects summary and metaJson to be NOT NULL and requestId nullable, with
        // one cascading foreign key and one index on orderId.
        final HashMap<String, TableInfo.Column> _columnsPosOrderEvent = new HashMap<String, TableInfo.Column>(10);
        _columnsPosOrderEvent.put("eventId", new TableInfo.Column("eventId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderEvent.put("orderId", new TableInfo.Column("orderId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderEvent.put("eventType", new TableInfo.Column("eventType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderEvent.put("eventAt", new TableInfo.Column("eventAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderEvent.put("staffId", new TableInfo.Column("staffId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderEvent.put("staffNameSnapshot", new TableInfo.Column("staffNameSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderEvent.put("reason", new TableInfo.Column("reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderEvent.put("summary", new TableInfo.Column("summary", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderEvent.put("metaJson", new TableInfo.Column("metaJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderEvent.put("requestId", new TableInfo.Column("requestId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPosOrderEvent = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysPosOrderEvent.add(new TableInfo.ForeignKey("pos_order", "CASCADE", "NO ACTION", Arrays.asList("orderId"), Arrays.asList("orderId")));
        final HashSet<TableInfo.Index> _indicesPosOrderEvent = new HashSet<TableInfo.Index>(1);
        _indicesPosOrderEvent.add(new TableInfo.Index("index_pos_order_event_orderId", false, Arrays.asList("orderId"), Arrays.asList("ASC")));
        final TableInfo _infoPosOrderEvent = new TableInfo("pos_order_event", _columnsPosOrderEvent, _foreignKeysPosOrderEvent, _indicesPosOrderEvent);
        final TableInfo _existingPosOrderEvent = TableInfo.read(db, "pos_order_event");
        if (!_infoPosOrderEvent.equals(_existingPosOrderEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "pos_order_event(com.mirafen.pos.order.persistence.entity.OrderEventEntity).\n"
                  + " Expected:\n" + _infoPosOrderEvent + "\n"
                  + " Found:\n" + _existingPosOrderEvent);
        }
        // The recalled-payment table expects 34 columns: the 30 of pos_order_payment, plus
        // recallEventId and recalledAt, both NOT NULL, and two nullable staff columns.
        final HashMap<String, TableInfo.Column> _columnsPosOrderPaymentRecalled = new HashMap<String, TableInfo.Column>(34);
        _columnsPosOrderPaymentRecalled.put("paymentId", new TableInfo.Column("paymentId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("orderId", new TableInfo.Column("orderId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("paymentSequence", new TableInfo.Column("paymentSequence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("paymentMethodId", new TableInfo.Column("paymentMethodId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("paymentMethodCode", new TableInfo.Column("paymentMethodCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("paymentMethodNameSnapshot", new TableInfo.Column("paymentMethodNameSnapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("paymentMethodType", new TableInfo.Column("paymentMethodType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("tenderedAmount", new TableInfo.Column("tenderedAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("appliedAmount", new TableInfo.Column("appliedAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("changeAmount", new TableInfo.Column("changeAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("tipAmount", new TableInfo.Column("tipAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("tipSource", new TableInfo.Column("tipSource", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("surchargeAmount", new TableInfo.Column("surchargeAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("surchargeNameSnapshot", new TableInfo.Column("surchargeNameSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("surchargeRateSnapshot", new TableInfo.Column("surchargeRateSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("surchargeBaseAmountSnapshot", new TableInfo.Column("surchargeBaseAmountSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("revenue", new TableInfo.Column("revenue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("transactionRef", new TableInfo.Column("transactionRef", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("createdByStaffId", new TableInfo.Column("createdByStaffId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("createdByStaffNameSnapshot", new TableInfo.Column("createdByStaffNameSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("cashDrawerId", new TableInfo.Column("cashDrawerId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("shiftId", new TableInfo.Column("shiftId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("metaJson", new TableInfo.Column("metaJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("voidedAt", new TableInfo.Column("voidedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("voidedByStaffId", new TableInfo.Column("voidedByStaffId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("voidedByStaffNameSnapshot", new TableInfo.Column("voidedByStaffNameSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("voidReason", new TableInfo.Column("voidReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("voidSource", new TableInfo.Column("voidSource", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("paymentStatus", new TableInfo.Column("paymentStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("paidAt", new TableInfo.Column("paidAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("recallEventId", new TableInfo.Column("recallEventId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("recalledAt", new TableInfo.Column("recalledAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("recalledByStaffId", new TableInfo.Column("recalledByStaffId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosOrderPaymentRecalled.put("recalledByStaffNameSnapshot", new TableInfo.Column("recalledByStaffNameSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPosOrderPaymentRecalled = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysPosOrderPaymentRecalled.add(new TableInfo.ForeignKey("pos_order", "CASCADE", "NO ACTION", Arrays.asList("orderId"), Arrays.asList("orderId")));
        final HashSet<TableInfo.Index> _indicesPosOrderPaymentRecalled = new HashSet<TableInfo.Index>(2);
        _indicesPosOrderPaymentRecalled.add(new TableInfo.Index("index_pos_order_payment_recalled_orderId", false, Arrays.asList("orderId"), Arrays.asList("ASC")));
        _indicesPosOrderPaymentRecalled.add(new TableInfo.Index("index_pos_order_payment_recalled_recallEventId", false, Arrays.asList("recallEventId"), Arrays.asList("ASC")));
        final TableInfo _infoPosOrderPaymentRecalled = new TableInfo("pos_order_payment_recalled", _columnsPosOrderPaymentRecalled, _foreignKeysPosOrderPaymentRecalled, _indicesPosOrderPaymentRecalled);
        final TableInfo _existingPosOrderPaymentRecalled = TableInfo.read(db, "pos_order_payment_recalled");
        if (!_infoPosOrderPaymentRecalled.equals(_existingPosOrderPaymentRecalled)) {
          return new RoomOpenHelper.ValidationResult(false, "pos_order_payment_recalled(com.mirafen.pos.order.persistence.entity.RecalledPaymentEntity).\n"
                  + " Expected:\n" + _infoPosOrderPaymentRecalled + "\n"
                  + " Found:\n" + _existingPosOrderPaymentRecalled);
        }
        // pos_ticket_sequence matches pos_order_number_sequence column for column but has its own
        // check, so a change to one sequence table does not affect the other's validation.
        final HashMap<String, TableInfo.Column> _columnsPosTicketSequence = new HashMap<String, TableInfo.Column>(3);
        _columnsPosTicketSequence.put("storeCode", new TableInfo.Column("storeCode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosTicketSequence.put("accountingDate", new TableInfo.Column("accountingDate", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosTicketSequence.put("lastAllocated", new TableInfo.Column("lastAllocated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPosTicketSequence = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPosTicketSequence = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPosTicketSequence = new TableInfo("pos_ticket_sequence", _columnsPosTicketSequence, _foreignKeysPosTicketSequence, _indicesPosTicketSequence);
        final TableInfo _existingPosTicketSequence = TableInfo.read(db, "pos_ticket_sequence");
        if (!_infoPosTicketSequence.equals(_existingPosTicketSequence)) {
          return new RoomOpenHelper.ValidationResult(false, "pos_ticket_sequence(com.mirafen.pos.order.persistence.entity.TicketSequenceEntity).\n"
                  + " Expected:\n" + _infoPosTicketSequence + "\n"
                  + " Found:\n" + _existingPosTicketSequence);
        }
        // sync_product expects 45 columns, only id NOT NULL, and two indexes. It declares no
        // foreign key itself, although sync_product_variant and sync_product_modifier_group
        // reference it.
        final HashMap<String, TableInfo.Column> _columnsSyncProduct = new HashMap<String, TableInfo.Column>(45);
        _columnsSyncProduct.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("sort", new TableInfo.Column("sort", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("name1", new TableInfo.Column("name1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("name2", new TableInfo.Column("name2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("shortName", new TableInfo.Column("shortName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("btnColor", new TableInfo.Column("btnColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("description1", new TableInfo.Column("description1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("description2", new TableInfo.Column("description2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("remarks", new TableInfo.Column("remarks", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("printer", new TableInfo.Column("printer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("printerId", new TableInfo.Column("printerId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("createBy", new TableInfo.Column("createBy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("createTime", new TableInfo.Column("createTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("updateBy", new TableInfo.Column("updateBy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("updateTime", new TableInfo.Column("updateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("isCombo", new TableInfo.Column("isCombo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("comboType", new TableInfo.Column("comboType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("isDiscountable", new TableInfo.Column("isDiscountable", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("plu", new TableInfo.Column("plu", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("isOpenPrice", new TableInfo.Column("isOpenPrice", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("autoPopupModifierPage", new TableInfo.Column("autoPopupModifierPage", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("hideReceipt", new TableInfo.Column("hideReceipt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("nonRevenue", new TableInfo.Column("nonRevenue", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("isPayout", new TableInfo.Column("isPayout", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("priceConfirm", new TableInfo.Column("priceConfirm", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("isScaleItem", new TableInfo.Column("isScaleItem", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("weightUnit", new TableInfo.Column("weightUnit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("storeId", new TableInfo.Column("storeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("taxRateId", new TableInfo.Column("taxRateId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("taxClassCode", new TableInfo.Column("taxClassCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("variantsJson", new TableInfo.Column("variantsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("categoryFullPathJson", new TableInfo.Column("categoryFullPathJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("priceA", new TableInfo.Column("priceA", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("priceB", new TableInfo.Column("priceB", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("priceC", new TableInfo.Column("priceC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("priceD", new TableInfo.Column("priceD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("priceE", new TableInfo.Column("priceE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("modifierIdsJson", new TableInfo.Column("modifierIdsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("categoryModifierIdsJson", new TableInfo.Column("categoryModifierIdsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("combosJson", new TableInfo.Column("combosJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("localCreateTime", new TableInfo.Column("localCreateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProduct.put("localUpdateTime", new TableInfo.Column("localUpdateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncProduct = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncProduct = new HashSet<TableInfo.Index>(2);
        _indicesSyncProduct.add(new TableInfo.Index("index_sync_product_categoryId", false, Arrays.asList("categoryId"), Arrays.asList("ASC")));
        _indicesSyncProduct.add(new TableInfo.Index("index_sync_product_storeId", false, Arrays.asList("storeId"), Arrays.asList("ASC")));
        final TableInfo _infoSyncProduct = new TableInfo("sync_product", _columnsSyncProduct, _foreignKeysSyncProduct, _indicesSyncProduct);
        final TableInfo _existingSyncProduct = TableInfo.read(db, "sync_product");
        if (!_infoSyncProduct.equals(_existingSyncProduct)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_product(com.mirafen.pos.sync.persistence.entity.ProductEntities.ProductEntity).\n"
                  + " Expected:\n" + _infoSyncProduct + "\n"
                  + " Found:\n" + _existingSyncProduct);
        }
        // sync_product_variant expects 21 columns, with id and productId as the only NOT NULL
        // ones.
        final HashMap<String, TableInfo.Column> _columnsSyncProductVariant = new HashMap<String, TableInfo.Column>(21);
        _columnsSyncProductVariant.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProductVariant.put("productId", new TableInfo.Column("productId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProductVariant.put("name1", new TableInfo.Column("name1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProductVariant.put("name2", new TableInfo.Column("name2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProductVariant.put("priceA", new TableInfo.Column("priceA", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProductVariant.put("priceB", new TableInfo.Column("priceB", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProductVariant.put("priceC", new TableInfo.Column("priceC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProductVariant.put("priceD", new TableInfo.Column("priceD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProductVariant.put("priceE", new TableInfo.Column("priceE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProductVariant.put("priceF", new TableInfo.Column("priceF", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProductVariant.put("priceG", new TableInfo.Column("priceG", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProductVariant.put("priceH", new TableInfo.Column("priceH", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProductVariant.put("priceI", new TableInfo.Column("priceI", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProductVariant.put("cost", new TableInfo.Column("cost", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProductVariant.put("isDefault", new TableInfo.Column("isDefault", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProductVariant.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProductVariant.put("sort", new TableInfo.Column("sort", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProductVariant.put("isCombo", new TableInfo.Column("isCombo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProductVariant.put("point", new TableInfo.Column("point", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProductVariant.put("currentPrice", new TableInfo.Column("currentPrice", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProductVariant.put("replacedJson", new TableInfo.Column("replacedJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncProductVariant = new HashSet<TableInfo.ForeignKey>(1);
        // The foreign key maps productId to sync_product.id, a different column name on each side.
        // The two lists are paired by position, so their order is what matches productId with id.
        _foreignKeysSyncProductVariant.add(new TableInfo.ForeignKey("sync_product", "CASCADE", "NO ACTION", Arrays.asList("productId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSyncProductVariant = new HashSet<TableInfo.Index>(1);
        _indicesSyncProductVariant.add(new TableInfo.Index("index_sync_product_variant_productId", false, Arrays.asList("productId"), Arrays.asList("ASC")));
        final TableInfo _infoSyncProductVariant = new TableInfo("sync_product_variant", _columnsSyncProductVariant, _foreignKeysSyncProductVariant, _indicesSyncProductVariant);
        final TableInfo _existingSyncProductVariant = TableInfo.read(db, "sync_product_variant");
        if (!_infoSyncProductVariant.equals(_existingSyncProductVariant)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_product_variant(com.mirafen.pos.sync.persistence.entity.ProductEntities.ProductVariantEntity).\n"
                  + " Expected:\n" + _infoSyncProductVariant + "\n"
                  + " Found:\n" + _existingSyncProductVariant);
        }
        // The product modifier link expects three NOT NULL INTEGER columns and indexes on both
        // productId and modifierGroupId.
        final HashMap<String, TableInfo.Column> _columnsSyncProductModifierGroup = new HashMap<String, TableInfo.Column>(3);
        _columnsSyncProductModifierGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProductModifierGroup.put("productId", new TableInfo.Column("productId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncProductModifierGroup.put("modifierGroupId", new TableInfo.Column("modifierGroupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncProductModifierGroup = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSyncProductModifierGroup.add(new TableInfo.ForeignKey("sync_product", "CASCADE", "NO ACTION", Arrays.asList("productId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSyncProductModifierGroup = new HashSet<TableInfo.Index>(2);
        _indicesSyncProductModifierGroup.add(new TableInfo.Index("index_sync_product_modifier_group_productId", false, Arrays.asList("productId"), Arrays.asList("ASC")));
        _indicesSyncProductModifierGroup.add(new TableInfo.Index("index_sync_product_modifier_group_modifierGroupId", false, Arrays.asList("modifierGroupId"), Arrays.asList("ASC")));
        final TableInfo _infoSyncProductModifierGroup = new TableInfo("sync_product_modifier_group", _columnsSyncProductModifierGroup, _foreignKeysSyncProductModifierGroup, _indicesSyncProductModifierGroup);
        final TableInfo _existingSyncProductModifierGroup = TableInfo.read(db, "sync_product_modifier_group");
        if (!_infoSyncProductModifierGroup.equals(_existingSyncProductModifierGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_product_modifier_group(com.mirafen.pos.sync.persistence.entity.ProductEntities.ProductModifierGroupEntity).\n"
                  + " Expected:\n" + _infoSyncProductModifierGroup + "\n"
                  + " Found:\n" + _existingSyncProductModifierGroup);
        }
        // sync_category expects 29 columns, only id NOT NULL, and indexes on parentId and storeId.
        // parentId has no foreign key on either side.
        final HashMap<String, TableInfo.Column> _columnsSyncCategory = new HashMap<String, TableInfo.Column>(29);
        _columnsSyncCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("name1", new TableInfo.Column("name1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("name2", new TableInfo.Column("name2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("btnColor", new TableInfo.Column("btnColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("remarks", new TableInfo.Column("remarks", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("shortName", new TableInfo.Column("shortName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("typeId", new TableInfo.Column("typeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("discountable", new TableInfo.Column("discountable", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("printerId", new TableInfo.Column("printerId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("createBy", new TableInfo.Column("createBy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("createTime", new TableInfo.Column("createTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("updateBy", new TableInfo.Column("updateBy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("updateTime", new TableInfo.Column("updateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("sort", new TableInfo.Column("sort", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("parentId", new TableInfo.Column("parentId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("storeId", new TableInfo.Column("storeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("level", new TableInfo.Column("level", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("taxRateId", new TableInfo.Column("taxRateId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("taxClassCode", new TableInfo.Column("taxClassCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("modifierIdsJson", new TableInfo.Column("modifierIdsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("modifiersJson", new TableInfo.Column("modifiersJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("productsJson", new TableInfo.Column("productsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("disabled", new TableInfo.Column("disabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("fullName", new TableInfo.Column("fullName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("localCreateTime", new TableInfo.Column("localCreateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategory.put("localUpdateTime", new TableInfo.Column("localUpdateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncCategory = new HashSet<TableInfo.Index>(2);
        _indicesSyncCategory.add(new TableInfo.Index("index_sync_category_parentId", false, Arrays.asList("parentId"), Arrays.asList("ASC")));
        _indicesSyncCategory.add(new TableInfo.Index("index_sync_category_storeId", false, Arrays.asList("storeId"), Arrays.asList("ASC")));
        final TableInfo _infoSyncCategory = new TableInfo("sync_category", _columnsSyncCategory, _foreignKeysSyncCategory, _indicesSyncCategory);
        final TableInfo _existingSyncCategory = TableInfo.read(db, "sync_category");
        if (!_infoSyncCategory.equals(_existingSyncCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_category(com.mirafen.pos.sync.persistence.entity.CategoryEntities.CategoryEntity).\n"
                  + " Expected:\n" + _infoSyncCategory + "\n"
                  + " Found:\n" + _existingSyncCategory);
        }
        // As with the product link table, the category link expects categoryId to cascade from
        // sync_category.id.
        final HashMap<String, TableInfo.Column> _columnsSyncCategoryModifierGroup = new HashMap<String, TableInfo.Column>(3);
        _columnsSyncCategoryModifierGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategoryModifierGroup.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCategoryModifierGroup.put("modifierGroupId", new TableInfo.Column("modifierGroupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncCategoryModifierGroup = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSyncCategoryModifierGroup.add(new TableInfo.ForeignKey("sync_category", "CASCADE", "NO ACTION", Arrays.asList("categoryId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSyncCategoryModifierGroup = new HashSet<TableInfo.Index>(2);
        _indicesSyncCategoryModifierGroup.add(new TableInfo.Index("index_sync_category_modifier_group_categoryId", false, Arrays.asList("categoryId"), Arrays.asList("ASC")));
        _indicesSyncCategoryModifierGroup.add(new TableInfo.Index("index_sync_category_modifier_group_modifierGroupId", false, Arrays.asList("modifierGroupId"), Arrays.asList("ASC")));
        final TableInfo _infoSyncCategoryModifierGroup = new TableInfo("sync_category_modifier_group", _columnsSyncCategoryModifierGroup, _foreignKeysSyncCategoryModifierGroup, _indicesSyncCategoryModifierGroup);
        final TableInfo _existingSyncCategoryModifierGroup = TableInfo.read(db, "sync_category_modifier_group");
        if (!_infoSyncCategoryModifierGroup.equals(_existingSyncCategoryModifierGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_category_modifier_group(com.mirafen.pos.sync.persistence.entity.CategoryEntities.CategoryModifierGroupEntity).\n"
                  + " Expected:\n" + _infoSyncCategoryModifierGroup + "\n"
                  + " Found:\n" + _existingSyncCategoryModifierGroup);
        }
        // sync_menu expects 32 columns, a single index on ownerStoreId and no foreign keys.
        final HashMap<String, TableInfo.Column> _columnsSyncMenu = new HashMap<String, TableInfo.Column>(32);
        _columnsSyncMenu.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("name1", new TableInfo.Column("name1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("name2", new TableInfo.Column("name2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("btnColor", new TableInfo.Column("btnColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("remarks", new TableInfo.Column("remarks", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("createBy", new TableInfo.Column("createBy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("createTime", new TableInfo.Column("createTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("updateBy", new TableInfo.Column("updateBy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("updateTime", new TableInfo.Column("updateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("sort", new TableInfo.Column("sort", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("priceGroupId", new TableInfo.Column("priceGroupId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("ownerStoreId", new TableInfo.Column("ownerStoreId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("startDate", new TableInfo.Column("startDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("endDate", new TableInfo.Column("endDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("productRows", new TableInfo.Column("productRows", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("productColumns", new TableInfo.Column("productColumns", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("productButtonHeight", new TableInfo.Column("productButtonHeight", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("categoryRows", new TableInfo.Column("categoryRows", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("categoryColumns", new TableInfo.Column("categoryColumns", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("categoryButtonHeight", new TableInfo.Column("categoryButtonHeight", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("menuCategoryColor", new TableInfo.Column("menuCategoryColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("menuProductColor", new TableInfo.Column("menuProductColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("menuFontColor", new TableInfo.Column("menuFontColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("menuFontSize", new TableInfo.Column("menuFontSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("storesJson", new TableInfo.Column("storesJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("menuCategoriesJson", new TableInfo.Column("menuCategoriesJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("deletedCategoryIdsJson", new TableInfo.Column("deletedCategoryIdsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("fullName", new TableInfo.Column("fullName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("localCreateTime", new TableInfo.Column("localCreateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenu.put("localUpdateTime", new TableInfo.Column("localUpdateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncMenu = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncMenu = new HashSet<TableInfo.Index>(1);
        _indicesSyncMenu.add(new TableInfo.Index("index_sync_menu_ownerStoreId", false, Arrays.asList("ownerStoreId"), Arrays.asList("ASC")));
        final TableInfo _infoSyncMenu = new TableInfo("sync_menu", _columnsSyncMenu, _foreignKeysSyncMenu, _indicesSyncMenu);
        final TableInfo _existingSyncMenu = TableInfo.read(db, "sync_menu");
        if (!_infoSyncMenu.equals(_existingSyncMenu)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_menu(com.mirafen.pos.sync.persistence.entity.MenuEntities.MenuEntity).\n"
                  + " Expected:\n" + _infoSyncMenu + "\n"
                  + " Found:\n" + _existingSyncMenu);
        }
        // sync_menu_category expects 17 columns, with originId and menuId NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsSyncMenuCategory = new HashMap<String, TableInfo.Column>(17);
        _columnsSyncMenuCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategory.put("originId", new TableInfo.Column("originId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategory.put("menuId", new TableInfo.Column("menuId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategory.put("name1", new TableInfo.Column("name1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategory.put("name2", new TableInfo.Column("name2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategory.put("btnColor", new TableInfo.Column("btnColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategory.put("remarks", new TableInfo.Column("remarks", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategory.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategory.put("sort", new TableInfo.Column("sort", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategory.put("parentId", new TableInfo.Column("parentId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategory.put("level", new TableInfo.Column("level", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategory.put("categoryButtonColor", new TableInfo.Column("categoryButtonColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategory.put("categoryFontSize", new TableInfo.Column("categoryFontSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategory.put("categoryFontColor", new TableInfo.Column("categoryFontColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategory.put("productIdsJson", new TableInfo.Column("productIdsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategory.put("childrenJson", new TableInfo.Column("childrenJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategory.put("productsJson", new TableInfo.Column("productsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncMenuCategory = new HashSet<TableInfo.ForeignKey>(1);
        // The foreign key maps menuId to sync_menu.id with CASCADE on delete, matching the CREATE
        // clause.
        _foreignKeysSyncMenuCategory.add(new TableInfo.ForeignKey("sync_menu", "CASCADE", "NO ACTION", Arrays.asList("menuId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSyncMenuCategory = new HashSet<TableInfo.Index>(3);
        _indicesSyncMenuCategory.add(new TableInfo.Index("index_sync_menu_category_menuId", false, Arrays.asList("menuId"), Arrays.asList("ASC")));
        _indicesSyncMenuCategory.add(new TableInfo.Index("index_sync_menu_category_parentId", false, Arrays.asList("parentId"), Arrays.asList("ASC")));
        _indicesSyncMenuCategory.add(new TableInfo.Index("index_sync_menu_category_originId", false, Arrays.asList("originId"), Arrays.asList("ASC")));
        final TableInfo _infoSyncMenuCategory = new TableInfo("sync_menu_category", _columnsSyncMenuCategory, _foreignKeysSyncMenuCategory, _indicesSyncMenuCategory);
        final TableInfo _existingSyncMenuCategory = TableInfo.read(db, "sync_menu_category");
        if (!_infoSyncMenuCategory.equals(_existingSyncMenuCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_menu_category(com.mirafen.pos.sync.persistence.entity.MenuEntities.MenuCategoryEntity).\n"
                  + " Expected:\n" + _infoSyncMenuCategory + "\n"
                  + " Found:\n" + _existingSyncMenuCategory);
        }
        // sync_menu_category_product expects nine columns, with categoryId NOT NULL and productId
        // nullable, each indexed.
        final HashMap<String, TableInfo.Column> _columnsSyncMenuCategoryProduct = new HashMap<String, TableInfo.Column>(9);
        _columnsSyncMenuCategoryProduct.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategoryProduct.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategoryProduct.put("productId", new TableInfo.Column("productId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategoryProduct.put("displayName1", new TableInfo.Column("displayName1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategoryProduct.put("displayName2", new TableInfo.Column("displayName2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategoryProduct.put("productButtonColor", new TableInfo.Column("productButtonColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategoryProduct.put("productFontSize", new TableInfo.Column("productFontSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategoryProduct.put("productFontColor", new TableInfo.Column("productFontColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMenuCategoryProduct.put("sort", new TableInfo.Column("sort", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncMenuCategoryProduct = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSyncMenuCategoryProduct.add(new TableInfo.ForeignKey("sync_menu_category", "CASCADE", "NO ACTION", Arrays.asList("categoryId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSyncMenuCategoryProduct = new HashSet<TableInfo.Index>(2);
        _indicesSyncMenuCategoryProduct.add(new TableInfo.Index("index_sync_menu_category_product_categoryId", false, Arrays.asList("categoryId"), Arrays.asList("ASC")));
        _indicesSyncMenuCategoryProduct.add(new TableInfo.Index("index_sync_menu_category_product_productId", false, Arrays.asList("productId"), Arrays.asList("ASC")));
        final TableInfo _infoSyncMenuCategoryProduct = new TableInfo("sync_menu_category_product", _columnsSyncMenuCategoryProduct, _foreignKeysSyncMenuCategoryProduct, _indicesSyncMenuCategoryProduct);
        final TableInfo _existingSyncMenuCategoryProduct = TableInfo.read(db, "sync_menu_category_product");
        if (!_infoSyncMenuCategoryProduct.equals(_existingSyncMenuCategoryProduct)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_menu_category_product(com.mirafen.pos.sync.persistence.entity.MenuEntities.MenuCategoryProductEntity).\n"
                  + " Expected:\n" + _infoSyncMenuCategoryProduct + "\n"
                  + " Found:\n" + _existingSyncMenuCategoryProduct);
        }
        // sync_modifier_group expects 17 columns and one storeId index. It is the parent of
        // sync_modifier_item but declares no foreign key of its own.
        final HashMap<String, TableInfo.Column> _columnsSyncModifierGroup = new HashMap<String, TableInfo.Column>(17);
        _columnsSyncModifierGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierGroup.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierGroup.put("name1", new TableInfo.Column("name1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierGroup.put("name2", new TableInfo.Column("name2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierGroup.put("maxQuantity", new TableInfo.Column("maxQuantity", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierGroup.put("minQuantity", new TableInfo.Column("minQuantity", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierGroup.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierGroup.put("isEmenu", new TableInfo.Column("isEmenu", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierGroup.put("isOnline", new TableInfo.Column("isOnline", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierGroup.put("isAll", new TableInfo.Column("isAll", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierGroup.put("createBy", new TableInfo.Column("createBy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierGroup.put("createTime", new TableInfo.Column("createTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierGroup.put("updateBy", new TableInfo.Column("updateBy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierGroup.put("updateTime", new TableInfo.Column("updateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierGroup.put("sort", new TableInfo.Column("sort", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierGroup.put("storeId", new TableInfo.Column("storeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierGroup.put("itemsJson", new TableInfo.Column("itemsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncModifierGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncModifierGroup = new HashSet<TableInfo.Index>(1);
        _indicesSyncModifierGroup.add(new TableInfo.Index("index_sync_modifier_group_storeId", false, Arrays.asList("storeId"), Arrays.asList("ASC")));
        final TableInfo _infoSyncModifierGroup = new TableInfo("sync_modifier_group", _columnsSyncModifierGroup, _foreignKeysSyncModifierGroup, _indicesSyncModifierGroup);
        final TableInfo _existingSyncModifierGroup = TableInfo.read(db, "sync_modifier_group");
        if (!_infoSyncModifierGroup.equals(_existingSyncModifierGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_modifier_group(com.mirafen.pos.sync.persistence.entity.ModifierEntities.ModifierGroupEntity).\n"
                  + " Expected:\n" + _infoSyncModifierGroup + "\n"
                  + " Found:\n" + _existingSyncModifierGroup);
        }
        // sync_modifier_item expects groupId NOT NULL, with a cascading foreign key to
        // sync_modifier_group.id and indexes on groupId and productId.
        final HashMap<String, TableInfo.Column> _columnsSyncModifierItem = new HashMap<String, TableInfo.Column>(11);
        _columnsSyncModifierItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierItem.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierItem.put("name1", new TableInfo.Column("name1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierItem.put("name2", new TableInfo.Column("name2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierItem.put("price", new TableInfo.Column("price", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierItem.put("productId", new TableInfo.Column("productId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierItem.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierItem.put("sort", new TableInfo.Column("sort", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierItem.put("isFixedPrice", new TableInfo.Column("isFixedPrice", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierItem.put("isDefault", new TableInfo.Column("isDefault", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModifierItem.put("priceGroupId", new TableInfo.Column("priceGroupId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncModifierItem = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSyncModifierItem.add(new TableInfo.ForeignKey("sync_modifier_group", "CASCADE", "NO ACTION", Arrays.asList("groupId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSyncModifierItem = new HashSet<TableInfo.Index>(2);
        _indicesSyncModifierItem.add(new TableInfo.Index("index_sync_modifier_item_groupId", false, Arrays.asList("groupId"), Arrays.asList("ASC")));
        _indicesSyncModifierItem.add(new TableInfo.Index("index_sync_modifier_item_productId", false, Arrays.asList("productId"), Arrays.asList("ASC")));
        final TableInfo _infoSyncModifierItem = new TableInfo("sync_modifier_item", _columnsSyncModifierItem, _foreignKeysSyncModifierItem, _indicesSyncModifierItem);
        final TableInfo _existingSyncModifierItem = TableInfo.read(db, "sync_modifier_item");
        if (!_infoSyncModifierItem.equals(_existingSyncModifierItem)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_modifier_item(com.mirafen.pos.sync.persistence.entity.ModifierEntities.ModifierItemEntity).\n"
                  + " Expected:\n" + _infoSyncModifierItem + "\n"
                  + " Found:\n" + _existingSyncModifierItem);
        }
        // sync_table expects 23 columns, all nullable except id, and three indexes, on floorId,
        // storeId and menuId.
        final HashMap<String, TableInfo.Column> _columnsSyncTable = new HashMap<String, TableInfo.Column>(23);
        _columnsSyncTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTable.put("floorId", new TableInfo.Column("floorId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTable.put("shape", new TableInfo.Column("shape", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTable.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTable.put("x", new TableInfo.Column("x", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTable.put("y", new TableInfo.Column("y", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTable.put("w", new TableInfo.Column("w", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTable.put("h", new TableInfo.Column("h", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTable.put("color", new TableInfo.Column("color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTable.put("border", new TableInfo.Column("border", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTable.put("fontSize", new TableInfo.Column("fontSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTable.put("fontColor", new TableInfo.Column("fontColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTable.put("isBold", new TableInfo.Column("isBold", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTable.put("storeId", new TableInfo.Column("storeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTable.put("capacity", new TableInfo.Column("capacity", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTable.put("section", new TableInfo.Column("section", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTable.put("isDiscount", new TableInfo.Column("isDiscount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTable.put("discountRate", new TableInfo.Column("discountRate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTable.put("isServiceCharge", new TableInfo.Column("isServiceCharge", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTable.put("rotation", new TableInfo.Column("rotation", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTable.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTable.put("menuId", new TableInfo.Column("menuId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncTable = new HashSet<TableInfo.Index>(3);
        _indicesSyncTable.add(new TableInfo.Index("index_sync_table_floorId", false, Arrays.asList("floorId"), Arrays.asList("ASC")));
        _indicesSyncTable.add(new TableInfo.Index("index_sync_table_storeId", false, Arrays.asList("storeId"), Arrays.asList("ASC")));
        _indicesSyncTable.add(new TableInfo.Index("index_sync_table_menuId", false, Arrays.asList("menuId"), Arrays.asList("ASC")));
        final TableInfo _infoSyncTable = new TableInfo("sync_table", _columnsSyncTable, _foreignKeysSyncTable, _indicesSyncTable);
        final TableInfo _existingSyncTable = TableInfo.read(db, "sync_table");
        if (!_infoSyncTable.equals(_existingSyncTable)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_table(com.mirafen.pos.sync.persistence.entity.TableEntity).\n"
                  + " Expected:\n" + _infoSyncTable + "\n"
                  + " Found:\n" + _existingSyncTable);
        }
        // sync_user expects seven columns and two non-unique indexes. Because loginName is
        // expected to be non-unique, a unique index added in SQL would fail this check.
        final HashMap<String, TableInfo.Column> _columnsSyncUser = new HashMap<String, TableInfo.Column>(7);
        _columnsSyncUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncUser.put("loginName", new TableInfo.Column("loginName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncUser.put("pinCode", new TableInfo.Column("pinCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncUser.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncUser.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncUser.put("storeId", new TableInfo.Column("storeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncUser.put("permissionDetailsJson", new TableInfo.Column("permissionDetailsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncUser = new HashSet<TableInfo.Index>(2);
        _indicesSyncUser.add(new TableInfo.Index("index_sync_user_storeId", false, Arrays.asList("storeId"), Arrays.asList("ASC")));
        _indicesSyncUser.add(new TableInfo.Index("index_sync_user_loginName", false, Arrays.asList("loginName"), Arrays.asList("ASC")));
        final TableInfo _infoSyncUser = new TableInfo("sync_user", _columnsSyncUser, _foreignKeysSyncUser, _indicesSyncUser);
        final TableInfo _existingSyncUser = TableInfo.read(db, "sync_user");
        if (!_infoSyncUser.equals(_existingSyncUser)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_user(com.mirafen.pos.sync.persistence.entity.UserEntities.UserEntity).\n"
                  + " Expected:\n" + _infoSyncUser + "\n"
                  + " Found:\n" + _existingSyncUser);
        }
        // The permission table expects a two-column key, userId at position 1 and permission at 2,
        // plus a cascading foreign key to sync_user.id.
        final HashMap<String, TableInfo.Column> _columnsSyncUserPermission = new HashMap<String, TableInfo.Column>(2);
        _columnsSyncUserPermission.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncUserPermission.put("permission", new TableInfo.Column("permission", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncUserPermission = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSyncUserPermission.add(new TableInfo.ForeignKey("sync_user", "CASCADE", "NO ACTION", Arrays.asList("userId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSyncUserPermission = new HashSet<TableInfo.Index>(2);
        _indicesSyncUserPermission.add(new TableInfo.Index("index_sync_user_permission_userId", false, Arrays.asList("userId"), Arrays.asList("ASC")));
        _indicesSyncUserPermission.add(new TableInfo.Index("index_sync_user_permission_permission", false, Arrays.asList("permission"), Arrays.asList("ASC")));
        final TableInfo _infoSyncUserPermission = new TableInfo("sync_user_permission", _columnsSyncUserPermission, _foreignKeysSyncUserPermission, _indicesSyncUserPermission);
        final TableInfo _existingSyncUserPermission = TableInfo.read(db, "sync_user_permission");
        if (!_infoSyncUserPermission.equals(_existingSyncUserPermission)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_user_permission(com.mirafen.pos.sync.persistence.entity.UserEntities.UserPermissionEntity).\n"
                  + " Expected:\n" + _infoSyncUserPermission + "\n"
                  + " Found:\n" + _existingSyncUserPermission);
        }
        // sync_store_profile expects only id and payload, with no foreign keys or indexes.
        final HashMap<String, TableInfo.Column> _columnsSyncStoreProfile = new HashMap<String, TableInfo.Column>(2);
        _columnsSyncStoreProfile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncStoreProfile.put("payload", new TableInfo.Column("payload", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncStoreProfile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncStoreProfile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncStoreProfile = new TableInfo("sync_store_profile", _columnsSyncStoreProfile, _foreignKeysSyncStoreProfile, _indicesSyncStoreProfile);
        final TableInfo _existingSyncStoreProfile = TableInfo.read(db, "sync_store_profile");
        if (!_infoSyncStoreProfile.equals(_existingSyncStoreProfile)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_store_profile(com.mirafen.pos.sync.persistence.entity.StoreProfileEntity).\n"
                  + " Expected:\n" + _infoSyncStoreProfile + "\n"
                  + " Found:\n" + _existingSyncStoreProfile);
        }
        // sync_pos_settings is described column by column below, with id and storeId NOT NULL and
        // the rest nullable. A setting added to the CREATE statement needs a matching put here and
        // a migration for existing files.
        final HashMap<String, TableInfo.Column> _columnsSyncPosSettings = new HashMap<String, TableInfo.Column>(182);
        _columnsSyncPosSettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("accountingDayCutTime", new TableInfo.Column("accountingDayCutTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("enableSoldOutControl", new TableInfo.Column("enableSoldOutControl", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("enableProductSerialNumber", new TableInfo.Column("enableProductSerialNumber", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("autoEnableBarcodeScan", new TableInfo.Column("autoEnableBarcodeScan", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("autoSelectModifier", new TableInfo.Column("autoSelectModifier", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("autoDecimalInput", new TableInfo.Column("autoDecimalInput", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("useQuantityAsWeight", new TableInfo.Column("useQuantityAsWeight", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("manualWeight", new TableInfo.Column("manualWeight", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("duplicateWeightWarning", new TableInfo.Column("duplicateWeightWarning", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("mergeProductWeight", new TableInfo.Column("mergeProductWeight", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("delayedWeightEntry", new TableInfo.Column("delayedWeightEntry", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("posMonitoringLog", new TableInfo.Column("posMonitoringLog", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("posOperationLogRetentionDays", new TableInfo.Column("posOperationLogRetentionDays", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("idleAutoLogoutTimeout", new TableInfo.Column("idleAutoLogoutTimeout", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("posUiLanguage", new TableInfo.Column("posUiLanguage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("posMenuLanguage", new TableInfo.Column("posMenuLanguage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("ticketingDisplayRows", new TableInfo.Column("ticketingDisplayRows", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("ticketingTicketKeepTime", new TableInfo.Column("ticketingTicketKeepTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("ticketingDisplayLanguage", new TableInfo.Column("ticketingDisplayLanguage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("ticketingDisplayDirection", new TableInfo.Column("ticketingDisplayDirection", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("ticketingTitleFontSize", new TableInfo.Column("ticketingTitleFontSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("ticketingPickupNumberFontSize", new TableInfo.Column("ticketingPickupNumberFontSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("ticketingPickupNumberFontWeight", new TableInfo.Column("ticketingPickupNumberFontWeight", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("ticketingLeftPanelBackgroundColor", new TableInfo.Column("ticketingLeftPanelBackgroundColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("ticketingRightPanelBackgroundColor", new TableInfo.Column("ticketingRightPanelBackgroundColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("ticketingPreparingPickupNumberFontColor", new TableInfo.Column("ticketingPreparingPickupNumberFontColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("ticketingReadyPickupNumberFontColor", new TableInfo.Column("ticketingReadyPickupNumberFontColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("popupOrderEvent", new TableInfo.Column("popupOrderEvent", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("orderEventInterval", new TableInfo.Column("orderEventInterval", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("popupBellEvent", new TableInfo.Column("popupBellEvent", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("showCheckout", new TableInfo.Column("showCheckout", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("requireGuestCount", new TableInfo.Column("requireGuestCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("adultLabel", new TableInfo.Column("adultLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("childLabel", new TableInfo.Column("childLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("showOpenTableTimer", new TableInfo.Column("showOpenTableTimer", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("tableFlashWarningMinutes", new TableInfo.Column("tableFlashWarningMinutes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("seatNumberFunction", new TableInfo.Column("seatNumberFunction", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printReceiptOnHold", new TableInfo.Column("printReceiptOnHold", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("sendKitchenOnHold", new TableInfo.Column("sendKitchenOnHold", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("delaySendKitchenOnHoldWithTimer", new TableInfo.Column("delaySendKitchenOnHoldWithTimer", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("priceIncludesTax", new TableInfo.Column("priceIncludesTax", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("taxExemptEnable", new TableInfo.Column("taxExemptEnable", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("serviceChargeName", new TableInfo.Column("serviceChargeName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("serviceChargeStatus", new TableInfo.Column("serviceChargeStatus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("serviceChargeType", new TableInfo.Column("serviceChargeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("serviceChargeRateAmount", new TableInfo.Column("serviceChargeRateAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("serviceChargeAfterDiscount", new TableInfo.Column("serviceChargeAfterDiscount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("serviceChargeAfterTax", new TableInfo.Column("serviceChargeAfterTax", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("serviceChargeApplyTax", new TableInfo.Column("serviceChargeApplyTax", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("serviceChargeNonRevenue", new TableInfo.Column("serviceChargeNonRevenue", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("serviceChargeOpenPrice", new TableInfo.Column("serviceChargeOpenPrice", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("serviceChargeApplyToTableType", new TableInfo.Column("serviceChargeApplyToTableType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("tipBeforeTax", new TableInfo.Column("tipBeforeTax", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("enableSuggestedTips", new TableInfo.Column("enableSuggestedTips", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("suggestedTipPercent1", new TableInfo.Column("suggestedTipPercent1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("suggestedTipPercent2", new TableInfo.Column("suggestedTipPercent2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("suggestedTipPercent3", new TableInfo.Column("suggestedTipPercent3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("nonCashTipDeductFromNetSales", new TableInfo.Column("nonCashTipDeductFromNetSales", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("enableItemDiscount", new TableInfo.Column("enableItemDiscount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("enableOrderDiscount", new TableInfo.Column("enableOrderDiscount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("enablePriceOverride", new TableInfo.Column("enablePriceOverride", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("paymentGatewayProvider", new TableInfo.Column("paymentGatewayProvider", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("paymentConfirmation", new TableInfo.Column("paymentConfirmation", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("overPaymentWarningPercent", new TableInfo.Column("overPaymentWarningPercent", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("paymentPopupAutoCloseTimeout", new TableInfo.Column("paymentPopupAutoCloseTimeout", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("alwaysOpenCashDrawer", new TableInfo.Column("alwaysOpenCashDrawer", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("enableCashInOut", new TableInfo.Column("enableCashInOut", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("roundCashAmount", new TableInfo.Column("roundCashAmount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printTicketNumber", new TableInfo.Column("printTicketNumber", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("ticketNumberRangeStart", new TableInfo.Column("ticketNumberRangeStart", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("ticketNumberRangeEnd", new TableInfo.Column("ticketNumberRangeEnd", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printTicketNumberForTogo", new TableInfo.Column("printTicketNumberForTogo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printTicketNumberForDelivery", new TableInfo.Column("printTicketNumberForDelivery", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printTicketNumberForOther", new TableInfo.Column("printTicketNumberForOther", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printTicketNumberAsQrCode", new TableInfo.Column("printTicketNumberAsQrCode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printFullInvoiceNumber", new TableInfo.Column("printFullInvoiceNumber", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printCustomerReceiptHeader", new TableInfo.Column("printCustomerReceiptHeader", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printMerchantCopy", new TableInfo.Column("printMerchantCopy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printMerchantCopyOnReprint", new TableInfo.Column("printMerchantCopyOnReprint", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("receiptLanguage", new TableInfo.Column("receiptLanguage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("receiptFontSize", new TableInfo.Column("receiptFontSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("leavePageAfterPrintReceipt", new TableInfo.Column("leavePageAfterPrintReceipt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("receiptCopiesDineIn", new TableInfo.Column("receiptCopiesDineIn", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("receiptCopiesTakeout", new TableInfo.Column("receiptCopiesTakeout", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("receiptCopiesDelivery", new TableInfo.Column("receiptCopiesDelivery", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printReceiptBarcode", new TableInfo.Column("printReceiptBarcode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("receiptConsolidateIdenticalItems", new TableInfo.Column("receiptConsolidateIdenticalItems", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("receiptMergeIdenticalWeightItems", new TableInfo.Column("receiptMergeIdenticalWeightItems", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printReturnedItems", new TableInfo.Column("printReturnedItems", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("receiptPrintGuestCount", new TableInfo.Column("receiptPrintGuestCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("receiptPrintOrderNote", new TableInfo.Column("receiptPrintOrderNote", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("receiptPrintItemNote", new TableInfo.Column("receiptPrintItemNote", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("receiptPrintZeroPriceModifier", new TableInfo.Column("receiptPrintZeroPriceModifier", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printVipInfo", new TableInfo.Column("printVipInfo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printVipBalance", new TableInfo.Column("printVipBalance", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printVipPoints", new TableInfo.Column("printVipPoints", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printVipForTakeout", new TableInfo.Column("printVipForTakeout", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printVipForDelivery", new TableInfo.Column("printVipForDelivery", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printChangeSlip", new TableInfo.Column("printChangeSlip", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("changeSlipShowOrderNumber", new TableInfo.Column("changeSlipShowOrderNumber", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("changeSlipShowDateTime", new TableInfo.Column("changeSlipShowDateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("changeSlipShowServerName", new TableInfo.Column("changeSlipShowServerName", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("confirmBeforeSendKitchen", new TableInfo.Column("confirmBeforeSendKitchen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("deleteItemSendKitchen", new TableInfo.Column("deleteItemSendKitchen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("leavePageAfterSendKitchen", new TableInfo.Column("leavePageAfterSendKitchen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("kitchenPrintOrderNote", new TableInfo.Column("kitchenPrintOrderNote", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("orderNoteColorInverted", new TableInfo.Column("orderNoteColorInverted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("orderNoteFontSize", new TableInfo.Column("orderNoteFontSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("kitchenPrintItemNote", new TableInfo.Column("kitchenPrintItemNote", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("productDescriptionAsModifier", new TableInfo.Column("productDescriptionAsModifier", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("modifierColorInverted", new TableInfo.Column("modifierColorInverted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("comboSubcomboPrintTogether", new TableInfo.Column("comboSubcomboPrintTogether", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("comboHeader", new TableInfo.Column("comboHeader", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("kitchenPrintInvoiceNumber", new TableInfo.Column("kitchenPrintInvoiceNumber", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("bigInvoiceNumber", new TableInfo.Column("bigInvoiceNumber", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("bigInvoiceNumberFontSize", new TableInfo.Column("bigInvoiceNumberFontSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("kitchenPrintPrinterName", new TableInfo.Column("kitchenPrintPrinterName", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("kitchenPrintEmployeeName", new TableInfo.Column("kitchenPrintEmployeeName", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printKitchenSummaryTitle", new TableInfo.Column("printKitchenSummaryTitle", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("kitchenPrintDateTime", new TableInfo.Column("kitchenPrintDateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("kitchenShowTimeOnly", new TableInfo.Column("kitchenShowTimeOnly", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("bigKitchenDate", new TableInfo.Column("bigKitchenDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("bigKitchenDateFontSize", new TableInfo.Column("bigKitchenDateFontSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printVipRemarkOnKitchen", new TableInfo.Column("printVipRemarkOnKitchen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("deletedItemColorInverted", new TableInfo.Column("deletedItemColorInverted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("kitchenPrintTableName", new TableInfo.Column("kitchenPrintTableName", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("tableNameFontSize", new TableInfo.Column("tableNameFontSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("kitchenPrintTableNoFooter", new TableInfo.Column("kitchenPrintTableNoFooter", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("kitchenPrintGuestCount", new TableInfo.Column("kitchenPrintGuestCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("kitchenPrintSeatNumber", new TableInfo.Column("kitchenPrintSeatNumber", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("kitchenConsolidateIdenticalItems", new TableInfo.Column("kitchenConsolidateIdenticalItems", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("kitchenMergeIdenticalWeightItems", new TableInfo.Column("kitchenMergeIdenticalWeightItems", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("autoPrintSummary", new TableInfo.Column("autoPrintSummary", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printFullSummaryWhenAddingItems", new TableInfo.Column("printFullSummaryWhenAddingItems", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("summaryPrintOrderNote", new TableInfo.Column("summaryPrintOrderNote", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("summaryConsolidatedItemQuantity", new TableInfo.Column("summaryConsolidatedItemQuantity", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printSummaryForDineIn", new TableInfo.Column("printSummaryForDineIn", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printSummaryForPickup", new TableInfo.Column("printSummaryForPickup", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("printSummaryForDelivery", new TableInfo.Column("printSummaryForDelivery", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("summaryLanguage", new TableInfo.Column("summaryLanguage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("summaryFontSize", new TableInfo.Column("summaryFontSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("summarySpaceAdjust", new TableInfo.Column("summarySpaceAdjust", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("labelPrintLeftOffset", new TableInfo.Column("labelPrintLeftOffset", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("labelPrintTopOffset", new TableInfo.Column("labelPrintTopOffset", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("labelVerticalGap", new TableInfo.Column("labelVerticalGap", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("labelPrintModifierInSingleLine", new TableInfo.Column("labelPrintModifierInSingleLine", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("labelPrintDateTime", new TableInfo.Column("labelPrintDateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("labelPrintTableName", new TableInfo.Column("labelPrintTableName", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("enableLdwOnlineOrdering", new TableInfo.Column("enableLdwOnlineOrdering", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("enableOnlineOrderSound", new TableInfo.Column("enableOnlineOrderSound", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("onlineOrderSound", new TableInfo.Column("onlineOrderSound", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("onlineOrderSoundRepeatUntilHandled", new TableInfo.Column("onlineOrderSoundRepeatUntilHandled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("ldwApiEndpoint", new TableInfo.Column("ldwApiEndpoint", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("ldwApiUsername", new TableInfo.Column("ldwApiUsername", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("ldwApiPassword", new TableInfo.Column("ldwApiPassword", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("uploadProductMenu", new TableInfo.Column("uploadProductMenu", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("syncSoldOutItems", new TableInfo.Column("syncSoldOutItems", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("soldOutSyncInterval", new TableInfo.Column("soldOutSyncInterval", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("allowZeroPriceItemUpload", new TableInfo.Column("allowZeroPriceItemUpload", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("allowOnlineOrderCombine", new TableInfo.Column("allowOnlineOrderCombine", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("addCustomerPhoneToOrderNote", new TableInfo.Column("addCustomerPhoneToOrderNote", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("ldwPrintSummary", new TableInfo.Column("ldwPrintSummary", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("ldwSummaryLanguage", new TableInfo.Column("ldwSummaryLanguage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("ldwPrintSummaryForDineIn", new TableInfo.Column("ldwPrintSummaryForDineIn", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("ldwPrintSummaryForTakeout", new TableInfo.Column("ldwPrintSummaryForTakeout", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("ldwKitchenPrintItemNote", new TableInfo.Column("ldwKitchenPrintItemNote", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("ldwKitchenPrintOrderNote", new TableInfo.Column("ldwKitchenPrintOrderNote", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("membershipMode", new TableInfo.Column("membershipMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("vipPointEarnRate", new TableInfo.Column("vipPointEarnRate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("vipPointRedemptionRate", new TableInfo.Column("vipPointRedemptionRate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("vipLevelConfigJson", new TableInfo.Column("vipLevelConfigJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("owEndpointUrl", new TableInfo.Column("owEndpointUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("owStoreId", new TableInfo.Column("owStoreId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("owApiToken", new TableInfo.Column("owApiToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("owMerchantId", new TableInfo.Column("owMerchantId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("owUploadProductMenu", new TableInfo.Column("owUploadProductMenu", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("createBy", new TableInfo.Column("createBy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("createTime", new TableInfo.Column("createTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("updateBy", new TableInfo.Column("updateBy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPosSettings.put("updateTime", new TableInfo.Column("updateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncPosSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncPosSettings = new HashSet<TableInfo.Index>(1);
        // The settings table expects exactly one index, unique on storeId, which the three child
        // tables rely on as their foreign-key parent.
        _indicesSyncPosSettings.add(new TableInfo.Index("index_sync_pos_settings_storeId", true, Arrays.asList("storeId"), Arrays.asList("ASC")));
        final TableInfo _infoSyncPosSettings = new TableInfo("sync_pos_settings", _columnsSyncPosSettings, _foreignKeysSyncPosSettings, _indicesSyncPosSettings);
        final TableInfo _existingSyncPosSettings = TableInfo.read(db, "sync_pos_settings");
        if (!_infoSyncPosSettings.equals(_existingSyncPosSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_pos_settings(com.mirafen.pos.sync.persistence.entity.PosSettingsEntities.PosSettingsEntity).\n"
                  + " Expected:\n" + _infoSyncPosSettings + "\n"
                  + " Found:\n" + _existingSyncPosSettings);
        }
        // sync_payment_method expects 16 columns, with id and storeId the only NOT NULL ones.
        final HashMap<String, TableInfo.Column> _columnsSyncPaymentMethod = new HashMap<String, TableInfo.Column>(16);
        _columnsSyncPaymentMethod.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPaymentMethod.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPaymentMethod.put("name1", new TableInfo.Column("name1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPaymentMethod.put("name2", new TableInfo.Column("name2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPaymentMethod.put("paymentType", new TableInfo.Column("paymentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPaymentMethod.put("paymentGateway", new TableInfo.Column("paymentGateway", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPaymentMethod.put("noChange", new TableInfo.Column("noChange", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPaymentMethod.put("nonRevenue", new TableInfo.Column("nonRevenue", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPaymentMethod.put("surchargeRate", new TableInfo.Column("surchargeRate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPaymentMethod.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPaymentMethod.put("sort", new TableInfo.Column("sort", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPaymentMethod.put("kioskAvailable", new TableInfo.Column("kioskAvailable", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPaymentMethod.put("createBy", new TableInfo.Column("createBy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPaymentMethod.put("createTime", new TableInfo.Column("createTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPaymentMethod.put("updateBy", new TableInfo.Column("updateBy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncPaymentMethod.put("updateTime", new TableInfo.Column("updateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncPaymentMethod = new HashSet<TableInfo.ForeignKey>(1);
        // The foreign key maps storeId to sync_pos_settings.storeId, so the expected parent column
        // is storeId rather than the settings id.
        _foreignKeysSyncPaymentMethod.add(new TableInfo.ForeignKey("sync_pos_settings", "CASCADE", "NO ACTION", Arrays.asList("storeId"), Arrays.asList("storeId")));
        final HashSet<TableInfo.Index> _indicesSyncPaymentMethod = new HashSet<TableInfo.Index>(1);
        _indicesSyncPaymentMethod.add(new TableInfo.Index("index_sync_payment_method_storeId", false, Arrays.asList("storeId"), Arrays.asList("ASC")));
        final TableInfo _infoSyncPaymentMethod = new TableInfo("sync_payment_method", _columnsSyncPaymentMethod, _foreignKeysSyncPaymentMethod, _indicesSyncPaymentMethod);
        final TableInfo _existingSyncPaymentMethod = TableInfo.read(db, "sync_payment_method");
        if (!_infoSyncPaymentMethod.equals(_existingSyncPaymentMethod)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_payment_method(com.mirafen.pos.sync.persistence.entity.PosSettingsEntities.PaymentMethodEntity).\n"
                  + " Expected:\n" + _infoSyncPaymentMethod + "\n"
                  + " Found:\n" + _existingSyncPaymentMethod);
        }
        // sync_discount_template expects 12 columns, storeId NOT NULL with a cascading foreign key
        // to the settings row, and one storeId index.
        final HashMap<String, TableInfo.Column> _columnsSyncDiscountTemplate = new HashMap<String, TableInfo.Column>(12);
        _columnsSyncDiscountTemplate.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncDiscountTemplate.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncDiscountTemplate.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncDiscountTemplate.put("discountType", new TableInfo.Column("discountType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncDiscountTemplate.put("discountValue", new TableInfo.Column("discountValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncDiscountTemplate.put("discountScope", new TableInfo.Column("discountScope", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncDiscountTemplate.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncDiscountTemplate.put("sort", new TableInfo.Column("sort", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncDiscountTemplate.put("createBy", new TableInfo.Column("createBy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncDiscountTemplate.put("createTime", new TableInfo.Column("createTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncDiscountTemplate.put("updateBy", new TableInfo.Column("updateBy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncDiscountTemplate.put("updateTime", new TableInfo.Column("updateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncDiscountTemplate = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSyncDiscountTemplate.add(new TableInfo.ForeignKey("sync_pos_settings", "CASCADE", "NO ACTION", Arrays.asList("storeId"), Arrays.asList("storeId")));
        final HashSet<TableInfo.Index> _indicesSyncDiscountTemplate = new HashSet<TableInfo.Index>(1);
        _indicesSyncDiscountTemplate.add(new TableInfo.Index("index_sync_discount_template_storeId", false, Arrays.asList("storeId"), Arrays.asList("ASC")));
        final TableInfo _infoSyncDiscountTemplate = new TableInfo("sync_discount_template", _columnsSyncDiscountTemplate, _foreignKeysSyncDiscountTemplate, _indicesSyncDiscountTemplate);
        final TableInfo _existingSyncDiscountTemplate = TableInfo.read(db, "sync_discount_template");
        if (!_infoSyncDiscountTemplate.equals(_existingSyncDiscountTemplate)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_discount_template(com.mirafen.pos.sync.persistence.entity.PosSettingsEntities.DiscountTemplateEntity).\n"
                  + " Expected:\n" + _infoSyncDiscountTemplate + "\n"
                  + " Found:\n" + _existingSyncDiscountTemplate);
        }
        // sync_logical_printer expects 16 columns and the same storeId foreign key and index as
        // the other two settings children.
        final HashMap<String, TableInfo.Column> _columnsSyncLogicalPrinter = new HashMap<String, TableInfo.Column>(16);
        _columnsSyncLogicalPrinter.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLogicalPrinter.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLogicalPrinter.put("printerName", new TableInfo.Column("printerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLogicalPrinter.put("remark", new TableInfo.Column("remark", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLogicalPrinter.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLogicalPrinter.put("sort", new TableInfo.Column("sort", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLogicalPrinter.put("printMode", new TableInfo.Column("printMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLogicalPrinter.put("productPrintLanguage", new TableInfo.Column("productPrintLanguage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLogicalPrinter.put("modifierPrintLanguage", new TableInfo.Column("modifierPrintLanguage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLogicalPrinter.put("itemNameFontSize", new TableInfo.Column("itemNameFontSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLogicalPrinter.put("modifierFontSize", new TableInfo.Column("modifierFontSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLogicalPrinter.put("printShortName", new TableInfo.Column("printShortName", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLogicalPrinter.put("createBy", new TableInfo.Column("createBy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLogicalPrinter.put("createTime", new TableInfo.Column("createTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLogicalPrinter.put("updateBy", new TableInfo.Column("updateBy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLogicalPrinter.put("updateTime", new TableInfo.Column("updateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncLogicalPrinter = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSyncLogicalPrinter.add(new TableInfo.ForeignKey("sync_pos_settings", "CASCADE", "NO ACTION", Arrays.asList("storeId"), Arrays.asList("storeId")));
        final HashSet<TableInfo.Index> _indicesSyncLogicalPrinter = new HashSet<TableInfo.Index>(1);
        _indicesSyncLogicalPrinter.add(new TableInfo.Index("index_sync_logical_printer_storeId", false, Arrays.asList("storeId"), Arrays.asList("ASC")));
        final TableInfo _infoSyncLogicalPrinter = new TableInfo("sync_logical_printer", _columnsSyncLogicalPrinter, _foreignKeysSyncLogicalPrinter, _indicesSyncLogicalPrinter);
        final TableInfo _existingSyncLogicalPrinter = TableInfo.read(db, "sync_logical_printer");
        if (!_infoSyncLogicalPrinter.equals(_existingSyncLogicalPrinter)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_logical_printer(com.mirafen.pos.sync.persistence.entity.PosSettingsEntities.LogicalPrinterEntity).\n"
                  + " Expected:\n" + _infoSyncLogicalPrinter + "\n"
                  + " Found:\n" + _existingSyncLogicalPrinter);
        }
        // The tax class table expects one TEXT key column and nothing else.
        final HashMap<String, TableInfo.Column> _columnsSyncTaxClass = new HashMap<String, TableInfo.Column>(1);
        _columnsSyncTaxClass.put("taxClassCode", new TableInfo.Column("taxClassCode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncTaxClass = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncTaxClass = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncTaxClass = new TableInfo("sync_tax_class", _columnsSyncTaxClass, _foreignKeysSyncTaxClass, _indicesSyncTaxClass);
        final TableInfo _existingSyncTaxClass = TableInfo.read(db, "sync_tax_class");
        if (!_infoSyncTaxClass.equals(_existingSyncTaxClass)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_tax_class(com.mirafen.pos.sync.persistence.entity.TaxEntities.TaxClassEntity).\n"
                  + " Expected:\n" + _infoSyncTaxClass + "\n"
                  + " Found:\n" + _existingSyncTaxClass);
        }
        // sync_tax_item expects taxClassCode NOT NULL, with a cascading foreign key to
        // sync_tax_class and indexes on taxClassCode and code.
        final HashMap<String, TableInfo.Column> _columnsSyncTaxItem = new HashMap<String, TableInfo.Column>(9);
        _columnsSyncTaxItem.put("taxItemKey", new TableInfo.Column("taxItemKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTaxItem.put("taxClassCode", new TableInfo.Column("taxClassCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTaxItem.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTaxItem.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTaxItem.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTaxItem.put("startDate", new TableInfo.Column("startDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTaxItem.put("endDate", new TableInfo.Column("endDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTaxItem.put("rate", new TableInfo.Column("rate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTaxItem.put("rateType", new TableInfo.Column("rateType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncTaxItem = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSyncTaxItem.add(new TableInfo.ForeignKey("sync_tax_class", "CASCADE", "NO ACTION", Arrays.asList("taxClassCode"), Arrays.asList("taxClassCode")));
        final HashSet<TableInfo.Index> _indicesSyncTaxItem = new HashSet<TableInfo.Index>(2);
        _indicesSyncTaxItem.add(new TableInfo.Index("index_sync_tax_item_taxClassCode", false, Arrays.asList("taxClassCode"), Arrays.asList("ASC")));
        _indicesSyncTaxItem.add(new TableInfo.Index("index_sync_tax_item_code", false, Arrays.asList("code"), Arrays.asList("ASC")));
        final TableInfo _infoSyncTaxItem = new TableInfo("sync_tax_item", _columnsSyncTaxItem, _foreignKeysSyncTaxItem, _indicesSyncTaxItem);
        final TableInfo _existingSyncTaxItem = TableInfo.read(db, "sync_tax_item");
        if (!_infoSyncTaxItem.equals(_existingSyncTaxItem)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_tax_item(com.mirafen.pos.sync.persistence.entity.TaxEntities.TaxItemEntity).\n"
                  + " Expected:\n" + _infoSyncTaxItem + "\n"
                  + " Found:\n" + _existingSyncTaxItem);
        }
        // sync_data_version expects dataModule as its TEXT key and indexes on serverId and
        // storeId.
        final HashMap<String, TableInfo.Column> _columnsSyncDataVersion = new HashMap<String, TableInfo.Column>(7);
        _columnsSyncDataVersion.put("dataModule", new TableInfo.Column("dataModule", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncDataVersion.put("serverId", new TableInfo.Column("serverId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncDataVersion.put("storeId", new TableInfo.Column("storeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncDataVersion.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncDataVersion.put("version", new TableInfo.Column("version", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncDataVersion.put("updateTime", new TableInfo.Column("updateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncDataVersion.put("localUpdateTime", new TableInfo.Column("localUpdateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncDataVersion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncDataVersion = new HashSet<TableInfo.Index>(2);
        _indicesSyncDataVersion.add(new TableInfo.Index("index_sync_data_version_serverId", false, Arrays.asList("serverId"), Arrays.asList("ASC")));
        _indicesSyncDataVersion.add(new TableInfo.Index("index_sync_data_version_storeId", false, Arrays.asList("storeId"), Arrays.asList("ASC")));
        final TableInfo _infoSyncDataVersion = new TableInfo("sync_data_version", _columnsSyncDataVersion, _foreignKeysSyncDataVersion, _indicesSyncDataVersion);
        final TableInfo _existingSyncDataVersion = TableInfo.read(db, "sync_data_version");
        if (!_infoSyncDataVersion.equals(_existingSyncDataVersion)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_data_version(com.mirafen.pos.sync.persistence.entity.DataVersionEntity).\n"
                  + " Expected:\n" + _infoSyncDataVersion + "\n"
                  + " Found:\n" + _existingSyncDataVersion);
        }
        // registered_device expects 22 columns, only deviceId NOT NULL, and four indexes. As a
        // parent table it declares no foreign keys itself.
        final HashMap<String, TableInfo.Column> _columnsRegisteredDevice = new HashMap<String, TableInfo.Column>(22);
        _columnsRegisteredDevice.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredDevice.put("serverId", new TableInfo.Column("serverId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredDevice.put("storeId", new TableInfo.Column("storeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredDevice.put("storeLicenseId", new TableInfo.Column("storeLicenseId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredDevice.put("databaseCode", new TableInfo.Column("databaseCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredDevice.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredDevice.put("deviceName", new TableInfo.Column("deviceName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredDevice.put("deviceType", new TableInfo.Column("deviceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredDevice.put("stationNumber", new TableInfo.Column("stationNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredDevice.put("deviceDisplayCode", new TableInfo.Column("deviceDisplayCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredDevice.put("boxAppEnabled", new TableInfo.Column("boxAppEnabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredDevice.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredDevice.put("isActive", new TableInfo.Column("isActive", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredDevice.put("registeredAt", new TableInfo.Column("registeredAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredDevice.put("lastHeartbeatTime", new TableInfo.Column("lastHeartbeatTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredDevice.put("startDate", new TableInfo.Column("startDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredDevice.put("endDate", new TableInfo.Column("endDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredDevice.put("graceDays", new TableInfo.Column("graceDays", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredDevice.put("localStartDate", new TableInfo.Column("localStartDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredDevice.put("localEndDate", new TableInfo.Column("localEndDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredDevice.put("localBoundTime", new TableInfo.Column("localBoundTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredDevice.put("localBeatTime", new TableInfo.Column("localBeatTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegisteredDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRegisteredDevice = new HashSet<TableInfo.Index>(4);
        _indicesRegisteredDevice.add(new TableInfo.Index("index_registered_device_serverId", false, Arrays.asList("serverId"), Arrays.asList("ASC")));
        _indicesRegisteredDevice.add(new TableInfo.Index("index_registered_device_storeId", false, Arrays.asList("storeId"), Arrays.asList("ASC")));
        _indicesRegisteredDevice.add(new TableInfo.Index("index_registered_device_status", false, Arrays.asList("status"), Arrays.asList("ASC")));
        _indicesRegisteredDevice.add(new TableInfo.Index("index_registered_device_boxAppEnabled", false, Arrays.asList("boxAppEnabled"), Arrays.asList("ASC")));
        final TableInfo _infoRegisteredDevice = new TableInfo("registered_device", _columnsRegisteredDevice, _foreignKeysRegisteredDevice, _indicesRegisteredDevice);
        final TableInfo _existingRegisteredDevice = TableInfo.read(db, "registered_device");
        if (!_infoRegisteredDevice.equals(_existingRegisteredDevice)) {
          return new RoomOpenHelper.ValidationResult(false, "registered_device(com.mirafen.pos.sync.persistence.entity.DeviceEntities.RegisteredDeviceEntity).\n"
                  + " Expected:\n" + _infoRegisteredDevice + "\n"
                  + " Found:\n" + _existingRegisteredDevice);
        }
        // device_sync_state expects no indexes, because deviceId is already its primary key.
        final HashMap<String, TableInfo.Column> _columnsDeviceSyncState = new HashMap<String, TableInfo.Column>(7);
        _columnsDeviceSyncState.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceSyncState.put("activeSyncRunId", new TableInfo.Column("activeSyncRunId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceSyncState.put("syncStatus", new TableInfo.Column("syncStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceSyncState.put("initialSyncComplete", new TableInfo.Column("initialSyncComplete", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceSyncState.put("lastSyncAttemptAt", new TableInfo.Column("lastSyncAttemptAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceSyncState.put("lastSyncCompletedAt", new TableInfo.Column("lastSyncCompletedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceSyncState.put("lastSyncError", new TableInfo.Column("lastSyncError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceSyncState = new HashSet<TableInfo.ForeignKey>(1);
        // The one expected foreign key sits on that same deviceId and cascades from
        // registered_device.
        _foreignKeysDeviceSyncState.add(new TableInfo.ForeignKey("registered_device", "CASCADE", "NO ACTION", Arrays.asList("deviceId"), Arrays.asList("deviceId")));
        final HashSet<TableInfo.Index> _indicesDeviceSyncState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceSyncState = new TableInfo("device_sync_state", _columnsDeviceSyncState, _foreignKeysDeviceSyncState, _indicesDeviceSyncState);
        final TableInfo _existingDeviceSyncState = TableInfo.read(db, "device_sync_state");
        if (!_infoDeviceSyncState.equals(_existingDeviceSyncState)) {
          return new RoomOpenHelper.ValidationResult(false, "device_sync_state(com.mirafen.pos.sync.persistence.entity.DeviceEntities.DeviceSyncStateEntity).\n"
                  + " Expected:\n" + _infoDeviceSyncState + "\n"
                  + " Found:\n" + _existingDeviceSyncState);
        }
        // device_module_version expects a two-column key, deviceId then dataModule, plus three
        // single-column indexes.
        final HashMap<String, TableInfo.Column> _columnsDeviceModuleVersion = new HashMap<String, TableInfo.Column>(8);
        _columnsDeviceModuleVersion.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceModuleVersion.put("dataModule", new TableInfo.Column("dataModule", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceModuleVersion.put("syncRunId", new TableInfo.Column("syncRunId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceModuleVersion.put("version", new TableInfo.Column("version", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceModuleVersion.put("stamp", new TableInfo.Column("stamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceModuleVersion.put("syncStatus", new TableInfo.Column("syncStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceModuleVersion.put("lastAppliedAt", new TableInfo.Column("lastAppliedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceModuleVersion.put("lastError", new TableInfo.Column("lastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceModuleVersion = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysDeviceModuleVersion.add(new TableInfo.ForeignKey("registered_device", "CASCADE", "NO ACTION", Arrays.asList("deviceId"), Arrays.asList("deviceId")));
        final HashSet<TableInfo.Index> _indicesDeviceModuleVersion = new HashSet<TableInfo.Index>(3);
        _indicesDeviceModuleVersion.add(new TableInfo.Index("index_device_module_version_deviceId", false, Arrays.asList("deviceId"), Arrays.asList("ASC")));
        _indicesDeviceModuleVersion.add(new TableInfo.Index("index_device_module_version_dataModule", false, Arrays.asList("dataModule"), Arrays.asList("ASC")));
        _indicesDeviceModuleVersion.add(new TableInfo.Index("index_device_module_version_syncStatus", false, Arrays.asList("syncStatus"), Arrays.asList("ASC")));
        final TableInfo _infoDeviceModuleVersion = new TableInfo("device_module_version", _columnsDeviceModuleVersion, _foreignKeysDeviceModuleVersion, _indicesDeviceModuleVersion);
        final TableInfo _existingDeviceModuleVersion = TableInfo.read(db, "device_module_version");
        if (!_infoDeviceModuleVersion.equals(_existingDeviceModuleVersion)) {
          return new RoomOpenHelper.ValidationResult(false, "device_module_version(com.mirafen.pos.sync.persistence.entity.DeviceEntities.DeviceModuleVersionEntity).\n"
                  + " Expected:\n" + _infoDeviceModuleVersion + "\n"
                  + " Found:\n" + _existingDeviceModuleVersion);
        }
        // sync_run expects nine columns, no foreign keys, and indexes on syncType, status and
        // startedAt.
        final HashMap<String, TableInfo.Column> _columnsSyncRun = new HashMap<String, TableInfo.Column>(9);
        _columnsSyncRun.put("runId", new TableInfo.Column("runId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncRun.put("syncType", new TableInfo.Column("syncType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncRun.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncRun.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncRun.put("startedAt", new TableInfo.Column("startedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncRun.put("completedAt", new TableInfo.Column("completedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncRun.put("totalTasks", new TableInfo.Column("totalTasks", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncRun.put("completedTasks", new TableInfo.Column("completedTasks", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncRun.put("errorMessage", new TableInfo.Column("errorMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncRun = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncRun = new HashSet<TableInfo.Index>(3);
        _indicesSyncRun.add(new TableInfo.Index("index_sync_run_syncType", false, Arrays.asList("syncType"), Arrays.asList("ASC")));
        _indicesSyncRun.add(new TableInfo.Index("index_sync_run_status", false, Arrays.asList("status"), Arrays.asList("ASC")));
        _indicesSyncRun.add(new TableInfo.Index("index_sync_run_startedAt", false, Arrays.asList("startedAt"), Arrays.asList("ASC")));
        final TableInfo _infoSyncRun = new TableInfo("sync_run", _columnsSyncRun, _foreignKeysSyncRun, _indicesSyncRun);
        final TableInfo _existingSyncRun = TableInfo.read(db, "sync_run");
        if (!_infoSyncRun.equals(_existingSyncRun)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_run(com.mirafen.pos.sync.persistence.entity.SyncControlEntities.SyncRunEntity).\n"
                  + " Expected:\n" + _infoSyncRun + "\n"
                  + " Found:\n" + _existingSyncRun);
        }
        // sync_task_state expects runId at key position 1 and taskKey at 2, a cascading foreign
        // key to sync_run, and three indexes.
        final HashMap<String, TableInfo.Column> _columnsSyncTaskState = new HashMap<String, TableInfo.Column>(10);
        _columnsSyncTaskState.put("runId", new TableInfo.Column("runId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTaskState.put("taskKey", new TableInfo.Column("taskKey", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTaskState.put("displayOrder", new TableInfo.Column("displayOrder", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTaskState.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTaskState.put("attemptCount", new TableInfo.Column("attemptCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTaskState.put("startedAt", new TableInfo.Column("startedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTaskState.put("completedAt", new TableInfo.Column("completedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTaskState.put("sourceStamp", new TableInfo.Column("sourceStamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTaskState.put("recordCount", new TableInfo.Column("recordCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTaskState.put("errorMessage", new TableInfo.Column("errorMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncTaskState = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSyncTaskState.add(new TableInfo.ForeignKey("sync_run", "CASCADE", "NO ACTION", Arrays.asList("runId"), Arrays.asList("runId")));
        final HashSet<TableInfo.Index> _indicesSyncTaskState = new HashSet<TableInfo.Index>(3);
        _indicesSyncTaskState.add(new TableInfo.Index("index_sync_task_state_runId", false, Arrays.asList("runId"), Arrays.asList("ASC")));
        _indicesSyncTaskState.add(new TableInfo.Index("index_sync_task_state_status", false, Arrays.asList("status"), Arrays.asList("ASC")));
        _indicesSyncTaskState.add(new TableInfo.Index("index_sync_task_state_displayOrder", false, Arrays.asList("displayOrder"), Arrays.asList("ASC")));
        final TableInfo _infoSyncTaskState = new TableInfo("sync_task_state", _columnsSyncTaskState, _foreignKeysSyncTaskState, _indicesSyncTaskState);
        final TableInfo _existingSyncTaskState = TableInfo.read(db, "sync_task_state");
        if (!_infoSyncTaskState.equals(_existingSyncTaskState)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_task_state(com.mirafen.pos.sync.persistence.entity.SyncControlEntities.SyncTaskStateEntity).\n"
                  + " Expected:\n" + _infoSyncTaskState + "\n"
                  + " Found:\n" + _existingSyncTaskState);
        }
        // sync_module_state expects dataModule as its key and indexes on status and lastRunId.
        final HashMap<String, TableInfo.Column> _columnsSyncModuleState = new HashMap<String, TableInfo.Column>(9);
        _columnsSyncModuleState.put("dataModule", new TableInfo.Column("dataModule", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModuleState.put("version", new TableInfo.Column("version", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModuleState.put("stamp", new TableInfo.Column("stamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModuleState.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModuleState.put("lastRunId", new TableInfo.Column("lastRunId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModuleState.put("lastAttemptAt", new TableInfo.Column("lastAttemptAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModuleState.put("lastCompletedAt", new TableInfo.Column("lastCompletedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModuleState.put("recordCount", new TableInfo.Column("recordCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModuleState.put("lastError", new TableInfo.Column("lastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncModuleState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncModuleState = new HashSet<TableInfo.Index>(2);
        _indicesSyncModuleState.add(new TableInfo.Index("index_sync_module_state_status", false, Arrays.asList("status"), Arrays.asList("ASC")));
        _indicesSyncModuleState.add(new TableInfo.Index("index_sync_module_state_lastRunId", false, Arrays.asList("lastRunId"), Arrays.asList("ASC")));
        final TableInfo _infoSyncModuleState = new TableInfo("sync_module_state", _columnsSyncModuleState, _foreignKeysSyncModuleState, _indicesSyncModuleState);
        final TableInfo _existingSyncModuleState = TableInfo.read(db, "sync_module_state");
        if (!_infoSyncModuleState.equals(_existingSyncModuleState)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_module_state(com.mirafen.pos.sync.persistence.entity.SyncControlEntities.SyncModuleStateEntity).\n"
                  + " Expected:\n" + _infoSyncModuleState + "\n"
                  + " Found:\n" + _existingSyncModuleState);
        }
        // pos_sold_out expects entityType at key position 1 and entityId at 2, all five columns
        // NOT NULL, and no indexes.
        final HashMap<String, TableInfo.Column> _columnsPosSoldOut = new HashMap<String, TableInfo.Column>(5);
        _columnsPosSoldOut.put("entityType", new TableInfo.Column("entityType", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosSoldOut.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosSoldOut.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosSoldOut.put("updatedByStaffId", new TableInfo.Column("updatedByStaffId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosSoldOut.put("updatedByStaffName", new TableInfo.Column("updatedByStaffName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPosSoldOut = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPosSoldOut = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPosSoldOut = new TableInfo("pos_sold_out", _columnsPosSoldOut, _foreignKeysPosSoldOut, _indicesPosSoldOut);
        final TableInfo _existingPosSoldOut = TableInfo.read(db, "pos_sold_out");
        if (!_infoPosSoldOut.equals(_existingPosSoldOut)) {
          return new RoomOpenHelper.ValidationResult(false, "pos_sold_out(com.mirafen.pos.catalog.SoldOutEntity).\n"
                  + " Expected:\n" + _infoPosSoldOut + "\n"
                  + " Found:\n" + _existingPosSoldOut);
        }
        // pos_cash_movement expects 17 columns and no foreign keys or indexes.
        final HashMap<String, TableInfo.Column> _columnsPosCashMovement = new HashMap<String, TableInfo.Column>(17);
        _columnsPosCashMovement.put("movementId", new TableInfo.Column("movementId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosCashMovement.put("storeCode", new TableInfo.Column("storeCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosCashMovement.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosCashMovement.put("stationNumber", new TableInfo.Column("stationNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosCashMovement.put("staffId", new TableInfo.Column("staffId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosCashMovement.put("staffName", new TableInfo.Column("staffName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosCashMovement.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosCashMovement.put("amount", new TableInfo.Column("amount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosCashMovement.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosCashMovement.put("currencyCode", new TableInfo.Column("currencyCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosCashMovement.put("occurredAt", new TableInfo.Column("occurredAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosCashMovement.put("accountingDate", new TableInfo.Column("accountingDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosCashMovement.put("syncStatus", new TableInfo.Column("syncStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // attemptCount and nextAttemptAt carry the default 0 and are NOT NULL, matching the
        // DEFAULT 0 clauses. None of the other 15 columns has a default.
        _columnsPosCashMovement.put("attemptCount", new TableInfo.Column("attemptCount", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPosCashMovement.put("nextAttemptAt", new TableInfo.Column("nextAttemptAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPosCashMovement.put("lastErrorCode", new TableInfo.Column("lastErrorCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPosCashMovement.put("uploadedAt", new TableInfo.Column("uploadedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPosCashMovement = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPosCashMovement = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPosCashMovement = new TableInfo("pos_cash_movement", _columnsPosCashMovement, _foreignKeysPosCashMovement, _indicesPosCashMovement);
        final TableInfo _existingPosCashMovement = TableInfo.read(db, "pos_cash_movement");
        if (!_infoPosCashMovement.equals(_existingPosCashMovement)) {
          return new RoomOpenHelper.ValidationResult(false, "pos_cash_movement(com.mirafen.pos.cash.CashMovementEntity).\n"
                  + " Expected:\n" + _infoPosCashMovement + "\n"
                  + " Found:\n" + _existingPosCashMovement);
        }
        // Reached only when every table matched, so the null message is never shown.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6f22691b4620f3ba3140d6410e51e38f", "805f49ac61914486123a3dddd41cc4bb");
    // The configuration passes the database name from config and the callback built above. A null
    // name gives an in-memory database that is lost when it is closed.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory supplied in config chooses the SQLite helper implementation. That helper calls
    // the callback on create, upgrade and open.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Registers every entity table with the tracker, using the same names as the CREATE statements.
  // The shadow-table and view maps are empty because the schema defines no FTS tables and no
  // views.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    // Observers can only name tables in this list; asking the tracker to observe any other name
    // raises an error. The list holds the same 47 names, in the same order, as dropAllTables and
    // clearAllTables.
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "POSTransaction", "transactionItem","transactionItemTax","POSPayment","pos_order","pos_order_item","pos_order_item_tax","pos_order_tax","pos_order_payment","pos_order_number_sequence","pos_order_request","pos_order_sync_outbox","pos_refund_session","pos_order_work_intent","pos_operation_log","pos_order_event","pos_order_payment_recalled","pos_ticket_sequence","sync_product","sync_product_variant","sync_product_modifier_group","sync_category","sync_category_modifier_group","sync_menu","sync_menu_category","sync_menu_category_product","sync_modifier_group","sync_modifier_item","sync_table","sync_user","sync_user_permission","sync_store_profile","sync_pos_settings","sync_payment_method","sync_discount_template","sync_logical_printer","sync_tax_class","sync_tax_item","sync_data_version","registered_device","device_sync_state","device_module_version","sync_run","sync_task_state","sync_module_state","pos_sold_out","pos_cash_movement");
  }

  // Deletes every row from every entity table in one transaction, then checkpoints and compacts
  // the file. Table definitions and room_master_table are left as they are.
  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed when the database was
    // built.
    super.assertNotMainThread();
    // Getting the writable database opens the file if needed, which runs onOpen and so enables
    // foreign keys before any delete.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Going through RoomDatabase.beginTransaction lets the invalidation tracker pick up the
      // changes, so observers are told after the transaction ends.
      super.beginTransaction();
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `POSTransaction`");
      _db.execSQL("DELETE FROM `transactionItem`");
      _db.execSQL("DELETE FROM `transactionItemTax`");
      _db.execSQL("DELETE FROM `POSPayment`");
      _db.execSQL("DELETE FROM `pos_order`");
      _db.execSQL("DELETE FROM `pos_order_item`");
      _db.execSQL("DELETE FROM `pos_order_item_tax`");
      _db.execSQL("DELETE FROM `pos_order_tax`");
      _db.execSQL("DELETE FROM `pos_order_payment`");
      _db.execSQL("DELETE FROM `pos_order_number_sequence`");
      _db.execSQL("DELETE FROM `pos_order_request`");
      _db.execSQL("DELETE FROM `pos_order_sync_outbox`");
      _db.execSQL("DELETE FROM `pos_refund_session`");
      _db.execSQL("DELETE FROM `pos_order_work_intent`");
      _db.execSQL("DELETE FROM `pos_operation_log`");
      _db.execSQL("DELETE FROM `pos_order_event`");
      _db.execSQL("DELETE FROM `pos_order_payment_recalled`");
      _db.execSQL("DELETE FROM `pos_ticket_sequence`");
      _db.execSQL("DELETE FROM `sync_product`");
      _db.execSQL("DELETE FROM `sync_product_variant`");
      _db.execSQL("DELETE FROM `sync_product_modifier_group`");
      _db.execSQL("DELETE FROM `sync_category`");
      _db.execSQL("DELETE FROM `sync_category_modifier_group`");
      _db.execSQL("DELETE FROM `sync_menu`");
      _db.execSQL("DELETE FROM `sync_menu_category`");
      _db.execSQL("DELETE FROM `sync_menu_category_product`");
      _db.execSQL("DELETE FROM `sync_modifier_group`");
      _db.execSQL("DELETE FROM `sync_modifier_item`");
      _db.execSQL("DELETE FROM `sync_table`");
      _db.execSQL("DELETE FROM `sync_user`");
      _db.execSQL("DELETE FROM `sync_user_permission`");
      _db.execSQL("DELETE FROM `sync_store_profile`");
      _db.execSQL("DELETE FROM `sync_pos_settings`");
      _db.execSQL("DELETE FROM `sync_payment_method`");
      _db.execSQL("DELETE FROM `sync_discount_template`");
      _db.execSQL("DELETE FROM `sync_logical_printer`");
      _db.execSQL("DELETE FROM `sync_tax_class`");
      _db.execSQL("DELETE FROM `sync_tax_item`");
      _db.execSQL("DELETE FROM `sync_data_version`");
      _db.execSQL("DELETE FROM `registered_device`");
      _db.execSQL("DELETE FROM `device_sync_state`");
      _db.execSQL("DELETE FROM `device_module_version`");
      _db.execSQL("DELETE FROM `sync_run`");
      _db.execSQL("DELETE FROM `sync_task_state`");
      _db.execSQL("DELETE FROM `sync_module_state`");
      _db.execSQL("DELETE FROM `pos_sold_out`");
      _db.execSQL("DELETE FROM `pos_cash_movement`");
      // Success is marked only after every DELETE has run. If any statement throws, endTransaction
      // in the finally block rolls all of them back and every table keeps its rows.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction whether or not the deletes succeeded: it commits if success was
      // marked and rolls back otherwise.
      super.endTransaction();
      // A full WAL checkpoint writes committed pages back into the main file. The cursor is closed
      // at once because only the side effect matters. This also runs after a rollback.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. When the caller already had one open around
      // clearAllTables, this one was nested, so the step is skipped and the freed space stays in
      // the file until a later VACUUM.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the type converter classes its implementation reports needing, so
  // the base class can check that each one was supplied when the database was built. The same
  // seven DAOs have accessors below.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TransactionDao.class, TransactionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OrderDao.class, OrderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SyncDataDao.class, SyncDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CatalogDao.class, CatalogDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SoldOutDao.class, SoldOutDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CashMovementDao.class, CashMovementDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SyncStateDao.class, SyncStateDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs are required, so the set is empty and there is nothing to pass into
  // getAutoMigrations.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns the auto-migrations Room adds to the migration path; the spec map is not read here.
  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // A single instance of BoxAppDatabase_AutoMigration_6_7_Impl, created with no arguments.
    // Arrays.asList gives a fixed-size list, so a caller cannot append to it.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[]{new BoxAppDatabase_AutoMigration_6_7_Impl()});
    return _autoMigrations;
  }

  // Returns the one TransactionDao_Impl for this database, created on first use. The first null
  // check skips locking once the field is set. The second check, inside synchronized(this), means
  // two threads racing past the first check still build only one instance.
  @Override
  public TransactionDao transactionDao() {
    if (_transactionDao != null) {
      return _transactionDao;
    } else {
      synchronized(this) {
        if(_transactionDao == null) {
          // The DAO is constructed with this database, so its queries run through this instance's
          // open helper and invalidation tracker.
          _transactionDao = new TransactionDao_Impl(this);
        }
        // The return stays inside the lock, so it returns the instance this thread either stored
        // or found already stored.
        return _transactionDao;
      }
    }
  }

  // Same double-checked creation for OrderDao_Impl. All seven accessors lock on this, so the first
  // calls to different accessors briefly wait on one another.
  @Override
  public OrderDao orderDao() {
    if (_orderDao != null) {
      return _orderDao;
    } else {
      synchronized(this) {
        if(_orderDao == null) {
          _orderDao = new OrderDao_Impl(this);
        }
        return _orderDao;
      }
    }
  }

  // Returns the shared SyncDataDao_Impl. It is built once under the same lock as the other
  // accessors, and later calls return the stored field without locking.
  @Override
  public SyncDataDao syncDataDao() {
    if (_syncDataDao != null) {
      return _syncDataDao;
    } else {
      synchronized(this) {
        if(_syncDataDao == null) {
          _syncDataDao = new SyncDataDao_Impl(this);
        }
        return _syncDataDao;
      }
    }
  }

  // Builds CatalogDao_Impl lazily. Nothing is constructed until the first call, so a DAO that is
  // never requested costs nothing.
  @Override
  public CatalogDao catalogDao() {
    if (_catalogDao != null) {
      return _catalogDao;
    } else {
      synchronized(this) {
        if(_catalogDao == null) {
          _catalogDao = new CatalogDao_Impl(this);
        }
        return _catalogDao;
      }
    }
  }

  // Returns the cached SoldOutDao_Impl. The volatile read on the fast path means a thread sees
  // either null, and takes the lock, or a fully constructed instance.
  @Override
  public SoldOutDao soldOutDao() {
    if (_soldOutDao != null) {
      return _soldOutDao;
    } else {
      synchronized(this) {
        if(_soldOutDao == null) {
          _soldOutDao = new SoldOutDao_Impl(this);
        }
        return _soldOutDao;
      }
    }
  }

  // Returns the cached CashMovementDao_Impl, creating it under the lock the first time; repeated
  // calls give the same object.
  @Override
  public CashMovementDao cashMovementDao() {
    if (_cashMovementDao != null) {
      return _cashMovementDao;
    } else {
      synchronized(this) {
        if(_cashMovementDao == null) {
          _cashMovementDao = new CashMovementDao_Impl(this);
        }
        return _cashMovementDao;
      }
    }
  }

  // Returns the cached SyncStateDao_Impl, creating it under the lock the first time. This accessor
  // comes last in the class, while its field is declared fourth; only the field name ties them
  // together.
  @Override
  public SyncStateDao syncStateDao() {
    if (_syncStateDao != null) {
      return _syncStateDao;
    } else {
      synchronized(this) {
        if(_syncStateDao == null) {
          _syncStateDao = new SyncStateDao_Impl(this);
        }
        return _syncStateDao;
      }
    }
  }
}
