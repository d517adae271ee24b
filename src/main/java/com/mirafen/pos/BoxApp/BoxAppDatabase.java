/*
 * Defines the app's single Room database: the entity tables it holds, the DAOs that read and write
 * them, and the hand-written SQL steps that carry an on-device file from older schema versions up
 * to VERSION. getInstance builds one shared instance per process and hands Room the full migration
 * list from preservingMigrations. When the file opens, Room chains the steps whose start and end
 * versions link the stored version to VERSION, runs them in order, then checks the resulting
 * tables against the entity classes. Each step's DDL therefore has to match the entity definitions
 * exactly, and each new step must also be added to preservingMigrations.
 */
package com.mirafen.pos.BoxApp;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.mirafen.pos.BoxApp.converters.BigDecimalConverter;
import com.mirafen.pos.BoxApp.dao.TransactionDao;
import com.mirafen.pos.BoxApp.entities.POSPayment;
import com.mirafen.pos.BoxApp.entities.POSTransaction;
import com.mirafen.pos.BoxApp.entities.TransactionItem;
import com.mirafen.pos.BoxApp.entities.TransactionItemTax;
import com.mirafen.pos.cash.CashMovementDao;
import com.mirafen.pos.catalog.CatalogDao;
import com.mirafen.pos.catalog.SoldOutDao;
import com.mirafen.pos.order.persistence.OrderDao;
import com.mirafen.pos.sync.persistence.dao.SyncDataDao;
import com.mirafen.pos.sync.persistence.dao.SyncStateDao;

/**
 * Every class listed becomes a table that Room creates on a fresh install and checks after an
 * upgrade. Adding or changing one here without a matching migration step makes an existing install
 * fail to open. With exportSchema on and a schema location configured, each version's schema is
 * written as JSON at build time, which gives a reference for writing the SQL below.
 */
@Database(
        entities = {
        POSTransaction.class,
        TransactionItem.class,
        TransactionItemTax.class,
        POSPayment.class,
                com.mirafen.pos.order.persistence.entity.OrderEntity.class,
                com.mirafen.pos.order.persistence.entity.OrderItemEntity.class,
                com.mirafen.pos.order.persistence.entity.OrderItemTaxEntity.class,
                com.mirafen.pos.order.persistence.entity.OrderTaxEntity.class,
                com.mirafen.pos.order.persistence.entity.OrderPaymentEntity.class,
                com.mirafen.pos.order.persistence.entity.OrderNumberSequenceEntity.class,
                com.mirafen.pos.order.persistence.entity.OrderRequestEntity.class,
                com.mirafen.pos.order.persistence.entity.OrderSyncOutboxEntity.class,
                com.mirafen.pos.order.persistence.entity.RefundSessionEntity.class,
                com.mirafen.pos.order.persistence.entity.OrderWorkIntentEntity.class,
                com.mirafen.pos.order.persistence.entity.PosOperationLogEntity.class,
                com.mirafen.pos.order.persistence.entity.OrderEventEntity.class,
                com.mirafen.pos.order.persistence.entity.RecalledPaymentEntity.class,
                com.mirafen.pos.order.persistence.entity.TicketSequenceEntity.class,
                com.mirafen.pos.sync.persistence.entity.ProductEntities.ProductEntity.class,
                com.mirafen.pos.sync.persistence.entity.ProductEntities.ProductVariantEntity.class,
                com.mirafen.pos.sync.persistence.entity.ProductEntities.ProductModifierGroupEntity.class,
                com.mirafen.pos.sync.persistence.entity.CategoryEntities.CategoryEntity.class,
                com.mirafen.pos.sync.persistence.entity.CategoryEntities.CategoryModifierGroupEntity.class,
                com.mirafen.pos.sync.persistence.entity.MenuEntities.MenuEntity.class,
                com.mirafen.pos.sync.persistence.entity.MenuEntities.MenuCategoryEntity.class,
                com.mirafen.pos.sync.persistence.entity.MenuEntities.MenuCategoryProductEntity.class,
                com.mirafen.pos.sync.persistence.entity.ModifierEntities.ModifierGroupEntity.class,
                com.mirafen.pos.sync.persistence.entity.ModifierEntities.ModifierItemEntity.class,
                com.mirafen.pos.sync.persistence.entity.TableEntity.class,
                com.mirafen.pos.sync.persistence.entity.UserEntities.UserEntity.class,
                com.mirafen.pos.sync.persistence.entity.UserEntities.UserPermissionEntity.class,
                com.mirafen.pos.sync.persistence.entity.StoreProfileEntity.class,
                com.mirafen.pos.sync.persistence.entity.PosSettingsEntities.PosSettingsEntity.class,
                com.mirafen.pos.sync.persistence.entity.PosSettingsEntities.PaymentMethodEntity.class,
                com.mirafen.pos.sync.persistence.entity.PosSettingsEntities.DiscountTemplateEntity.class,
                com.mirafen.pos.sync.persistence.entity.PosSettingsEntities.LogicalPrinterEntity.class,
                com.mirafen.pos.sync.persistence.entity.TaxEntities.TaxClassEntity.class,
                com.mirafen.pos.sync.persistence.entity.TaxEntities.TaxItemEntity.class,
                com.mirafen.pos.sync.persistence.entity.DataVersionEntity.class,
                com.mirafen.pos.sync.persistence.entity.DeviceEntities.RegisteredDeviceEntity.class,
                com.mirafen.pos.sync.persistence.entity.DeviceEntities.DeviceSyncStateEntity.class,
                com.mirafen.pos.sync.persistence.entity.DeviceEntities.DeviceModuleVersionEntity.class,
                com.mirafen.pos.sync.persistence.entity.SyncControlEntities.SyncRunEntity.class,
                com.mirafen.pos.sync.persistence.entity.SyncControlEntities.SyncTaskStateEntity.class,
                com.mirafen.pos.sync.persistence.entity.SyncControlEntities.SyncModuleStateEntity.class,
                com.mirafen.pos.catalog.SoldOutEntity.class,
                com.mirafen.pos.cash.CashMovementEntity.class,
        },
        version = BoxAppDatabase.VERSION,
        exportSchema = true
)
@TypeConverters({BigDecimalConverter.class})
public abstract class BoxAppDatabase extends RoomDatabase {
    // Schema version handed to @Database. Raising it requires a Migration whose end version is the
    // new number, for example a step from 46 to 47, and that step must be registered in
    // preservingMigrations.
    public static final int VERSION = 46;

    // Room generates the body of each abstract DAO getter, and every DAO runs against this same
    // database file.
    public abstract TransactionDao transactionDao();

    public abstract CatalogDao catalogDao();

    public abstract SoldOutDao soldOutDao();

    public abstract CashMovementDao cashMovementDao();

    public abstract OrderDao orderDao();

    public abstract SyncStateDao syncStateDao();

    public abstract SyncDataDao syncDataDao();

    // Shared instance for the process. It is volatile so that a thread reading it outside the lock
    // in getInstance sees a fully built database, not a partly published reference.
    private static volatile BoxAppDatabase INSTANCE;

    // --- Migration: v2 → v3 ---
    // DataVersion.dataVersion 类型从 String 改为 Int，因 SQLite 不支持直接 ALTER COLUMN 类型转换，
    // 这里通过重建表来完成，数据不丢失。
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The replacement table gets a temporary name because data_version still exists and
            // still holds the rows to copy.
            database.execSQL("CREATE TABLE IF NOT EXISTS `data_version_new` (" +
                    "`id` TEXT NOT NULL, " +
                    "`dataVersion` INTEGER, " +
                    "`UpdateTime` TEXT, " +
                    "`Data` TEXT, " +
                    "`Stamp` TEXT, " +
                    "PRIMARY KEY(`id`))");
            // CAST to INTEGER keeps a leading numeric part and yields 0 for text that has none:
            // '12' becomes 12, '7a' becomes 7, 'abc' becomes 0, and NULL stays NULL.
            database.execSQL("INSERT INTO `data_version_new` " +
                    "(`id`, `dataVersion`, `UpdateTime`, `Data`, `Stamp`) " +
                    "SELECT `id`, CAST(`dataVersion` AS INTEGER), `UpdateTime`, `Data`, `Stamp` " +
                    "FROM `data_version`");
            // The drop has to come after the copy, or the rows would be lost. It also frees the
            // name for the rename below.
            database.execSQL("DROP TABLE `data_version`");
            // After the rename the table carries the name that later steps refer to, such as the
            // drop list in MIGRATION_5_6.
            database.execSQL("ALTER TABLE `data_version_new` RENAME TO `data_version`");
        }
    };

    // Creates the four legacy transaction tables with IF NOT EXISTS, so on a file that already has
    // them those tables and their rows stay as they are. In the code shown, only MIGRATION_3_5
    // calls it.
    static void createLegacyTransactionTables(SupportSQLiteDatabase database) {
        // Money and count fields such as totalAmount and totalItemCount are TEXT columns. Flags
        // and sequence numbers are INTEGER NOT NULL, so every insert must supply them.
        database.execSQL("CREATE TABLE IF NOT EXISTS `POSTransaction` (" +
                "`transactionId` TEXT NOT NULL, " +
                "`referenceTransactionId` TEXT, " +
                "`storeId` TEXT, " +
                "`stationNo` TEXT, " +
                "`transactionType` TEXT, " +
                "`createdTime` TEXT, " +
                "`updatedTime` TEXT, " +
                "`UserId` TEXT, " +
                "`userName` TEXT, " +
                "`tableId` TEXT, " +
                "`tableName` TEXT, " +
                "`guestCount` INTEGER NOT NULL, " +
                "`totalAmount` TEXT, " +
                "`subTotal` TEXT, " +
                "`subtotalDiscount` TEXT, " +
                "`dollorDiscount` TEXT, " +
                "`totalTax` TEXT, " +
                "`totalItemCount` TEXT, " +
                "`orderNote` TEXT, " +
                "`remarks` TEXT, " +
                "`status` INTEGER NOT NULL, " +
                "`orderSeq` INTEGER NOT NULL, " +
                "`tableSeq` INTEGER NOT NULL, " +
                "`summaryPrinted` INTEGER NOT NULL, " +
                "`sent` TEXT, " +
                "`sentCount` INTEGER NOT NULL, " +
                "`lockedBy` TEXT, " +
                "`data` TEXT, " +
                "PRIMARY KEY(`transactionId`))");
        // transactionId is nullable here and has no foreign key, so item rows are not removed
        // together with a POSTransaction row.
        database.execSQL("CREATE TABLE IF NOT EXISTS `transactionItem` (" +
                "`id` TEXT NOT NULL, " +
                "`transactionId` TEXT, " +
                "`productId` INTEGER, " +
                "`productVarId` INTEGER, " +
                "`name1` TEXT, " +
                "`name2` TEXT, " +
                "`barcode` TEXT, " +
                "`PLU` TEXT, " +
                "`quantity` TEXT, " +
                "`price` TEXT, " +
                "`salsePrice` TEXT, " +
                "`itemDiscountType` TEXT, " +
                "`itemDiscountName1` TEXT, " +
                "`itemDiscountValue` TEXT, " +
                "`orderDiscountType` TEXT, " +
                "`orderDiscountName1` TEXT, " +
                "`orderDiscountName2` TEXT, " +
                "`orderDiscountValue` TEXT, " +
                "`selectedModifier` TEXT, " +
                "`selectedCombo` TEXT, " +
                "PRIMARY KEY(`id`))");
        // The three-part key allows one tax amount per tax, per item, per transaction. Inserting
        // the same triple twice violates the key.
        database.execSQL("CREATE TABLE IF NOT EXISTS `transactionItemTax` (" +
                "`transactionId` TEXT NOT NULL, " +
                "`transactionItemId` TEXT NOT NULL, " +
                "`taxId` TEXT NOT NULL, " +
                "`taxAmount` TEXT, " +
                "PRIMARY KEY(`transactionId`, `transactionItemId`, `taxId`))");
        // transactionId alone is the key, so this layout holds at most one payment row per
        // transaction.
        database.execSQL("CREATE TABLE IF NOT EXISTS `POSPayment` (" +
                "`transactionId` TEXT NOT NULL, " +
                "`method` TEXT, " +
                "`type` TEXT, " +
                "`checkAmount` TEXT, " +
                "`paymentAmount` TEXT, " +
                "`due` TEXT, " +
                "`changeAmount` TEXT, " +
                "`tip` TEXT, " +
                "`points` TEXT, " +
                "`cardNo` TEXT, " +
                "`surcharge` TEXT, " +
                "`status` TEXT, " +
                "`time` TEXT, " +
                "`paymentGateway` TEXT, " +
                "`pennyRounding` INTEGER NOT NULL, " +
                "`remarks` TEXT, " +
                "PRIMARY KEY(`transactionId`))");
    }

    // --- Migration: v3 → v5 ---
    // 新增交易主数据相关表：
    // - POSTransaction, transactionItem, transactionItemTax, POSPayment
    // - pk_soldout
    static final Migration MIGRATION_3_5 = new Migration(3, 5) {
        // Goes from 3 straight to 5, so Room can upgrade a version 3 file in a single step without
        // stopping at 4.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Shares its DDL with the helper above, so these four tables get the same layout
            // wherever that helper builds them.
            createLegacyTransactionTables(database);

            // productId is the only key column, so a product can appear at most once in this table
            // whatever its productType.
            database.execSQL("CREATE TABLE IF NOT EXISTS `pk_soldout` (" +
                    "`productId` INTEGER NOT NULL, " +
                    "`productType` TEXT, " +
                    "PRIMARY KEY(`productId`))");
        }
    };

    // --- Migration: v5 → v6 ---
    // 删除旧 POS/RMS 兼容表和本地已下线的业务缓存表（含 data_version、pk_soldout）。
    static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        // Drops a fixed list of tables one at a time. IF EXISTS lets the step succeed whether or
        // not a given table was ever created on this device.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // data_version and pk_soldout are on this list. A file upgraded from version 2
            // therefore has them rebuilt or created by the earlier steps and then removed here.
            String[] dropTables = {
                    "menu",
                    "config",
                    "PKUsers",
                    "pk_store",
                    "pk_product",
                    "pk_product_variants",
                    "pk_modifier_group",
                    "pk_modifier_item",
                    "pk_menu",
                    "pk_menu_category",
                    "pk_menu_category_product",
                    "pk_product_modifier_group",
                    "pk_category_modifier_group",
                    "pk_category",
                    "pk_tax_type",
                    "pk_tax_rate",
                    "pk_user",
                    "pk_table_layout_config",
                    "pk_table_floors",
                    "pk_table_items",
                    "data_version",
                    "pk_soldout"
            };
            // Table names cannot be bound as SQL parameters, so each name from the literal array
            // is concatenated into the statement between backticks.
            for (String tableName : dropTables) {
                database.execSQL("DROP TABLE IF EXISTS `" + tableName + "`");
            }
        }
    };

    // --- Migration: v7 → v8 ---
    // Add sync run id columns to device_sync_state and device_module_version.
    static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        // Adds two nullable TEXT columns. Existing rows in both tables read NULL for them until
        // something writes a value.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `device_sync_state` ADD COLUMN `activeSyncRunId` TEXT");
            database.execSQL("ALTER TABLE `device_module_version` ADD COLUMN `syncRunId` TEXT");
        }
    };

    /**
     * v8 → v9: 添加单机模式订单相关表。
     *
     * 创建 pos_order、pos_order_item、pos_order_request、pos_ticket_sequence 与
     * pos_order_sync_outbox 及其索引。
     *
     * 金额列使用 `TEXT`。
     */
    private static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        // Creates five order tables in one step. Every statement uses IF NOT EXISTS, so a file
        // that already has one of these tables keeps that table's existing layout rather than the
        // one written here.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // orderId is a TEXT primary key that the caller supplies. Amount columns are nullable
            // TEXT, while revision, syncAttemptCount and offlineCreated are INTEGER NOT NULL and
            // must be set on every insert.
            database.execSQL("CREATE TABLE IF NOT EXISTS `pos_order` ("
                    + "`orderId` TEXT NOT NULL, "
                    + "`orderNo` TEXT NOT NULL, "
                    + "`ticketNumber` INTEGER NOT NULL, "
                    + "`ticketNumberSnapshot` TEXT NOT NULL, "
                    + "`storeCode` TEXT NOT NULL, "
                    + "`deviceId` TEXT NOT NULL, "
                    + "`stationNumberSnapshot` TEXT, "
                    + "`createdByStaffId` TEXT, "
                    + "`createdByStaffNameSnapshot` TEXT, "
                    + "`createdAt` TEXT NOT NULL, "
                    + "`lastUpdatedAt` TEXT NOT NULL, "
                    + "`accountingDate` TEXT NOT NULL, "
                    + "`orderStatus` TEXT NOT NULL, "
                    + "`orderType` TEXT NOT NULL, "
                    + "`serviceTypeSnapshot` TEXT, "
                    + "`revision` INTEGER NOT NULL, "
                    + "`schemaVersion` TEXT NOT NULL, "
                    + "`syncStatus` TEXT NOT NULL, "
                    + "`offlineCreated` INTEGER NOT NULL, "
                    + "`syncedAt` TEXT, "
                    + "`syncAttemptCount` INTEGER NOT NULL, "
                    + "`syncErrorMessage` TEXT, "
                    + "`itemsSubtotal` TEXT, "
                    + "`discountTotal` TEXT, "
                    + "`taxTotal` TEXT, "
                    + "`finalTotal` TEXT, "
                    + "`amountDue` TEXT, "
                    + "PRIMARY KEY(`orderId`))");
            // Unique on orderNo, so a second order with the same number fails to insert.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_pos_order_orderNo` "
                    + "ON `pos_order` (`orderNo`)");
            // Unique at this version, so one ticketNumber cannot repeat within one store and
            // accounting date. MIGRATION_36_37 later replaces it with a non-unique index of the
            // same name.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS "
                    + "`index_pos_order_storeCode_accountingDate_ticketNumber` "
                    + "ON `pos_order` (`storeCode`, `accountingDate`, `ticketNumber`)");
            // Plain indexes on orderStatus and syncStatus serve queries that filter by those
            // columns.
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_orderStatus` "
                    + "ON `pos_order` (`orderStatus`)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_syncStatus` "
                    + "ON `pos_order` (`syncStatus`)");

            // Each item belongs to one order through orderId. ON DELETE CASCADE removes an order's
            // items together with the order when SQLite enforces foreign keys.
            database.execSQL("CREATE TABLE IF NOT EXISTS `pos_order_item` ("
                    + "`orderItemId` TEXT NOT NULL, "
                    + "`orderId` TEXT NOT NULL, "
                    + "`productId` TEXT NOT NULL, "
                    + "`menuProductLinkId` TEXT, "
                    + "`variantId` TEXT, "
                    + "`productPluSnapshot` TEXT, "
                    + "`productName1Snapshot` TEXT NOT NULL, "
                    + "`productName2Snapshot` TEXT, "
                    + "`productTypeSnapshot` TEXT, "
                    + "`attributeSnapshot` TEXT, "
                    + "`quantity` TEXT, "
                    + "`unitPriceSnapshot` TEXT, "
                    + "`itemSubtotal` TEXT, "
                    + "`itemTotal` TEXT, "
                    + "`itemStatus` TEXT NOT NULL, "
                    + "`kitchenStatus` TEXT NOT NULL, "
                    + "`sendToKitchenAt` TEXT, "
                    + "`modifierSnapshotJson` TEXT, "
                    + "`itemNote` TEXT, "
                    + "`itemToGo` INTEGER NOT NULL, "
                    + "PRIMARY KEY(`orderItemId`), "
                    + "FOREIGN KEY(`orderId`) REFERENCES `pos_order`(`orderId`) "
                    + "ON UPDATE NO ACTION ON DELETE CASCADE)");
            // An index on the child key lets SQLite find an order's items quickly, both for the
            // cascade and for ordinary lookups.
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_item_orderId` "
                    + "ON `pos_order_item` (`orderId`)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_item_productId` "
                    + "ON `pos_order_item` (`productId`)");

            // One row per requestId. There is no foreign key to pos_order, so request rows stay
            // when their order is deleted.
            database.execSQL("CREATE TABLE IF NOT EXISTS `pos_order_request` ("
                    + "`requestId` TEXT NOT NULL, "
                    + "`operation` TEXT NOT NULL, "
                    + "`orderId` TEXT NOT NULL, "
                    + "`createdAt` TEXT NOT NULL, "
                    + "PRIMARY KEY(`requestId`))");
            // Indexed by orderId to find all requests recorded against one order.
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_request_orderId` "
                    + "ON `pos_order_request` (`orderId`)");

            // Keeps one counter row per store code and accounting date, holding the last ticket
            // number handed out.
            database.execSQL("CREATE TABLE IF NOT EXISTS `pos_ticket_sequence` ("
                    + "`storeCode` TEXT NOT NULL, "
                    + "`accountingDate` TEXT NOT NULL, "
                    + "`lastAllocated` INTEGER NOT NULL, "
                    + "PRIMARY KEY(`storeCode`, `accountingDate`))");

            // orderId is both the key and a cascading foreign key, so the outbox holds at most one
            // row per order and loses that row when the order is deleted.
            database.execSQL("CREATE TABLE IF NOT EXISTS `pos_order_sync_outbox` ("
                    + "`orderId` TEXT NOT NULL, "
                    + "`revision` INTEGER NOT NULL, "
                    + "`state` TEXT NOT NULL, "
                    + "`attemptCount` INTEGER NOT NULL, "
                    + "`lastError` TEXT, "
                    + "`createdAt` TEXT NOT NULL, "
                    + "`updatedAt` TEXT NOT NULL, "
                    + "PRIMARY KEY(`orderId`), "
                    + "FOREIGN KEY(`orderId`) REFERENCES `pos_order`(`orderId`) "
                    + "ON UPDATE NO ACTION ON DELETE CASCADE)");
            // state and updatedAt are indexed separately, for queries by state and for queries by
            // update time.
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_sync_outbox_state` "
                    + "ON `pos_order_sync_outbox` (`state`)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_sync_outbox_updatedAt` "
                    + "ON `pos_order_sync_outbox` (`updatedAt`)");
        }
    };

    /**
     * v9 → v10：给 pos_order_item 加 clientLineId 字段并建唯一索引。
     *
     * - 同一 orderId 内 clientLineId 唯一。
     * - 旧行的 clientLineId 为 NULL；SQLite 唯一索引允许多个 NULL。
     */
    private static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        // The column is added first and the composite unique index second, because the index can
        // only be built on a column that exists.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `clientLineId` TEXT");
            // For example, a second line with clientLineId 'L1' in order X fails to insert, while
            // 'L1' can appear once in order X and once in order Y.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS "
                    + "`index_pos_order_item_orderId_clientLineId` "
                    + "ON `pos_order_item` (`orderId`, `clientLineId`)");
        }
    };

    /**
     * v10 → v11：支付阶段账本。
     *
     * - pos_order 加 paidAt。
     * - 新建 pos_order_payment：每条支付一行，含 method code/name 快照、tendered/applied/change、
     *   paymentStatus、paidAt。
     */
    private static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        // paidAt is added to orders as a nullable column, while the new payment table requires
        // paidAt and paymentStatus on every row.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `paidAt` TEXT");
            // Payment rows cascade with their order. Tendered, applied and change amounts are
            // nullable TEXT.
            database.execSQL("CREATE TABLE IF NOT EXISTS `pos_order_payment` ("
                    + "`paymentId` TEXT NOT NULL, "
                    + "`orderId` TEXT NOT NULL, "
                    + "`paymentMethodCode` TEXT NOT NULL, "
                    + "`paymentMethodNameSnapshot` TEXT NOT NULL, "
                    + "`tenderedAmount` TEXT, "
                    + "`appliedAmount` TEXT, "
                    + "`changeAmount` TEXT, "
                    + "`paymentStatus` TEXT NOT NULL, "
                    + "`paidAt` TEXT NOT NULL, "
                    + "PRIMARY KEY(`paymentId`), "
                    + "FOREIGN KEY(`orderId`) REFERENCES `pos_order`(`orderId`) "
                    + "ON UPDATE NO ACTION ON DELETE CASCADE)");
            // Indexed by orderId to fetch one order's payments, and by method code for queries on
            // that code.
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_payment_orderId` "
                    + "ON `pos_order_payment` (`orderId`)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_payment_paymentMethodCode` "
                    + "ON `pos_order_payment` (`paymentMethodCode`)");
        }
    };

    /**
     * v11 → v12：支付汇总字段。
     *
     * - pos_order 加 amountCollected、tipTotal、changeTotal。
     * - pos_order_payment 加 tipAmount（单笔支付的小费）。
     */
    private static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        // Adds four nullable TEXT totals. Existing orders and payments keep NULL in them because
        // this step runs no backfill.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `amountCollected` TEXT");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `tipTotal` TEXT");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `changeTotal` TEXT");
            database.execSQL("ALTER TABLE `pos_order_payment` ADD COLUMN `tipAmount` TEXT");
        }
    };

    /**
     * v12 → v13：sync 表补 taxClassCode。
     *
     * - `sync_product.taxClassCode`：商品所属税分组。
     * - `sync_category.taxClassCode`：分类级税分组。
     * - Order item / order tax 字段见 MIGRATION_13_14。
     */
    private static final Migration MIGRATION_12_13 = new Migration(12, 13) {
        // Expects sync_product and sync_category to exist already at version 12. The new columns
        // read NULL on rows that are already there.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `sync_product` ADD COLUMN `taxClassCode` TEXT");
            database.execSQL("ALTER TABLE `sync_category` ADD COLUMN `taxClassCode` TEXT");
        }
    };

    /**
     * v13 → v14：订单 item 税快照。
     *
     * - `pos_order_item` 新增 taxClassCodeSnapshot + itemTaxTotal。
     * - 新建 `pos_order_item_tax`：记录 taxClassCode/taxCode/taxNameSnapshot/taxTypeSnapshot/
     *   rateSnapshot/rateTypeSnapshot/taxableAmount/taxAmount。
     */
    private static final Migration MIGRATION_13_14 = new Migration(13, 14) {
        // Adds two nullable item columns, then the per-item tax table and its three indexes.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `taxClassCodeSnapshot` TEXT");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `itemTaxTotal` TEXT");
            // The foreign key covers orderItemId only. orderId is stored and indexed but not
            // constrained, so tax rows go away when their item is deleted, or when the order is
            // deleted and the cascade removes its items.
            database.execSQL("CREATE TABLE IF NOT EXISTS `pos_order_item_tax` ("
                    + "`orderItemTaxId` TEXT NOT NULL, "
                    + "`orderId` TEXT NOT NULL, "
                    + "`orderItemId` TEXT NOT NULL, "
                    + "`taxClassCode` TEXT NOT NULL, "
                    + "`taxCode` TEXT, "
                    + "`taxNameSnapshot` TEXT, "
                    + "`taxTypeSnapshot` TEXT, "
                    + "`rateSnapshot` TEXT, "
                    + "`rateTypeSnapshot` TEXT, "
                    + "`taxableAmount` TEXT, "
                    + "`taxAmount` TEXT, "
                    + "PRIMARY KEY(`orderItemTaxId`), "
                    + "FOREIGN KEY(`orderItemId`) REFERENCES `pos_order_item`(`orderItemId`) "
                    + "ON UPDATE NO ACTION ON DELETE CASCADE)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_item_tax_orderId` "
                    + "ON `pos_order_item_tax` (`orderId`)");
            // One index for each lookup path: by order, by item and by tax class.
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_item_tax_orderItemId` "
                    + "ON `pos_order_item_tax` (`orderItemId`)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_item_tax_taxClassCode` "
                    + "ON `pos_order_item_tax` (`taxClassCode`)");
        }
    };

    /**
     * v14 → v15：pos_order_item 作废字段 + 订单级税行 `pos_order_tax`。
     *
     * `pos_order_tax` 由 ACTIVE 行的 `pos_order_item_tax` 汇总回填。
     */
    static final Migration MIGRATION_14_15 = new Migration(14, 15) {
        // Adds four nullable void columns to items and creates the order-level tax table with its
        // indexes. It then fills that table from item taxes, which must come last because the
        // insert needs the table and its key.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // v15 merges void fields directly into the existing POS order tables.
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `voidReason` TEXT");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `voidByStaffId` TEXT");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `voidByStaffNameSnapshot` TEXT");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `voidedAt` TEXT");
            // taxCode is NOT NULL here, unlike in pos_order_item_tax. That is why the backfill
            // puts taxClassCode in its place when an item tax has no taxCode.
            database.execSQL("CREATE TABLE IF NOT EXISTS `pos_order_tax` ("
                    + "`orderTaxId` TEXT NOT NULL, "
                    + "`orderId` TEXT NOT NULL, "
                    + "`taxClassCode` TEXT NOT NULL, "
                    + "`taxCode` TEXT NOT NULL, "
                    + "`taxNameSnapshot` TEXT, "
                    + "`taxTypeSnapshot` TEXT, "
                    + "`rateSnapshot` TEXT, "
                    + "`rateTypeSnapshot` TEXT, "
                    + "`taxableAmount` TEXT, "
                    + "`taxAmount` TEXT, "
                    + "PRIMARY KEY(`orderTaxId`), "
                    + "FOREIGN KEY(`orderId`) REFERENCES `pos_order`(`orderId`) "
                    + "ON UPDATE NO ACTION ON DELETE CASCADE)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_tax_orderId` "
                    + "ON `pos_order_tax` (`orderId`)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_tax_taxClassCode` "
                    + "ON `pos_order_tax` (`taxClassCode`)");
            // Allows at most one row per order, tax class, tax code and rate. The backfill groups
            // on the same four values after applying COALESCE, so it writes one row per key.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS "
                    + "`index_pos_order_tax_orderId_taxClassCode_taxCode_rateSnapshot` "
                    + "ON `pos_order_tax` (`orderId`, `taxClassCode`, `taxCode`, `rateSnapshot`)");
            // Example: order O1 has two ACTIVE items with tax class 'G', no taxCode or rate, and
            // taxAmount values '0.05' and '0.10'. They form one group: the row id becomes
            // 'O1|G|G|0', taxCode 'G', rateSnapshot '0', and taxAmount is ROUND(0.15, 2) cast to
            // text, '0.15'. Sums pass through REAL, so a whole sum such as 5 is written as '5.0'.
            // Items in any other status are left out, and the name and type snapshots take the
            // largest value in each group.
            database.execSQL("INSERT INTO `pos_order_tax` ("
                    + "`orderTaxId`, `orderId`, `taxClassCode`, `taxCode`, "
                    + "`taxNameSnapshot`, `taxTypeSnapshot`, `rateSnapshot`, `rateTypeSnapshot`, "
                    + "`taxableAmount`, `taxAmount`"
                    + ") SELECT "
                    + "it.`orderId` || '|' || it.`taxClassCode` || '|' "
                    + "|| COALESCE(it.`taxCode`, it.`taxClassCode`) || '|' "
                    + "|| COALESCE(it.`rateSnapshot`, '0'), "
                    + "it.`orderId`, it.`taxClassCode`, COALESCE(it.`taxCode`, it.`taxClassCode`), "
                    + "MAX(it.`taxNameSnapshot`), MAX(it.`taxTypeSnapshot`), "
                    + "COALESCE(it.`rateSnapshot`, '0'), MAX(it.`rateTypeSnapshot`), "
                    + "CAST(ROUND(SUM(CAST(COALESCE(it.`taxableAmount`, '0') AS REAL)), 2) AS TEXT), "
                    + "CAST(ROUND(SUM(CAST(COALESCE(it.`taxAmount`, '0') AS REAL)), 2) AS TEXT) "
                    + "FROM `pos_order_item_tax` it "
                    + "INNER JOIN `pos_order_item` oi ON oi.`orderItemId` = it.`orderItemId` "
                    + "WHERE oi.`itemStatus` = 'ACTIVE' "
                    + "GROUP BY it.`orderId`, it.`taxClassCode`, "
                    + "COALESCE(it.`taxCode`, it.`taxClassCode`), "
                    + "COALESCE(it.`rateSnapshot`, '0')");
        }
    };

    /**
     * v15 → v16：数据模型对齐。
     *
     * - `pos_order`：storeCode/businessType/orderSource/receiptProvince 等快照字段，serviceCharge/surcharge 总额。
     * - `pos_order_item`：seatNo/weighted/weightUnit/delaySendAt/printerIdsSnapshotJson，backfill itemTotal = itemSubtotal。
     * - `pos_order_payment`：paymentSequence/paymentMethodId/paymentMethodType/revenue/voidSource 等。
     */
    static final Migration MIGRATION_15_16 = new Migration(15, 16) {
        // Brings existing rows up to the v16 layout. Columns declared NOT NULL carry DEFAULT
        // values because SQLite refuses to add a NOT NULL column without one, and a few new
        // columns are then filled from existing data.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // pos_order 新增字段
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `storeCodeSnapshot` TEXT NOT NULL DEFAULT ''");
            // Existing orders get business type 'FOODCOURT'. sourceEntryMode 'MANUAL' and
            // currencyCode 'CAD' below follow the same rule for NOT NULL columns.
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `businessTypeSnapshot` TEXT NOT NULL DEFAULT 'FOODCOURT'");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `orderSource` TEXT");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `sourceEntryMode` TEXT NOT NULL DEFAULT 'MANUAL'");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `externalOrderId` TEXT");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `externalOrderStatusSnapshot` TEXT");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `currencyCode` TEXT NOT NULL DEFAULT 'CAD'");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `receiptProvinceSnapshot` TEXT");
            // NOT NULL, so existing orders get 0 through the default.
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `taxIncludedSnapshot` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `closedByStaffId` TEXT");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `closedByStaffNameSnapshot` TEXT");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `closedAt` TEXT");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `holdAt` TEXT");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `sendKitchenAt` TEXT");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `orderNote` TEXT");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `deliveryNote` TEXT");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `kitchenNote` TEXT");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `serviceChargeTotal` TEXT");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `surchargeTotal` TEXT");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `cashRoundingAmount` TEXT");
            // This runs after every pos_order ALTER because it writes the columns just added. It
            // has no WHERE clause, so every existing order gets its own storeCode copied into
            // storeCodeSnapshot, replacing the '' default, and '0.00' in each of the three new
            // totals.
            database.execSQL("UPDATE `pos_order` SET `storeCodeSnapshot` = `storeCode`, `serviceChargeTotal` = '0.00', `surchargeTotal` = '0.00', `cashRoundingAmount` = '0.00'");

            // pos_order_item 新增字段
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `seatNo` INTEGER");
            // weighted is NOT NULL and defaults to 0 for existing items. The other new item
            // columns are nullable.
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `weighted` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `weightUnit` TEXT");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `delaySendAt` TEXT");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `printerIdsSnapshotJson` TEXT");
            // Overwrites itemTotal with itemSubtotal on every item that has a subtotal. Items with
            // a NULL subtotal keep whatever itemTotal they already had.
            database.execSQL("UPDATE `pos_order_item` SET `itemTotal` = `itemSubtotal` WHERE `itemSubtotal` IS NOT NULL");

            // pos_order_payment 新增字段
            database.execSQL("ALTER TABLE `pos_order_payment` ADD COLUMN `paymentSequence` INTEGER NOT NULL DEFAULT 0");
            // Existing payments all receive paymentSequence 0 from the default on the column
            // above, so rows written before this step share the same sequence value.
            database.execSQL("ALTER TABLE `pos_order_payment` ADD COLUMN `paymentMethodId` TEXT");
            // Existing payments get the empty string as paymentMethodType here, and 1 as revenue
            // on the next line.
            database.execSQL("ALTER TABLE `pos_order_payment` ADD COLUMN `paymentMethodType` TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE `pos_order_payment` ADD COLUMN `revenue` INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE `pos_order_payment` ADD COLUMN `transactionRef` TEXT");
            database.execSQL("ALTER TABLE `pos_order_payment` ADD COLUMN `createdByStaffId` TEXT");
            database.execSQL("ALTER TABLE `pos_order_payment` ADD COLUMN `createdByStaffNameSnapshot` TEXT");
            database.execSQL("ALTER TABLE `pos_order_payment` ADD COLUMN `cashDrawerId` TEXT");
            database.execSQL("ALTER TABLE `pos_order_payment` ADD COLUMN `shiftId` TEXT");
            database.execSQL("ALTER TABLE `pos_order_payment` ADD COLUMN `metaJson` TEXT");
            database.execSQL("ALTER TABLE `pos_order_payment` ADD COLUMN `voidedAt` TEXT");
            database.execSQL("ALTER TABLE `pos_order_payment` ADD COLUMN `voidedByStaffId` TEXT");
            database.execSQL("ALTER TABLE `pos_order_payment` ADD COLUMN `voidedByStaffNameSnapshot` TEXT");
            database.execSQL("ALTER TABLE `pos_order_payment` ADD COLUMN `voidReason` TEXT");
            database.execSQL("ALTER TABLE `pos_order_payment` ADD COLUMN `voidSource` TEXT");
        }
    };

    /**
     * v16 → v17：订单 menu/price group context 与 order number sequence。
     *
     * - `pos_order`：menuId/menuNameSnapshot/priceGroupSnapshot/sourceDataVersionsJson。
     * - `pos_order_item`：variantName1/2Snapshot、categoryId/name/path、revenue/discountableSnapshot。
     * - `pos_order_number_sequence`：按 storeCode + accountingDate 分配订单号，按已有订单数 backfill。
     */
    static final Migration MIGRATION_16_17 = new Migration(16, 17) {
        // Adds menu and price-group context to orders and category and variant snapshots to items.
        // It then creates the order number counter table and seeds it from existing orders.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // menuId and categoryId are INTEGER columns, while order and item ids in these tables
            // are TEXT.
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `menuId` INTEGER");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `menuNameSnapshot` TEXT");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `priceGroupSnapshot` TEXT");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `sourceDataVersionsJson` TEXT");

            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `variantName1Snapshot` TEXT");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `variantName2Snapshot` TEXT");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `categoryId` INTEGER");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `categoryName1Snapshot` TEXT");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `categoryName2Snapshot` TEXT");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `categoryPathSnapshot` TEXT");
            // Existing items get revenueSnapshot 1 and discountableSnapshot 0 from these defaults.
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `revenueSnapshot` INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `discountableSnapshot` INTEGER NOT NULL DEFAULT 0");

            // Same shape as pos_ticket_sequence: one row per store code and accounting date.
            database.execSQL("CREATE TABLE IF NOT EXISTS `pos_order_number_sequence` ("
                    + "`storeCode` TEXT NOT NULL, "
                    + "`accountingDate` TEXT NOT NULL, "
                    + "`lastAllocated` INTEGER NOT NULL, "
                    + "PRIMARY KEY(`storeCode`, `accountingDate`))");
            // Seeds each counter with the number of orders already stored for that store and day.
            // For example, three orders on one day give lastAllocated 3, and a store and day with
            // no orders gets no row. INSERT OR REPLACE overwrites any row that already exists for
            // the same key.
            database.execSQL("INSERT OR REPLACE INTO `pos_order_number_sequence` "
                    + "(`storeCode`, `accountingDate`, `lastAllocated`) "
                    + "SELECT `storeCode`, `accountingDate`, COUNT(*) FROM `pos_order` "
                    + "GROUP BY `storeCode`, `accountingDate`");
        }
    };

    /**
     * v17 → v18：item-level discount/override 字段。
     *
     * - `pos_order_item`：itemDiscountType/Value/Amount +
     *   priceOverrideUnitPrice + adjustedBy(StaffId/NameSnapshot)/At。
     *
     * 全部 nullable。
     */
    static final Migration MIGRATION_17_18 = new Migration(17, 18) {
        // Seven nullable item columns. Existing items get NULL in each of them, and no backfill
        // runs.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `priceOverrideUnitPrice` TEXT");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `itemDiscountType` TEXT");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `itemDiscountValue` TEXT");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `itemDiscountAmount` TEXT");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `adjustedByStaffId` TEXT");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `adjustedByStaffNameSnapshot` TEXT");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `adjustedAt` TEXT");
        }
    };

    /**
     * v18 → v19：新增 `pos_sold_out` 表，本机 sold-out 持久化。
     *
     * 主键是 `(entityType, entityId)`；`updatedAt` 为字符串。
     */
    static final Migration MIGRATION_18_19 = new Migration(18, 19) {
        // The composite key allows one row per entity type and id. Marking the same entity again
        // therefore needs an update or a replace rather than a plain insert.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `pos_sold_out` ("
                    + "`entityType` TEXT NOT NULL, "
                    + "`entityId` INTEGER NOT NULL, "
                    + "`updatedAt` TEXT NOT NULL, "
                    + "`updatedByStaffId` INTEGER NOT NULL, "
                    + "`updatedByStaffName` TEXT NOT NULL, "
                    + "PRIMARY KEY(`entityType`, `entityId`))");
        }
    };

    /**
     * v19 → v20：订单级 simple discount 字段。
     * - `pos_order`：orderDiscountType/Value/Amount，orderDiscountAmount 回填 0.00。
     */
    static final Migration MIGRATION_19_20 = new Migration(19, 20) {
        // Adds three order discount columns, then sets orderDiscountAmount to '0.00' on every
        // existing order. Type and value stay NULL.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `orderDiscountType` TEXT");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `orderDiscountValue` TEXT");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `orderDiscountAmount` TEXT");
            database.execSQL("UPDATE `pos_order` SET `orderDiscountAmount` = '0.00'");
        }
    };

    /**
     * v20 → v21：字段对齐。
     *
     * 新增：
     * - `pos_order_item.weightEntryMode`。
     * - `pos_order_payment.surchargeAmount`：单笔附加费金额。
     * - `pos_order.serviceChargeSettingsSnapshotJson`：服务费设置快照。
     * - `pos_order.taxExempt*`：整单免税 5 字段。
     * - `sync_pos_settings` 多字段。
     * - 新建 `sync_logical_printer` 表。
     * - 新建 `pos_order_work_intent` 表 + `pos_operation_log` 表。
     *
     * 新列除 taxExempt（默认 0）外默认 NULL。
     */
    static final Migration MIGRATION_20_21 = new Migration(20, 21) {
        // Adds columns to items, payments, orders and settings, then creates three tables with
        // their indexes. Each group touches a different table, so within this step only the rule
        // that an index follows its table constrains the order.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // pos_order_item
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `weightEntryMode` TEXT");
            // pos_order_payment surcharge
            database.execSQL("ALTER TABLE `pos_order_payment` ADD COLUMN `surchargeAmount` TEXT");
            // pos_order snapshot + tax exempt
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `serviceChargeSettingsSnapshotJson` TEXT");
            // taxExempt is the only NOT NULL column in this group, so it carries DEFAULT 0 for
            // existing orders.
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `taxExempt` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `taxExemptReason` TEXT");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `taxExemptApprovedByStaffId` TEXT");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `taxExemptApprovedByStaffNameSnapshot` TEXT");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `taxExemptAt` TEXT");

            // Fourteen settings columns share the INTEGER type, so a loop adds them. Column names
            // cannot be bound as parameters, which is why each name from the literal array is
            // concatenated into the statement.
            for (String column : new String[]{
                    "autoEnableBarcodeScan",
                    "idleAutoLogoutTimeout",
                    "ticketingDisplayRows",
                    "ticketingTicketKeepTime",
                    "ticketingTitleFontSize",
                    "ticketingPickupNumberFontSize",
                    "paymentPopupAutoCloseTimeout",
                    "printCustomerReceiptHeader",
                    "printMerchantCopy",
                    "printMerchantCopyOnReprint",
                    "bigInvoiceNumberFontSize",
                    "bigKitchenDateFontSize",
                    "enableOnlineOrderSound",
                    "onlineOrderSoundRepeatUntilHandled"
            }) {
                database.execSQL("ALTER TABLE `sync_pos_settings` ADD COLUMN `" + column + "` INTEGER");
            }
            // The remaining settings columns are TEXT and are added one at a time. All of them are
            // nullable.
            database.execSQL("ALTER TABLE `sync_pos_settings` ADD COLUMN `posUiLanguage` TEXT");
            database.execSQL("ALTER TABLE `sync_pos_settings` ADD COLUMN `posMenuLanguage` TEXT");
            database.execSQL("ALTER TABLE `sync_pos_settings` ADD COLUMN `ticketingDisplayLanguage` TEXT");
            database.execSQL("ALTER TABLE `sync_pos_settings` ADD COLUMN `ticketingDisplayDirection` TEXT");
            database.execSQL("ALTER TABLE `sync_pos_settings` ADD COLUMN `ticketingPickupNumberFontWeight` TEXT");
            database.execSQL("ALTER TABLE `sync_pos_settings` ADD COLUMN `ticketingLeftPanelBackgroundColor` TEXT");
            database.execSQL("ALTER TABLE `sync_pos_settings` ADD COLUMN `ticketingRightPanelBackgroundColor` TEXT");
            database.execSQL("ALTER TABLE `sync_pos_settings` ADD COLUMN `ticketingPreparingPickupNumberFontColor` TEXT");
            database.execSQL("ALTER TABLE `sync_pos_settings` ADD COLUMN `ticketingReadyPickupNumberFontColor` TEXT");
            database.execSQL("ALTER TABLE `sync_pos_settings` ADD COLUMN `paymentGatewayProvider` TEXT");
            database.execSQL("ALTER TABLE `sync_pos_settings` ADD COLUMN `onlineOrderSound` TEXT");

            // sync_logical_printer 表
            database.execSQL("CREATE TABLE IF NOT EXISTS `sync_logical_printer` ("
                    + "`id` INTEGER NOT NULL, "
                    + "`storeId` INTEGER NOT NULL, "
                    + "`printerName` TEXT, "
                    + "`remark` TEXT, "
                    + "`status` INTEGER, "
                    + "`sort` INTEGER, "
                    + "`printMode` TEXT, "
                    + "`productPrintLanguage` TEXT, "
                    + "`modifierPrintLanguage` TEXT, "
                    + "`itemNameFontSize` INTEGER, "
                    + "`modifierFontSize` INTEGER, "
                    + "`printShortName` INTEGER, "
                    + "`createBy` INTEGER, "
                    + "`createTime` TEXT, "
                    + "`updateBy` INTEGER, "
                    + "`updateTime` TEXT, "
                    + "PRIMARY KEY(`id`), "
                    + "FOREIGN KEY(`storeId`) REFERENCES `sync_pos_settings`(`storeId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
            // Printer rows reference sync_pos_settings by storeId with cascade delete. This index
            // covers that child column.
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_logical_printer_storeId` ON `sync_logical_printer` (`storeId`)");

            // pos_order_work_intent 表
            database.execSQL("CREATE TABLE IF NOT EXISTS `pos_order_work_intent` ("
                    + "`workIntentId` TEXT NOT NULL, "
                    + "`orderId` TEXT NOT NULL, "
                    + "`sourceRequestId` TEXT NOT NULL, "
                    + "`workType` TEXT NOT NULL, "
                    + "`state` TEXT NOT NULL, "
                    + "`scheduledAt` TEXT NOT NULL, "
                    + "`createdAt` TEXT NOT NULL, "
                    + "`updatedAt` TEXT NOT NULL, "
                    + "`attemptCount` INTEGER NOT NULL, "
                    + "`lastError` TEXT, "
                    + "PRIMARY KEY(`workIntentId`), "
                    + "FOREIGN KEY(`orderId`) REFERENCES `pos_order`(`orderId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
            // Work intents cascade with their order and are indexed by order and by scheduledAt,
            // for queries by due time.
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_work_intent_orderId` ON `pos_order_work_intent` (`orderId`)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_work_intent_scheduledAt` ON `pos_order_work_intent` (`scheduledAt`)");
            // Allows one intent per source request and work type, so a second insert for the same
            // request and the same kind of work hits this unique index instead of adding a row.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_pos_order_work_intent_sourceRequestId_workType` ON `pos_order_work_intent` (`sourceRequestId`, `workType`)");

            // pos_operation_log 表
            database.execSQL("CREATE TABLE IF NOT EXISTS `pos_operation_log` ("
                    + "`logId` TEXT NOT NULL, "
                    + "`eventType` TEXT NOT NULL, "
                    + "`outcome` TEXT NOT NULL, "
                    + "`orderId` TEXT, "
                    + "`actorStaffId` TEXT, "
                    + "`actorStaffName` TEXT, "
                    + "`detailsJson` TEXT, "
                    + "`createdAt` TEXT NOT NULL, "
                    + "`expiresAt` TEXT NOT NULL, "
                    + "PRIMARY KEY(`logId`))");
            // The log table has no foreign key to pos_order, so its rows stay after an order is
            // deleted. createdAt, expiresAt and eventType are indexed for queries on those
            // columns.
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_operation_log_createdAt` ON `pos_operation_log` (`createdAt`)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_operation_log_expiresAt` ON `pos_operation_log` (`expiresAt`)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_operation_log_eventType` ON `pos_operation_log` (`eventType`)");
        }
    };

    /**
     * v21 → v22：
     *
     * 给 `pos_operation_log` 补：deviceId（NOT NULL DEFAULT ''）/ entityType / entityId /
     * beforeSnapshotJson / afterSnapshotJson + 三列单字段索引（actorStaffId/deviceId/orderId）。
     */
    static final Migration MIGRATION_21_22 = new Migration(21, 22) {
        // deviceId is NOT NULL, so existing log rows get '' through its default. The other four
        // new columns are nullable, and three single-column indexes follow.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `pos_operation_log` ADD COLUMN `deviceId` TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE `pos_operation_log` ADD COLUMN `entityType` TEXT");
            database.execSQL("ALTER TABLE `pos_operation_log` ADD COLUMN `entityId` TEXT");
            database.execSQL("ALTER TABLE `pos_operation_log` ADD COLUMN `beforeSnapshotJson` TEXT");
            database.execSQL("ALTER TABLE `pos_operation_log` ADD COLUMN `afterSnapshotJson` TEXT");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_operation_log_actorStaffId` ON `pos_operation_log` (`actorStaffId`)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_operation_log_deviceId` ON `pos_operation_log` (`deviceId`)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_operation_log_orderId` ON `pos_operation_log` (`orderId`)");
        }
    };

    /** v22 → v23：sync_product 补 weightUnit（称重商品计量单位）。 */
    static final Migration MIGRATION_22_23 = new Migration(22, 23) {
        // New nullable column. Existing products read NULL in it.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `sync_product` ADD COLUMN `weightUnit` TEXT");
        }
    };

    /** v23 → v24：`pos_order_work_intent` 补 printSnapshotJson（打印快照）。 */
    static final Migration MIGRATION_23_24 = new Migration(23, 24) {
        // Nullable TEXT column. Intents written before this step have no print snapshot.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `pos_order_work_intent` ADD COLUMN `printSnapshotJson` TEXT");
        }
    };

    /** v24 → v25：建 `sync_store_profile` 表，门店资料整体存为 JSON 文本（`payload`）。 */
    static final Migration MIGRATION_24_25 = new Migration(24, 25) {
        // Creates a table keyed by an integer id with a nullable text payload. Nothing is copied
        // into it here.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `sync_store_profile` ("
                    + "`id` INTEGER NOT NULL, "
                    + "`payload` TEXT, "
                    + "PRIMARY KEY(`id`))");
        }
    };

    /** v25 → v26：`sync_product` 补 printerId（商品打印机）；商品必须重拉以回填。 */
    static final Migration MIGRATION_25_26 = new Migration(25, 26) {
        // Adds printerId, then clears the stored product version. The UPDATE expects
        // sync_module_state to exist and changes nothing when no row has dataModule 'product'.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `sync_product` ADD COLUMN `printerId` INTEGER");
            // 重置 product 模块版本，触发重拉以回填 printerId
            database.execSQL("UPDATE `sync_module_state` SET `version` = NULL WHERE `dataModule` = 'product'");
        }
    };

    /** v26 → v27：settings 落库 printKitchenSummaryTitle；退款原单/原明细关联与 combo 字段。 */
    static final Migration MIGRATION_26_27 = new Migration(26, 27) {
        // Adds settings, refund and combo columns, all nullable, to settings, orders, requests and
        // items. It then clears the stored version of two modules, product and pos_settings, in
        // sync_module_state.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `sync_pos_settings` ADD COLUMN `printKitchenSummaryTitle` INTEGER");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `originalOrderId` TEXT");
            database.execSQL("ALTER TABLE `pos_order_request` ADD COLUMN `printStaffName` TEXT");
            database.execSQL("ALTER TABLE `pos_order` ADD COLUMN `refundReason` TEXT");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `originalOrderItemId` TEXT");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `comboParentClientLineId` TEXT");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `comboGroupId` TEXT");
            // 重置 product/pos_settings 版本，触发重拉
            database.execSQL("UPDATE `sync_module_state` SET `version` = NULL WHERE `dataModule` = 'product'");
            database.execSQL("UPDATE `sync_module_state` SET `version` = NULL WHERE `dataModule` = 'pos_settings'");
        }
    };

    /** v27 → v28：outbox 持久化 payloadJson + serverFailureCount。 */
    static final Migration MIGRATION_27_28 = new Migration(27, 28) {
        // payloadJson is nullable, so existing outbox rows have no stored payload.
        // serverFailureCount starts at 0 for them through its default.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `pos_order_sync_outbox` ADD COLUMN `payloadJson` TEXT");
            database.execSQL("ALTER TABLE `pos_order_sync_outbox` ADD COLUMN `serverFailureCount` INTEGER NOT NULL DEFAULT 0");
        }
    };

    // v28 → v29：新增 pos_cash_movement 账本
    static final Migration MIGRATION_28_29 = new Migration(28, 29) {
        // Creates the cash movement ledger with an inline TEXT primary key. Every column is NOT
        // NULL, so an insert must supply all thirteen values, and amount is stored as TEXT.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `pos_cash_movement` ("
                    + "`movementId` TEXT NOT NULL PRIMARY KEY, "
                    + "`storeCode` TEXT NOT NULL, "
                    + "`deviceId` TEXT NOT NULL, "
                    + "`stationNumber` TEXT NOT NULL, "
                    + "`staffId` TEXT NOT NULL, "
                    + "`staffName` TEXT NOT NULL, "
                    + "`type` TEXT NOT NULL, "
                    + "`amount` TEXT NOT NULL, "
                    + "`reason` TEXT NOT NULL, "
                    + "`currencyCode` TEXT NOT NULL, "
                    + "`occurredAt` TEXT NOT NULL, "
                    + "`accountingDate` TEXT NOT NULL, "
                    + "`syncStatus` TEXT NOT NULL)");
        }
    };

    // v29 → v30：补 sync_user.permissionDetailsJson + combo 子图字段
    static final Migration MIGRATION_29_30 = new Migration(29, 30) {
        // Three nullable TEXT columns on two tables, with no backfill.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `sync_user` ADD COLUMN `permissionDetailsJson` TEXT");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `comboChoiceId` TEXT");
            database.execSQL("ALTER TABLE `pos_order_item` ADD COLUMN `comboSnapshotJson` TEXT");
        }
    };

    // v30 → v31：扩展 pos_cash_movement 上传重试字段
    static final Migration MIGRATION_30_31 = new Migration(30, 31) {
        // attemptCount and nextAttemptAt are NOT NULL with default 0 for existing movements, while
        // lastErrorCode and uploadedAt start as NULL. nextAttemptAt and uploadedAt are INTEGER,
        // unlike the TEXT time columns the ledger was created with.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE pos_cash_movement ADD COLUMN attemptCount INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE pos_cash_movement ADD COLUMN nextAttemptAt INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE pos_cash_movement ADD COLUMN lastErrorCode TEXT");
            database.execSQL("ALTER TABLE pos_cash_movement ADD COLUMN uploadedAt INTEGER");
        }
    };

    /** v31 → v32：订单/明细折扣模板 id 与名称快照 */
    static final Migration MIGRATION_31_32 = new Migration(31, 32) {
        // Adds a nullable discount template id and name snapshot to both orders and items.
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE pos_order ADD COLUMN orderDiscountTemplateId INTEGER");
            db.execSQL("ALTER TABLE pos_order ADD COLUMN orderDiscountNameSnapshot TEXT");
            db.execSQL("ALTER TABLE pos_order_item ADD COLUMN itemDiscountTemplateId INTEGER");
            db.execSQL("ALTER TABLE pos_order_item ADD COLUMN itemDiscountNameSnapshot TEXT");
        }
    };

    /** v32 → v33：拆分行来源 splitSourceJson */
    static final Migration MIGRATION_32_33 = new Migration(32, 33) {
        // One nullable TEXT column on items. Existing lines read NULL in it.
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE pos_order_item ADD COLUMN splitSourceJson TEXT");
        }
    };

    // v33 → v34：pos_order_item 分摊毛额字段 + pos_order_request.resultOrderIdsJson
    static final Migration MIGRATION_33_34 = new Migration(33, 34) {
        // Two nullable gross columns on items and one nullable JSON column on requests. Existing
        // rows get NULL in all three.
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE pos_order_item ADD COLUMN allocatedBaseGross TEXT");
            db.execSQL("ALTER TABLE pos_order_item ADD COLUMN allocatedOverrideGross TEXT");
            db.execSQL("ALTER TABLE pos_order_request ADD COLUMN resultOrderIdsJson TEXT");
        }
    };

    // Adds modifierOriginJson to items as a nullable TEXT column. Existing items read NULL in it.
    static final Migration MIGRATION_34_35 = new Migration(34, 35) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE pos_order_item ADD COLUMN modifierOriginJson TEXT");
        }
    };

    // Adds autoPopupModifierPage to products as a nullable INTEGER. Unlike MIGRATION_25_26, it
    // leaves sync_module_state alone, so existing products keep NULL until their row is written
    // again.
    static final Migration MIGRATION_35_36 = new Migration(35, 36) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE sync_product ADD COLUMN autoPopupModifierPage INTEGER");
        }
    };

    /** v36 → v37：取餐就绪/清除时间；storeCode+accountingDate+ticketNumber 索引改为非唯一 */
    static final Migration MIGRATION_36_37 = new Migration(36, 37) {
        // Adds two nullable pickup time columns and turns the ticket index from unique into plain.
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE pos_order ADD COLUMN pickupReadyAt TEXT");
            db.execSQL("ALTER TABLE pos_order ADD COLUMN pickupClearedAt TEXT");
            // SQLite cannot change an index's uniqueness, so the old index is dropped first.
            // Without the drop, the CREATE IF NOT EXISTS below would find the name taken and keep
            // the unique index.
            db.execSQL("DROP INDEX IF EXISTS `index_pos_order_storeCode_accountingDate_ticketNumber`");
            // Same name and columns as before, now without UNIQUE, so several orders may share a
            // ticket number within one store and day.
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_storeCode_accountingDate_ticketNumber` "
                    + "ON `pos_order` (`storeCode`, `accountingDate`, `ticketNumber`)");
        }
    };

    /** v37 → v38：pos_order_event 订单时间线 / pos_order_payment_recalled 付款调回 */
    static final Migration MIGRATION_37_38 = new Migration(37, 38) {
        // Creates the order event table and the recalled payment table. Both cascade with their
        // order.
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // summary and metaJson are NOT NULL, so every event must carry both. requestId is
            // optional.
            db.execSQL("CREATE TABLE IF NOT EXISTS `pos_order_event` ("
                    + "`eventId` TEXT NOT NULL, `orderId` TEXT NOT NULL, `eventType` TEXT NOT NULL, "
                    + "`eventAt` TEXT NOT NULL, `staffId` TEXT, `staffNameSnapshot` TEXT, "
                    + "`reason` TEXT, `summary` TEXT NOT NULL, `metaJson` TEXT NOT NULL, "
                    + "`requestId` TEXT, PRIMARY KEY(`eventId`), "
                    + "FOREIGN KEY(`orderId`) REFERENCES `pos_order`(`orderId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_event_orderId` ON `pos_order_event` (`orderId`)");
            // Repeats the payment columns present at this version and adds recallEventId,
            // recalledAt and the recalling staff. paymentId stays the key, so one payment can
            // appear here at most once.
            db.execSQL("CREATE TABLE IF NOT EXISTS `pos_order_payment_recalled` ("
                    + "`paymentId` TEXT NOT NULL, `orderId` TEXT NOT NULL, `paymentSequence` INTEGER NOT NULL, "
                    + "`paymentMethodId` TEXT, `paymentMethodCode` TEXT NOT NULL, `paymentMethodNameSnapshot` TEXT NOT NULL, "
                    + "`paymentMethodType` TEXT NOT NULL, `tenderedAmount` TEXT, `appliedAmount` TEXT, "
                    + "`changeAmount` TEXT, `tipAmount` TEXT, `surchargeAmount` TEXT, `revenue` INTEGER NOT NULL, "
                    + "`transactionRef` TEXT, `createdByStaffId` TEXT, `createdByStaffNameSnapshot` TEXT, "
                    + "`cashDrawerId` TEXT, `shiftId` TEXT, `metaJson` TEXT, `voidedAt` TEXT, "
                    + "`voidedByStaffId` TEXT, `voidedByStaffNameSnapshot` TEXT, `voidReason` TEXT, `voidSource` TEXT, "
                    + "`paymentStatus` TEXT NOT NULL, `paidAt` TEXT NOT NULL, `recallEventId` TEXT NOT NULL, "
                    + "`recalledAt` TEXT NOT NULL, `recalledByStaffId` TEXT, `recalledByStaffNameSnapshot` TEXT, "
                    + "PRIMARY KEY(`paymentId`), "
                    + "FOREIGN KEY(`orderId`) REFERENCES `pos_order`(`orderId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_payment_recalled_orderId` ON `pos_order_payment_recalled` (`orderId`)");
            // Indexed by recallEventId to find the payments tied to one recall event.
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_payment_recalled_recallEventId` ON `pos_order_payment_recalled` (`recallEventId`)");
        }
    };

    // v45 → v46：pos_order_payment_recalled 补小费来源与附加费快照
    static final Migration MIGRATION_45_46 = new Migration(45, 46) {
        // These steps are declared newest first. Room chains steps by their start and end
        // versions, not by the order they appear in the source. This one adds to recalled payments
        // the tip source and surcharge snapshot columns that MIGRATION_43_44 and MIGRATION_39_40
        // added to pos_order_payment.
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // Existing recalled rows get NULL in all four columns. Unlike the pos_order_payment
            // steps, this step fills nothing in.
            db.execSQL("ALTER TABLE pos_order_payment_recalled ADD COLUMN tipSource TEXT");
            db.execSQL("ALTER TABLE pos_order_payment_recalled ADD COLUMN surchargeNameSnapshot TEXT");
            db.execSQL("ALTER TABLE pos_order_payment_recalled ADD COLUMN surchargeRateSnapshot TEXT");
            db.execSQL("ALTER TABLE pos_order_payment_recalled ADD COLUMN surchargeBaseAmountSnapshot TEXT");
        }
    };

    // v44 → v45：新建退款会话表 pos_refund_session
    static final Migration MIGRATION_44_45 = new Migration(44, 45) {
        // Creates refund sessions keyed by sessionId. The table has no foreign key, so sessions
        // are not removed together with their order.
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // selectionJson, legsJson, totalAmount and state are all NOT NULL, so a session row
            // needs each of them on insert. activeOrderId is the only nullable column.
            db.execSQL("CREATE TABLE IF NOT EXISTS pos_refund_session (" +
                    "sessionId TEXT NOT NULL PRIMARY KEY, " +
                    "orderId TEXT NOT NULL, " +
                    "activeOrderId TEXT, " +
                    "saleRevision INTEGER NOT NULL, " +
                    "version INTEGER NOT NULL, " +
                    "selectionJson TEXT NOT NULL, " +
                    "totalAmount TEXT NOT NULL, " +
                    "legsJson TEXT NOT NULL, " +
                    "state TEXT NOT NULL, " +
                    "createdAt TEXT NOT NULL, " +
                    "updatedAt TEXT NOT NULL)");
            // Allows at most one session per non-null activeOrderId, while any number of sessions
            // may have it NULL.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_pos_refund_session_activeOrderId ON pos_refund_session(activeOrderId)");
        }
    };

    // v43 → v44：pos_order_payment 增加小费来源 tipSource，无小费行回填 NONE
    static final Migration MIGRATION_43_44 = new Migration(43, 44) {
        // Adds tipSource and labels existing payments that have no tip.
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE pos_order_payment ADD COLUMN tipSource TEXT");
            // Example: tipAmount NULL or '0.00' gives 'NONE', while '1.50' leaves tipSource NULL.
            // Text that is not a number also casts to 0 and is labelled 'NONE'.
            db.execSQL("UPDATE pos_order_payment SET tipSource = 'NONE' WHERE tipAmount IS NULL OR CAST(tipAmount AS REAL) = 0");
        }
    };

    /**
     * v42 → v43：把因 INVALID_ORDER（41003）卡在 NEEDS_SUPPORT、负载为 REFUND_CREATED 且不含 reason
     * 的 outbox 行重置为 PENDING 并清空负载；对应订单同步态从 NEEDS_SUPPORT 改回 LOCAL_ONLY。
     */
    static final Migration MIGRATION_42_43 = new Migration(42, 43) {
        // Resets a narrow set of stuck outbox rows, then returns the matching orders to
        // LOCAL_ONLY. The outbox update must run first, because the order update finds its orders
        // through the rows that update just reset.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Compared with = against lastError and syncErrorMessage, so only rows holding exactly
            // this text are touched.
            String errorText = "Enterprise order upload: INVALID_ORDER (code 41003)";
            // The error text is bound as a parameter rather than written into the SQL. The two
            // LIKE filters keep rows whose stored payload contains the quoted event_type value and
            // has no reason key. LIKE matches that substring anywhere in the JSON text and ignores
            // ASCII case. updatedAt is set to the current UTC time, with milliseconds and a
            // trailing Z.
            database.execSQL("UPDATE pos_order_sync_outbox "
                            + "SET state = 'PENDING', attemptCount = 0, serverFailureCount = 0, lastError = NULL, "
                            + "payloadJson = NULL, updatedAt = strftime('%Y-%m-%dT%H:%M:%fZ', 'now') "
                            + "WHERE state = 'NEEDS_SUPPORT' AND lastError = ? "
                            + "AND payloadJson LIKE '%\"event_type\":\"REFUND_CREATED\"%' "
                            + "AND payloadJson NOT LIKE '%\"reason\":%'",
                    new Object[]{errorText});
            // An order qualifies only when its outbox row now looks freshly reset (PENDING, with
            // NULL lastError and NULL payload) and the order still shows NEEDS_SUPPORT with the
            // same error text.
            database.execSQL("UPDATE pos_order SET syncStatus = 'LOCAL_ONLY', syncAttemptCount = 0, syncErrorMessage = NULL "
                            + "WHERE orderId IN (SELECT orderId FROM pos_order_sync_outbox WHERE state = 'PENDING' AND lastError IS NULL AND payloadJson IS NULL) "
                            + "AND syncStatus = 'NEEDS_SUPPORT' AND syncErrorMessage = ?",
                    new Object[]{errorText});
        }
    };

    /**
     * v41 → v42：把因 final_total 校验失败卡在 NEEDS_SUPPORT 的 outbox 行重置为 PENDING
     * （清空旧负载，下次同步重建），并把对应订单同步态改回 LOCAL_ONLY。
     */
    static final Migration MIGRATION_41_42 = new Migration(41, 42) {
        // Follows the same reset pattern as MIGRATION_42_43, but matches outbox rows on the error
        // text alone, with no payload filter.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            String errorText = "LOCAL_CONTRACT_VALIDATION: Inconsistent final_total";
            // Clears the stored payload together with the counters and the error, and stamps
            // updatedAt.
            database.execSQL("UPDATE pos_order_sync_outbox "
                            + "SET state = 'PENDING', attemptCount = 0, serverFailureCount = 0, lastError = NULL, "
                            + "payloadJson = NULL, updatedAt = strftime('%Y-%m-%dT%H:%M:%fZ', 'now') "
                            + "WHERE state = 'NEEDS_SUPPORT' AND lastError = ?",
                    new Object[]{errorText});
            // Orders are matched by their own syncErrorMessage rather than through the outbox, so
            // this statement does not depend on the one above. It also resets syncAttemptCount.
            database.execSQL("UPDATE pos_order SET syncStatus = 'LOCAL_ONLY', syncAttemptCount = 0, syncErrorMessage = NULL "
                            + "WHERE syncStatus = 'NEEDS_SUPPORT' AND syncErrorMessage = ?",
                    new Object[]{errorText});
        }
    };

    /**
     * v40 → v41：把因“退款缺少已验证的全额退款付款关联”卡在 NEEDS_SUPPORT 的 outbox 行重置为
     * PENDING 并清空负载，下次同步重建；待重推订单的同步态改回 LOCAL_ONLY。
     */
    static final Migration MIGRATION_40_41 = new Migration(40, 41) {
        // Resets rows stuck with the refund payment-link error. Unlike MIGRATION_41_42 and
        // MIGRATION_42_43, it leaves updatedAt unchanged.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            String errorText = "LOCAL_CONTRACT_VALIDATION: Refund needs a verified full-refund payment link";
            database.execSQL("UPDATE pos_order_sync_outbox "
                            + "SET state = 'PENDING', payloadJson = NULL, lastError = NULL, "
                            + "attemptCount = 0, serverFailureCount = 0 "
                            + "WHERE state = 'NEEDS_SUPPORT' AND lastError = ?",
                    new Object[]{errorText});
            // Selects every order whose outbox row is PENDING after the first statement and whose
            // syncStatus is NEEDS_SUPPORT. It does not compare error text, and it leaves
            // syncAttemptCount as it is.
            database.execSQL("UPDATE pos_order SET syncStatus = 'LOCAL_ONLY', syncErrorMessage = NULL "
                            + "WHERE orderId IN (SELECT orderId FROM pos_order_sync_outbox WHERE state = 'PENDING') "
                            + "AND syncStatus = 'NEEDS_SUPPORT'");
        }
    };

    /**
     * v39 → v40：pos_order_payment 增加附加费快照并回填历史行；把因 INVALID_ORDER_PAYLOAD（41002）
     * 卡在 NEEDS_SUPPORT、且附加费快照已补齐的 outbox 行重置为 PENDING。
     */
    static final Migration MIGRATION_39_40 = new Migration(39, 40) {
        // Adds three surcharge snapshot columns to payments, backfills them for rows with a
        // non-zero surcharge, then unfreezes outbox rows and orders. The backfill must come before
        // the outbox reset because the reset reads the backfilled rate. The rate is the method's
        // surchargeRate divided by 100, with the method found through CAST(pm.id AS TEXT) because
        // paymentMethodId is TEXT. For example, a rate of 3 is stored as 0.03 in the TEXT column,
        // and a payment whose method is not found gets a NULL rate.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // 付款行存附加费快照
            database.execSQL("ALTER TABLE `pos_order_payment` ADD COLUMN `surchargeNameSnapshot` TEXT");
            database.execSQL("ALTER TABLE `pos_order_payment` ADD COLUMN `surchargeRateSnapshot` TEXT");
            // All three new columns are nullable TEXT, so payments without a surcharge keep NULL
            // in them after the backfill.
            database.execSQL("ALTER TABLE `pos_order_payment` ADD COLUMN `surchargeBaseAmountSnapshot` TEXT");
            // 回填有附加费的历史行：名称固定，费率取付款方式表，基数取 appliedAmount
            database.execSQL("UPDATE `pos_order_payment` SET "
                            + "`surchargeNameSnapshot` = 'Card Surcharge', "
                            + "`surchargeBaseAmountSnapshot` = `appliedAmount`, "
                            + "`surchargeRateSnapshot` = (SELECT CAST(pm.`surchargeRate` AS REAL) / 100.0 "
                            + "FROM `sync_payment_method` pm WHERE CAST(pm.`id` AS TEXT) = `pos_order_payment`.`paymentMethodId`) "
                            + "WHERE CAST(COALESCE(`surchargeAmount`, '0') AS REAL) <> 0");
            // 解冻：被 NEEDS_SUPPORT 卡住的 outbox 重置为 PENDING
            String errorText = "Enterprise order upload: INVALID_ORDER_PAYLOAD (code 41002)";
            // 清空 payloadJson，下次同步重建负载
            database.execSQL("UPDATE `pos_order_sync_outbox` "
                            + "SET `state` = 'PENDING', `payloadJson` = NULL, `lastError` = NULL, "
                            + "`attemptCount` = 0, `serverFailureCount` = 0 "
                            + "WHERE `state` = 'NEEDS_SUPPORT' AND `lastError` = ? "
                            + "AND EXISTS (SELECT 1 FROM `pos_order_payment` p "
                            + "WHERE p.`orderId` = `pos_order_sync_outbox`.`orderId` "
                            + "AND CAST(COALESCE(p.`surchargeAmount`, '0') AS REAL) <> 0 "
                            + "AND p.`surchargeRateSnapshot` IS NOT NULL)",
                    new Object[]{errorText});
            // Orders are chosen through PENDING outbox rows. An outbox row that stays
            // NEEDS_SUPPORT because none of its payments received a rate therefore leaves its
            // order in NEEDS_SUPPORT as well.
            database.execSQL("UPDATE `pos_order` SET `syncStatus` = 'LOCAL_ONLY', `syncErrorMessage` = NULL "
                            + "WHERE `orderId` IN (SELECT `orderId` FROM `pos_order_sync_outbox` WHERE `state` = 'PENDING') "
                            + "AND `syncStatus` = 'NEEDS_SUPPORT'");
        }
    };

    /**
     * v38 → v39：重建 `sync_menu_category_product`，categoryId 外键指向 `sync_menu_category` 并级联删除，
     * 并重建 categoryId/productId 索引。
     */
    static final Migration MIGRATION_38_39 = new Migration(38, 39) {
        // Rebuilds the table because SQLite cannot add a foreign key with ALTER TABLE. The steps
        // are: create it under a temporary name, copy the rows, drop the old table, rename, then
        // recreate the indexes.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // 新建表并拷贝数据，再替换旧表
            database.execSQL("CREATE TABLE IF NOT EXISTS `sync_menu_category_product_new` ("
                    + "`id` INTEGER NOT NULL, "
                    + "`categoryId` INTEGER NOT NULL, "
                    + "`productId` INTEGER, "
                    + "`displayName1` TEXT, "
                    + "`displayName2` TEXT, "
                    + "`productButtonColor` TEXT, "
                    + "`productFontSize` INTEGER, "
                    + "`productFontColor` TEXT, "
                    + "`sort` INTEGER, "
                    + "PRIMARY KEY(`id`), "
                    + "FOREIGN KEY(`categoryId`) REFERENCES `sync_menu_category`(`id`) "
                    + "ON UPDATE NO ACTION ON DELETE CASCADE )");
            // Copies every column by name, so ids and values are kept. An old row with a NULL
            // categoryId would violate the new NOT NULL column and abort the step.
            database.execSQL("INSERT INTO `sync_menu_category_product_new` ("
                    + "`id`, `categoryId`, `productId`, `displayName1`, `displayName2`, "
                    + "`productButtonColor`, `productFontSize`, `productFontColor`, `sort`"
                    + ") SELECT "
                    + "`id`, `categoryId`, `productId`, `displayName1`, `displayName2`, "
                    + "`productButtonColor`, `productFontSize`, `productFontColor`, `sort` "
                    + "FROM `sync_menu_category_product`");
            // Dropping the old table also drops its indexes, which is why both are created again
            // after the rename.
            database.execSQL("DROP TABLE `sync_menu_category_product`");
            database.execSQL("ALTER TABLE `sync_menu_category_product_new` "
                    + "RENAME TO `sync_menu_category_product`");
            // 重建索引
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_menu_category_product_categoryId` "
                    + "ON `sync_menu_category_product` (`categoryId`)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_menu_category_product_productId` "
                    + "ON `sync_menu_category_product` (`productId`)");
        }
    };

    // Returns the process-wide database and creates it on the first call. The unlocked null check
    // skips locking once INSTANCE is set, and the second check inside the lock stops two threads
    // that both saw null from building two instances. After the first call, the context argument
    // is not used.
    public static BoxAppDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (BoxAppDatabase.class) {
                if (INSTANCE == null) {
                    // Uses the application context so the singleton does not keep an Activity or
                    // other short-lived context alive. The file name fixes which database file is
                    // opened; a different name would open a different, empty file. build() does
                    // not open the file, so migrations run on first access, such as the first DAO
                    // query. No destructive fallback is set, so a stored version that no chain of
                    // steps leads to VERSION makes that first open fail instead of wiping data.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                                    BoxAppDatabase.class, "boxApp-database")
                            .addMigrations(preservingMigrations())
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    // Returns a new array on each call. Every Migration must be listed here to take part in
    // upgrades, and the order of the list does not decide the order in which Room applies the
    // steps.
    static Migration[] preservingMigrations() {
        return new Migration[]{
                MIGRATION_2_3, MIGRATION_3_5, MIGRATION_5_6, MIGRATION_7_8, MIGRATION_8_9,
                MIGRATION_9_10, MIGRATION_10_11, MIGRATION_11_12, MIGRATION_12_13, MIGRATION_13_14,
                MIGRATION_14_15, MIGRATION_15_16, MIGRATION_16_17, MIGRATION_17_18,
                MIGRATION_18_19, MIGRATION_19_20, MIGRATION_20_21, MIGRATION_21_22,
                MIGRATION_22_23, MIGRATION_23_24, MIGRATION_24_25, MIGRATION_25_26,
                MIGRATION_26_27, MIGRATION_27_28, MIGRATION_28_29, MIGRATION_29_30,
                MIGRATION_30_31, MIGRATION_31_32, MIGRATION_32_33, MIGRATION_33_34,
                MIGRATION_34_35, MIGRATION_35_36, MIGRATION_36_37, MIGRATION_37_38, MIGRATION_38_39,
                MIGRATION_39_40, MIGRATION_40_41, MIGRATION_41_42, MIGRATION_42_43, MIGRATION_43_44, MIGRATION_44_45, MIGRATION_45_46
        };
    }
}
