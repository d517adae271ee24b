/*
 * Stores and reads the synced catalogue, settings, device, tax and version tables through Room's
 * RoomDatabase, with one public method per table operation. Every write runs its statement between
 * beginTransaction, setTransactionSuccessful and endTransaction, so a list either commits whole or
 * rolls back whole. Every read goes through queryList, queryFirst or count, which run a
 * RoomSQLiteQuery, turn each cursor row into an entity with a static read method, and close the
 * cursor and release the query in a finally block. Bind methods fill placeholders by position,
 * read methods look columns up by name, and the bindText, bindNumber, readText, readLong and
 * readInt helpers carry SQL NULL to and from Java null. Each public method that touches the
 * database first calls assertNotSuspendingTransaction, so all of them are blocking calls.
 */
package com.mirafen.pos.sync.persistence.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mirafen.pos.BoxApp.converters.BigDecimalConverter;
import com.mirafen.pos.sync.persistence.entity.CategoryEntities;
import com.mirafen.pos.sync.persistence.entity.DataVersionEntity;
import com.mirafen.pos.sync.persistence.entity.DeviceEntities;
import com.mirafen.pos.sync.persistence.entity.MenuEntities;
import com.mirafen.pos.sync.persistence.entity.ModifierEntities;
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities;
import com.mirafen.pos.sync.persistence.entity.ProductEntities;
import com.mirafen.pos.sync.persistence.entity.StoreProfileEntity;
import com.mirafen.pos.sync.persistence.entity.TableEntity;
import com.mirafen.pos.sync.persistence.entity.TaxEntities;
import com.mirafen.pos.sync.persistence.entity.UserEntities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * The DAO implementation over RoomDatabase for the synced data tables. Parent rows are written
 * with INSERT OR ABORT, because INSERT OR REPLACE would delete a stored parent and cascade away
 * its children; leaf rows use INSERT OR REPLACE. Devices are upserted in place. Each entity has one
 * bind method and one cursor mapper, both in table column order.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncDataDao_Impl implements SyncDataDao {
  // The database that every adapter and shared statement below is created against; each method
  // opens its transactions and queries on it.
  private final RoomDatabase __db;

  // INSERT OR ABORT adapter for sync_product, bound by bindProduct. A product id that is already
  // stored makes the whole insertProducts batch fail.
  private final EntityInsertionAdapter<ProductEntities.ProductEntity> __insertionAdapterOfProduct;

  // INSERT OR REPLACE adapter for sync_product_variant. A variant that conflicts with a stored row
  // overwrites it instead of raising an error.
  private final EntityInsertionAdapter<ProductEntities.ProductVariantEntity> __insertionAdapterOfProductVariant;

  // INSERT OR REPLACE adapter for the three-column link rows between products and modifier groups.
  private final EntityInsertionAdapter<ProductEntities.ProductModifierGroupEntity> __insertionAdapterOfProductModifierGroup;

  // INSERT OR ABORT adapter for sync_category. bindCategory turns the nullable Boolean disabled
  // flag into 1, 0 or NULL.
  private final EntityInsertionAdapter<CategoryEntities.CategoryEntity> __insertionAdapterOfCategory;

  // INSERT OR REPLACE adapter for the three-column link rows between categories and modifier
  // groups.
  private final EntityInsertionAdapter<CategoryEntities.CategoryModifierGroupEntity> __insertionAdapterOfCategoryModifierGroup;

  // INSERT OR ABORT adapter for sync_menu, 32 columns filled by bindMenu.
  private final EntityInsertionAdapter<MenuEntities.MenuEntity> __insertionAdapterOfMenu;

  // INSERT OR ABORT adapter for sync_menu_category. Unlike the other child tables, a repeated row
  // here fails instead of replacing the stored one.
  private final EntityInsertionAdapter<MenuEntities.MenuCategoryEntity> __insertionAdapterOfMenuCategory;

  // INSERT OR REPLACE adapter for the product buttons placed inside a menu category.
  private final EntityInsertionAdapter<MenuEntities.MenuCategoryProductEntity> __insertionAdapterOfMenuCategoryProduct;

  // INSERT OR ABORT adapter for sync_modifier_group.
  private final EntityInsertionAdapter<ModifierEntities.ModifierGroupEntity> __insertionAdapterOfModifierGroup;

  // INSERT OR REPLACE adapter for sync_modifier_item rows, which point to their group through
  // groupId.
  private final EntityInsertionAdapter<ModifierEntities.ModifierItemEntity> __insertionAdapterOfModifierItem;

  // INSERT OR REPLACE adapter for sync_table, so a re-sent table row overwrites the stored one.
  private final EntityInsertionAdapter<TableEntity> __insertionAdapterOfTable;

  // INSERT OR ABORT adapter for sync_user.
  private final EntityInsertionAdapter<UserEntities.UserEntity> __insertionAdapterOfUser;

  // INSERT OR REPLACE adapter for the two-column (userId, permission) rows.
  private final EntityInsertionAdapter<UserEntities.UserPermissionEntity> __insertionAdapterOfUserPermission;

  // INSERT OR ABORT adapter for the 182-column settings record. Changes to a stored record go
  // through __updateAdapterOfPosSettings, not through this adapter.
  private final EntityInsertionAdapter<PosSettingsEntities.PosSettingsEntity> __insertionAdapterOfPosSettings;

  // INSERT OR REPLACE adapter for sync_payment_method.
  private final EntityInsertionAdapter<PosSettingsEntities.PaymentMethodEntity> __insertionAdapterOfPaymentMethod;

  // INSERT OR REPLACE adapter for sync_discount_template.
  private final EntityInsertionAdapter<PosSettingsEntities.DiscountTemplateEntity> __insertionAdapterOfDiscountTemplate;

  // INSERT OR REPLACE adapter for sync_logical_printer.
  private final EntityInsertionAdapter<PosSettingsEntities.LogicalPrinterEntity> __insertionAdapterOfLogicalPrinter;

  // INSERT OR REPLACE adapter for sync_store_profile. saveStoreProfile relies on it to overwrite a
  // profile that has the same key.
  private final EntityInsertionAdapter<StoreProfileEntity> __insertionAdapterOfStoreProfile;

  // INSERT OR ABORT adapter for sync_tax_class, whose only column is taxClassCode.
  private final EntityInsertionAdapter<TaxEntities.TaxClassEntity> __insertionAdapterOfTaxClass;

  // INSERT OR REPLACE adapter for sync_tax_item. Its first column is the text taxItemKey, and each
  // row points to its class by taxClassCode.
  private final EntityInsertionAdapter<TaxEntities.TaxItemEntity> __insertionAdapterOfTaxItem;

  // INSERT OR REPLACE adapter for sync_data_version rows, which getDataVersions reads back ordered
  // by dataModule.
  private final EntityInsertionAdapter<DataVersionEntity> __insertionAdapterOfDataVersion;

  // UPDATE adapter for the settings record, matched on id. handle() returns the number of rows it
  // changed.
  private final EntityDeletionOrUpdateAdapter<PosSettingsEntities.PosSettingsEntity> __updateAdapterOfPosSettings;

  // Upsert adapter for registered_device. It pairs a plain INSERT with an UPDATE matched on
  // deviceId.
  private final EntityUpsertionAdapter<DeviceEntities.RegisteredDeviceEntity> __upsertionAdapterOfDevice;

  // Shared DELETE statements, one per table cleared in bulk. Each is compiled once, reused by
  // execute(), and takes no arguments.
  private final SharedSQLiteStatement __preparedStmtOfDeleteProducts;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCategories;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMenus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteModifierGroups;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTables;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUsers;

  private final SharedSQLiteStatement __preparedStmtOfDeletePosSettings;

  // Clears all registered devices. deleteDevicesNotIn is the variant that keeps a given set of
  // ids.
  private final SharedSQLiteStatement __preparedStmtOfDeleteDevices;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTaxClasses;

  // Clears the version rows, separately from the data tables they sit beside.
  private final SharedSQLiteStatement __preparedStmtOfDeleteDataVersions;

  // Builds every adapter and shared statement from SQL text and a bind method. Room compiles each
  // statement on its first acquire, so the constructor does not touch the database.
  public SyncDataDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The column list has 45 names and 45 placeholders. bindProduct must fill indexes 1 to 45 in
    // exactly this order, because statement binding is by position and not by name.
    this.__insertionAdapterOfProduct = insertion(__db, "INSERT OR ABORT INTO `sync_product` (`id`,`sort`,`categoryId`,`name1`,`name2`,`shortName`,`btnColor`,`description1`,`description2`,`remarks`,`printer`,`printerId`,`createBy`,`createTime`,`updateBy`,`updateTime`,`image`,`status`,`isCombo`,`comboType`,`isDiscountable`,`plu`,`isOpenPrice`,`autoPopupModifierPage`,`hideReceipt`,`nonRevenue`,`isPayout`,`priceConfirm`,`isScaleItem`,`weightUnit`,`storeId`,`taxRateId`,`taxClassCode`,`variantsJson`,`categoryFullPathJson`,`priceA`,`priceB`,`priceC`,`priceD`,`priceE`,`modifierIdsJson`,`categoryModifierIdsJson`,`combosJson`,`localCreateTime`,`localUpdateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", SyncDataDao_Impl::bindProduct);
    // Variant prices priceA to priceI, cost and currentPrice are text columns. bindProductVariant
    // fills them from BigDecimal through BigDecimalConverter.
    this.__insertionAdapterOfProductVariant = insertion(__db, "INSERT OR REPLACE INTO `sync_product_variant` (`id`,`productId`,`name1`,`name2`,`priceA`,`priceB`,`priceC`,`priceD`,`priceE`,`priceF`,`priceG`,`priceH`,`priceI`,`cost`,`isDefault`,`status`,`sort`,`isCombo`,`point`,`currentPrice`,`replacedJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", SyncDataDao_Impl::bindProductVariant);
    // Only id, productId and modifierGroupId go in. Replacing on conflict lets the same link be
    // sent twice without error.
    this.__insertionAdapterOfProductModifierGroup = insertion(__db, "INSERT OR REPLACE INTO `sync_product_modifier_group` (`id`,`productId`,`modifierGroupId`) VALUES (?,?,?)", SyncDataDao_Impl::bindProductModifierGroup);
    // 29 columns. Column 26, disabled, holds the Boolean as an integer, so a change to its type
    // must change both bindCategory and readCategory.
    this.__insertionAdapterOfCategory = insertion(__db, "INSERT OR ABORT INTO `sync_category` (`id`,`name1`,`code`,`name2`,`btnColor`,`remarks`,`shortName`,`typeId`,`status`,`discountable`,`printerId`,`createBy`,`createTime`,`updateBy`,`updateTime`,`image`,`sort`,`parentId`,`storeId`,`level`,`taxRateId`,`taxClassCode`,`modifierIdsJson`,`modifiersJson`,`productsJson`,`disabled`,`fullName`,`localCreateTime`,`localUpdateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", SyncDataDao_Impl::bindCategory);
    // Same three-column link layout as the product link table, with categoryId in place of
    // productId.
    this.__insertionAdapterOfCategoryModifierGroup = insertion(__db, "INSERT OR REPLACE INTO `sync_category_modifier_group` (`id`,`categoryId`,`modifierGroupId`) VALUES (?,?,?)", SyncDataDao_Impl::bindCategoryModifierGroup);
    // 32 columns, matching bindMenu indexes 1 to 32. Dates such as startDate and endDate are
    // stored as text.
    this.__insertionAdapterOfMenu = insertion(__db, "INSERT OR ABORT INTO `sync_menu` (`id`,`name1`,`name2`,`btnColor`,`remarks`,`createBy`,`createTime`,`updateBy`,`updateTime`,`image`,`sort`,`priceGroupId`,`ownerStoreId`,`status`,`startDate`,`endDate`,`productRows`,`productColumns`,`productButtonHeight`,`categoryRows`,`categoryColumns`,`categoryButtonHeight`,`menuCategoryColor`,`menuProductColor`,`menuFontColor`,`menuFontSize`,`storesJson`,`menuCategoriesJson`,`deletedCategoryIdsJson`,`fullName`,`localCreateTime`,`localUpdateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", SyncDataDao_Impl::bindMenu);
    // 17 columns, with productIdsJson, childrenJson and productsJson kept as raw JSON text next to
    // the flat fields.
    this.__insertionAdapterOfMenuCategory = insertion(__db, "INSERT OR ABORT INTO `sync_menu_category` (`id`,`originId`,`menuId`,`name1`,`name2`,`btnColor`,`remarks`,`image`,`sort`,`parentId`,`level`,`categoryButtonColor`,`categoryFontSize`,`categoryFontColor`,`productIdsJson`,`childrenJson`,`productsJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", SyncDataDao_Impl::bindMenuCategory);
    // Nine columns that position one product inside one menu category.
    this.__insertionAdapterOfMenuCategoryProduct = insertion(__db, "INSERT OR REPLACE INTO `sync_menu_category_product` (`id`,`categoryId`,`productId`,`displayName1`,`displayName2`,`productButtonColor`,`productFontSize`,`productFontColor`,`sort`) VALUES (?,?,?,?,?,?,?,?,?)", SyncDataDao_Impl::bindMenuCategoryProduct);
    // 17 columns. Group items also appear here as itemsJson text besides the separate
    // sync_modifier_item rows.
    this.__insertionAdapterOfModifierGroup = insertion(__db, "INSERT OR ABORT INTO `sync_modifier_group` (`id`,`type`,`name1`,`name2`,`maxQuantity`,`minQuantity`,`status`,`isEmenu`,`isOnline`,`isAll`,`createBy`,`createTime`,`updateBy`,`updateTime`,`sort`,`storeId`,`itemsJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", SyncDataDao_Impl::bindModifierGroup);
    // 11 columns. price is text converted from BigDecimal, and priceGroupId is text, not a number.
    this.__insertionAdapterOfModifierItem = insertion(__db, "INSERT OR REPLACE INTO `sync_modifier_item` (`id`,`groupId`,`name1`,`name2`,`price`,`productId`,`status`,`sort`,`isFixedPrice`,`isDefault`,`priceGroupId`) VALUES (?,?,?,?,?,?,?,?,?,?,?)", SyncDataDao_Impl::bindModifierItem);
    // 23 columns. Floor-plan geometry x, y, w and h and rotation are bound as integers, and
    // discountRate is bound as text.
    this.__insertionAdapterOfTable = insertion(__db, "INSERT OR REPLACE INTO `sync_table` (`id`,`floorId`,`name`,`shape`,`type`,`x`,`y`,`w`,`h`,`color`,`border`,`fontSize`,`fontColor`,`isBold`,`storeId`,`capacity`,`section`,`isDiscount`,`discountRate`,`isServiceCharge`,`rotation`,`status`,`menuId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", SyncDataDao_Impl::bindTable);
    // 7 columns. The user row carries its permissions as permissionDetailsJson text as well as in
    // the separate permission rows.
    this.__insertionAdapterOfUser = insertion(__db, "INSERT OR ABORT INTO `sync_user` (`id`,`loginName`,`pinCode`,`firstName`,`lastName`,`storeId`,`permissionDetailsJson`) VALUES (?,?,?,?,?,?,?)", SyncDataDao_Impl::bindUser);
    // Only userId and permission. A pair that conflicts with a stored one is replaced, so
    // resending a permission does not fail.
    this.__insertionAdapterOfUserPermission = insertion(__db, "INSERT OR REPLACE INTO `sync_user_permission` (`userId`,`permission`) VALUES (?,?)", SyncDataDao_Impl::bindUserPermission);
    // 182 columns. The UPDATE below reuses bindPosSettings, so this INSERT and that UPDATE must
    // keep the same column order, or values land in the wrong columns.
    this.__insertionAdapterOfPosSettings = insertion(__db, "INSERT OR ABORT INTO `sync_pos_settings` (`id`,`storeId`,`accountingDayCutTime`,`enableSoldOutControl`,`enableProductSerialNumber`,`autoEnableBarcodeScan`,`autoSelectModifier`,`autoDecimalInput`,`useQuantityAsWeight`,`manualWeight`,`duplicateWeightWarning`,`mergeProductWeight`,`delayedWeightEntry`,`posMonitoringLog`,`posOperationLogRetentionDays`,`idleAutoLogoutTimeout`,`posUiLanguage`,`posMenuLanguage`,`ticketingDisplayRows`,`ticketingTicketKeepTime`,`ticketingDisplayLanguage`,`ticketingDisplayDirection`,`ticketingTitleFontSize`,`ticketingPickupNumberFontSize`,`ticketingPickupNumberFontWeight`,`ticketingLeftPanelBackgroundColor`,`ticketingRightPanelBackgroundColor`,`ticketingPreparingPickupNumberFontColor`,`ticketingReadyPickupNumberFontColor`,`popupOrderEvent`,`orderEventInterval`,`popupBellEvent`,`showCheckout`,`requireGuestCount`,`adultLabel`,`childLabel`,`showOpenTableTimer`,`tableFlashWarningMinutes`,`seatNumberFunction`,`printReceiptOnHold`,`sendKitchenOnHold`,`delaySendKitchenOnHoldWithTimer`,`priceIncludesTax`,`taxExemptEnable`,`serviceChargeName`,`serviceChargeStatus`,`serviceChargeType`,`serviceChargeRateAmount`,`serviceChargeAfterDiscount`,`serviceChargeAfterTax`,`serviceChargeApplyTax`,`serviceChargeNonRevenue`,`serviceChargeOpenPrice`,`serviceChargeApplyToTableType`,`tipBeforeTax`,`enableSuggestedTips`,`suggestedTipPercent1`,`suggestedTipPercent2`,`suggestedTipPercent3`,`nonCashTipDeductFromNetSales`,`enableItemDiscount`,`enableOrderDiscount`,`enablePriceOverride`,`paymentGatewayProvider`,`paymentConfirmation`,`overPaymentWarningPercent`,`paymentPopupAutoCloseTimeout`,`alwaysOpenCashDrawer`,`enableCashInOut`,`roundCashAmount`,`printTicketNumber`,`ticketNumberRangeStart`,`ticketNumberRangeEnd`,`printTicketNumberForTogo`,`printTicketNumberForDelivery`,`printTicketNumberForOther`,`printTicketNumberAsQrCode`,`printFullInvoiceNumber`,`printCustomerReceiptHeader`,`printMerchantCopy`,`printMerchantCopyOnReprint`,`receiptLanguage`,`receiptFontSize`,`leavePageAfterPrintReceipt`,`receiptCopiesDineIn`,`receiptCopiesTakeout`,`receiptCopiesDelivery`,`printReceiptBarcode`,`receiptConsolidateIdenticalItems`,`receiptMergeIdenticalWeightItems`,`printReturnedItems`,`receiptPrintGuestCount`,`receiptPrintOrderNote`,`receiptPrintItemNote`,`receiptPrintZeroPriceModifier`,`printVipInfo`,`printVipBalance`,`printVipPoints`,`printVipForTakeout`,`printVipForDelivery`,`printChangeSlip`,`changeSlipShowOrderNumber`,`changeSlipShowDateTime`,`changeSlipShowServerName`,`confirmBeforeSendKitchen`,`deleteItemSendKitchen`,`leavePageAfterSendKitchen`,`kitchenPrintOrderNote`,`orderNoteColorInverted`,`orderNoteFontSize`,`kitchenPrintItemNote`,`productDescriptionAsModifier`,`modifierColorInverted`,`comboSubcomboPrintTogether`,`comboHeader`,`kitchenPrintInvoiceNumber`,`bigInvoiceNumber`,`bigInvoiceNumberFontSize`,`kitchenPrintPrinterName`,`kitchenPrintEmployeeName`,`printKitchenSummaryTitle`,`kitchenPrintDateTime`,`kitchenShowTimeOnly`,`bigKitchenDate`,`bigKitchenDateFontSize`,`printVipRemarkOnKitchen`,`deletedItemColorInverted`,`kitchenPrintTableName`,`tableNameFontSize`,`kitchenPrintTableNoFooter`,`kitchenPrintGuestCount`,`kitchenPrintSeatNumber`,`kitchenConsolidateIdenticalItems`,`kitchenMergeIdenticalWeightItems`,`autoPrintSummary`,`printFullSummaryWhenAddingItems`,`summaryPrintOrderNote`,`summaryConsolidatedItemQuantity`,`printSummaryForDineIn`,`printSummaryForPickup`,`printSummaryForDelivery`,`summaryLanguage`,`summaryFontSize`,`summarySpaceAdjust`,`labelPrintLeftOffset`,`labelPrintTopOffset`,`labelVerticalGap`,`labelPrintModifierInSingleLine`,`labelPrintDateTime`,`labelPrintTableName`,`enableLdwOnlineOrdering`,`enableOnlineOrderSound`,`onlineOrderSound`,`onlineOrderSoundRepeatUntilHandled`,`ldwApiEndpoint`,`ldwApiUsername`,`ldwApiPassword`,`uploadProductMenu`,`syncSoldOutItems`,`soldOutSyncInterval`,`allowZeroPriceItemUpload`,`allowOnlineOrderCombine`,`addCustomerPhoneToOrderNote`,`ldwPrintSummary`,`ldwSummaryLanguage`,`ldwPrintSummaryForDineIn`,`ldwPrintSummaryForTakeout`,`ldwKitchenPrintItemNote`,`ldwKitchenPrintOrderNote`,`membershipMode`,`vipPointEarnRate`,`vipPointRedemptionRate`,`vipLevelConfigJson`,`owEndpointUrl`,`owStoreId`,`owApiToken`,`owMerchantId`,`owUploadProductMenu`,`createBy`,`createTime`,`updateBy`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", SyncDataDao_Impl::bindPosSettings);
    // 16 columns. surchargeRate is stored as text converted from BigDecimal.
    this.__insertionAdapterOfPaymentMethod = insertion(__db, "INSERT OR REPLACE INTO `sync_payment_method` (`id`,`storeId`,`name1`,`name2`,`paymentType`,`paymentGateway`,`noChange`,`nonRevenue`,`surchargeRate`,`status`,`sort`,`kioskAvailable`,`createBy`,`createTime`,`updateBy`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", SyncDataDao_Impl::bindPaymentMethod);
    // 12 columns. discountValue is stored as text converted from BigDecimal.
    this.__insertionAdapterOfDiscountTemplate = insertion(__db, "INSERT OR REPLACE INTO `sync_discount_template` (`id`,`storeId`,`name`,`discountType`,`discountValue`,`discountScope`,`status`,`sort`,`createBy`,`createTime`,`updateBy`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", SyncDataDao_Impl::bindDiscountTemplate);
    // 16 columns of per-printer print options.
    this.__insertionAdapterOfLogicalPrinter = insertion(__db, "INSERT OR REPLACE INTO `sync_logical_printer` (`id`,`storeId`,`printerName`,`remark`,`status`,`sort`,`printMode`,`productPrintLanguage`,`modifierPrintLanguage`,`itemNameFontSize`,`modifierFontSize`,`printShortName`,`createBy`,`createTime`,`updateBy`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", SyncDataDao_Impl::bindLogicalPrinter);
    // Two columns. The whole profile is kept as one text payload.
    this.__insertionAdapterOfStoreProfile = insertion(__db, "INSERT OR REPLACE INTO `sync_store_profile` (`id`,`payload`) VALUES (?,?)", SyncDataDao_Impl::bindStoreProfile);
    // Tax classes carry nothing but their code. OR ABORT makes a repeated code within one batch
    // fail the batch.
    this.__insertionAdapterOfTaxClass = insertion(__db, "INSERT OR ABORT INTO `sync_tax_class` (`taxClassCode`) VALUES (?)", SyncDataDao_Impl::bindTaxClass);
    // Nine columns. rate is stored as text, and startDate and endDate are text.
    this.__insertionAdapterOfTaxItem = insertion(__db, "INSERT OR REPLACE INTO `sync_tax_item` (`taxItemKey`,`taxClassCode`,`code`,`type`,`name`,`startDate`,`endDate`,`rate`,`rateType`) VALUES (?,?,?,?,?,?,?,?,?)", SyncDataDao_Impl::bindTaxItem);
    // Seven columns. version is bound as a number, and updateTime and localUpdateTime as text.
    this.__insertionAdapterOfDataVersion = insertion(__db, "INSERT OR REPLACE INTO `sync_data_version` (`dataModule`,`serverId`,`storeId`,`url`,`version`,`updateTime`,`localUpdateTime`) VALUES (?,?,?,?,?,?,?)", SyncDataDao_Impl::bindDataVersion);
    // The settings update binds all 182 columns again, id included, and finds its row through the
    // trailing WHERE id = ?.
    this.__updateAdapterOfPosSettings = new EntityDeletionOrUpdateAdapter<PosSettingsEntities.PosSettingsEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // SET names the same 182 columns in the same order as the INSERT. Placeholders 1 to 182
        // therefore line up with bindPosSettings, and placeholder 183 is the WHERE key.
        return "UPDATE `sync_pos_settings` SET `id` = ?,`storeId` = ?,`accountingDayCutTime` = ?,`enableSoldOutControl` = ?,`enableProductSerialNumber` = ?,`autoEnableBarcodeScan` = ?,`autoSelectModifier` = ?,`autoDecimalInput` = ?,`useQuantityAsWeight` = ?,`manualWeight` = ?,`duplicateWeightWarning` = ?,`mergeProductWeight` = ?,`delayedWeightEntry` = ?,`posMonitoringLog` = ?,`posOperationLogRetentionDays` = ?,`idleAutoLogoutTimeout` = ?,`posUiLanguage` = ?,`posMenuLanguage` = ?,`ticketingDisplayRows` = ?,`ticketingTicketKeepTime` = ?,`ticketingDisplayLanguage` = ?,`ticketingDisplayDirection` = ?,`ticketingTitleFontSize` = ?,`ticketingPickupNumberFontSize` = ?,`ticketingPickupNumberFontWeight` = ?,`ticketingLeftPanelBackgroundColor` = ?,`ticketingRightPanelBackgroundColor` = ?,`ticketingPreparingPickupNumberFontColor` = ?,`ticketingReadyPickupNumberFontColor` = ?,`popupOrderEvent` = ?,`orderEventInterval` = ?,`popupBellEvent` = ?,`showCheckout` = ?,`requireGuestCount` = ?,`adultLabel` = ?,`childLabel` = ?,`showOpenTableTimer` = ?,`tableFlashWarningMinutes` = ?,`seatNumberFunction` = ?,`printReceiptOnHold` = ?,`sendKitchenOnHold` = ?,`delaySendKitchenOnHoldWithTimer` = ?,`priceIncludesTax` = ?,`taxExemptEnable` = ?,`serviceChargeName` = ?,`serviceChargeStatus` = ?,`serviceChargeType` = ?,`serviceChargeRateAmount` = ?,`serviceChargeAfterDiscount` = ?,`serviceChargeAfterTax` = ?,`serviceChargeApplyTax` = ?,`serviceChargeNonRevenue` = ?,`serviceChargeOpenPrice` = ?,`serviceChargeApplyToTableType` = ?,`tipBeforeTax` = ?,`enableSuggestedTips` = ?,`suggestedTipPercent1` = ?,`suggestedTipPercent2` = ?,`suggestedTipPercent3` = ?,`nonCashTipDeductFromNetSales` = ?,`enableItemDiscount` = ?,`enableOrderDiscount` = ?,`enablePriceOverride` = ?,`paymentGatewayProvider` = ?,`paymentConfirmation` = ?,`overPaymentWarningPercent` = ?,`paymentPopupAutoCloseTimeout` = ?,`alwaysOpenCashDrawer` = ?,`enableCashInOut` = ?,`roundCashAmount` = ?,`printTicketNumber` = ?,`ticketNumberRangeStart` = ?,`ticketNumberRangeEnd` = ?,`printTicketNumberForTogo` = ?,`printTicketNumberForDelivery` = ?,`printTicketNumberForOther` = ?,`printTicketNumberAsQrCode` = ?,`printFullInvoiceNumber` = ?,`printCustomerReceiptHeader` = ?,`printMerchantCopy` = ?,`printMerchantCopyOnReprint` = ?,`receiptLanguage` = ?,`receiptFontSize` = ?,`leavePageAfterPrintReceipt` = ?,`receiptCopiesDineIn` = ?,`receiptCopiesTakeout` = ?,`receiptCopiesDelivery` = ?,`printReceiptBarcode` = ?,`receiptConsolidateIdenticalItems` = ?,`receiptMergeIdenticalWeightItems` = ?,`printReturnedItems` = ?,`receiptPrintGuestCount` = ?,`receiptPrintOrderNote` = ?,`receiptPrintItemNote` = ?,`receiptPrintZeroPriceModifier` = ?,`printVipInfo` = ?,`printVipBalance` = ?,`printVipPoints` = ?,`printVipForTakeout` = ?,`printVipForDelivery` = ?,`printChangeSlip` = ?,`changeSlipShowOrderNumber` = ?,`changeSlipShowDateTime` = ?,`changeSlipShowServerName` = ?,`confirmBeforeSendKitchen` = ?,`deleteItemSendKitchen` = ?,`leavePageAfterSendKitchen` = ?,`kitchenPrintOrderNote` = ?,`orderNoteColorInverted` = ?,`orderNoteFontSize` = ?,`kitchenPrintItemNote` = ?,`productDescriptionAsModifier` = ?,`modifierColorInverted` = ?,`comboSubcomboPrintTogether` = ?,`comboHeader` = ?,`kitchenPrintInvoiceNumber` = ?,`bigInvoiceNumber` = ?,`bigInvoiceNumberFontSize` = ?,`kitchenPrintPrinterName` = ?,`kitchenPrintEmployeeName` = ?,`printKitchenSummaryTitle` = ?,`kitchenPrintDateTime` = ?,`kitchenShowTimeOnly` = ?,`bigKitchenDate` = ?,`bigKitchenDateFontSize` = ?,`printVipRemarkOnKitchen` = ?,`deletedItemColorInverted` = ?,`kitchenPrintTableName` = ?,`tableNameFontSize` = ?,`kitchenPrintTableNoFooter` = ?,`kitchenPrintGuestCount` = ?,`kitchenPrintSeatNumber` = ?,`kitchenConsolidateIdenticalItems` = ?,`kitchenMergeIdenticalWeightItems` = ?,`autoPrintSummary` = ?,`printFullSummaryWhenAddingItems` = ?,`summaryPrintOrderNote` = ?,`summaryConsolidatedItemQuantity` = ?,`printSummaryForDineIn` = ?,`printSummaryForPickup` = ?,`printSummaryForDelivery` = ?,`summaryLanguage` = ?,`summaryFontSize` = ?,`summarySpaceAdjust` = ?,`labelPrintLeftOffset` = ?,`labelPrintTopOffset` = ?,`labelVerticalGap` = ?,`labelPrintModifierInSingleLine` = ?,`labelPrintDateTime` = ?,`labelPrintTableName` = ?,`enableLdwOnlineOrdering` = ?,`enableOnlineOrderSound` = ?,`onlineOrderSound` = ?,`onlineOrderSoundRepeatUntilHandled` = ?,`ldwApiEndpoint` = ?,`ldwApiUsername` = ?,`ldwApiPassword` = ?,`uploadProductMenu` = ?,`syncSoldOutItems` = ?,`soldOutSyncInterval` = ?,`allowZeroPriceItemUpload` = ?,`allowOnlineOrderCombine` = ?,`addCustomerPhoneToOrderNote` = ?,`ldwPrintSummary` = ?,`ldwSummaryLanguage` = ?,`ldwPrintSummaryForDineIn` = ?,`ldwPrintSummaryForTakeout` = ?,`ldwKitchenPrintItemNote` = ?,`ldwKitchenPrintOrderNote` = ?,`membershipMode` = ?,`vipPointEarnRate` = ?,`vipPointRedemptionRate` = ?,`vipLevelConfigJson` = ?,`owEndpointUrl` = ?,`owStoreId` = ?,`owApiToken` = ?,`owMerchantId` = ?,`owUploadProductMenu` = ?,`createBy` = ?,`createTime` = ?,`updateBy` = ?,`updateTime` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PosSettingsEntities.PosSettingsEntity entity) {
        // Fills SET placeholders 1 to 182 in INSERT column order.
        bindPosSettings(statement, entity);
        // 183 is one past the last SET column. Adding a settings column means appending it to both
        // SQL strings and bindPosSettings, and moving this index to 184.
        bindNumber(statement, 183, entity.id);
      }
    };
    // The upsert adapter tries the plain INSERT first and runs the UPDATE only on a unique or
    // primary-key conflict, so a stored device keeps its row and the sync state and module
    // versions that cascade from it.
    this.__upsertionAdapterOfDevice = new EntityUpsertionAdapter<DeviceEntities.RegisteredDeviceEntity>(
        insertion(__db, "INSERT INTO `registered_device` (`deviceId`,`serverId`,`storeId`,`storeLicenseId`,`databaseCode`,`code`,`deviceName`,`deviceType`,`stationNumber`,`deviceDisplayCode`,`boxAppEnabled`,`status`,`isActive`,`registeredAt`,`lastHeartbeatTime`,`startDate`,`endDate`,`graceDays`,`localStartDate`,`localEndDate`,`localBoundTime`,`localBeatTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", SyncDataDao_Impl::bindDevice),
        new EntityDeletionOrUpdateAdapter<DeviceEntities.RegisteredDeviceEntity>(__db) {
          // UPDATE half of the device upsert; the INSERT half is the adapter built just above.
          @Override
          @NonNull
          protected String createQuery() {
            // Sets all 22 device columns, deviceId included, and matches on deviceId as
            // placeholder 23.
            return "UPDATE `registered_device` SET `deviceId` = ?,`serverId` = ?,`storeId` = ?,`storeLicenseId` = ?,`databaseCode` = ?,`code` = ?,`deviceName` = ?,`deviceType` = ?,`stationNumber` = ?,`deviceDisplayCode` = ?,`boxAppEnabled` = ?,`status` = ?,`isActive` = ?,`registeredAt` = ?,`lastHeartbeatTime` = ?,`startDate` = ?,`endDate` = ?,`graceDays` = ?,`localStartDate` = ?,`localEndDate` = ?,`localBoundTime` = ?,`localBeatTime` = ? WHERE `deviceId` = ?";
          }

          @Override
          protected void bind(@NonNull final SupportSQLiteStatement statement,
              @NonNull final DeviceEntities.RegisteredDeviceEntity entity) {
            // Fills the SET placeholders 1 to 22 in the same order as the device INSERT.
            bindDevice(statement, entity);
            // 23 is the WHERE deviceId placeholder, one past the 22 SET columns. It moves if a
            // device column is added.
            bindText(statement, 23, entity.deviceId);
          }
        });
    // Children go with their parent through ON DELETE CASCADE.
    this.__preparedStmtOfDeleteProducts = shared(__db, "DELETE FROM sync_product");
    // Clears every category row. It takes no arguments, so one compiled statement serves every
    // call.
    this.__preparedStmtOfDeleteCategories = shared(__db, "DELETE FROM sync_category");
    this.__preparedStmtOfDeleteMenus = shared(__db, "DELETE FROM sync_menu");
    this.__preparedStmtOfDeleteModifierGroups = shared(__db, "DELETE FROM sync_modifier_group");
    this.__preparedStmtOfDeleteTables = shared(__db, "DELETE FROM sync_table");
    this.__preparedStmtOfDeleteUsers = shared(__db, "DELETE FROM sync_user");
    this.__preparedStmtOfDeletePosSettings = shared(__db, "DELETE FROM sync_pos_settings");
    // Unconditional delete of all devices, unlike the filtered delete built per call in
    // deleteDevicesNotIn.
    this.__preparedStmtOfDeleteDevices = shared(__db, "DELETE FROM registered_device");
    this.__preparedStmtOfDeleteTaxClasses = shared(__db, "DELETE FROM sync_tax_class");
    // Clears the module version rows. It is separate from the data deletes, so clearing data
    // leaves these rows in place unless this is also called.
    this.__preparedStmtOfDeleteDataVersions = shared(__db, "DELETE FROM sync_data_version");
  }

  // Removes every product in one transaction. A full reload must run this before insertProducts,
  // because product inserts abort on an id that is already stored.
  @Override
  public void deleteProducts() {
    // execute acquires the shared DELETE, runs it in a transaction and releases it, even when the
    // delete throws.
    execute(__preparedStmtOfDeleteProducts);
  }

  // All rows go in under one transaction. If the third of five rows hits a stored id, the abort
  // exception propagates and the first two are rolled back as well.
  @Override
  public void insertProducts(final List<ProductEntities.ProductEntity> rows) {
    insertAll(__insertionAdapterOfProduct, rows);
  }

  // A variant that conflicts with a stored row replaces it, so sending the same rows again does
  // not throw.
  @Override
  public void insertProductVariants(final List<ProductEntities.ProductVariantEntity> rows) {
    insertAll(__insertionAdapterOfProductVariant, rows);
  }

  // Link rows replace conflicting ones, so repeated links do not fail the batch.
  @Override
  public void insertProductModifierGroups(final List<ProductEntities.ProductModifierGroupEntity> rows) {
    insertAll(__insertionAdapterOfProductModifierGroup, rows);
  }

  // Products ordered by id and mapped with readProduct. An empty table gives an empty list, not
  // null.
  @Override
  public List<ProductEntities.ProductEntity> getProducts() {
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM sync_product ORDER BY id", 0), SyncDataDao_Impl::readProduct);
  }

  // Variants are grouped by productId. Within one product, rows with a sort come first in
  // ascending order, then rows whose sort is NULL, and ties fall back to id. Example: sorts 2,
  // NULL, 1 come back as 1, 2, NULL.
  @Override
  public List<ProductEntities.ProductVariantEntity> getProductVariants() {
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM sync_product_variant ORDER BY productId, CASE WHEN sort IS NULL THEN 1 ELSE 0 END, sort, id", 0), SyncDataDao_Impl::readProductVariant);
  }

  // Link rows ordered by productId then id, so each product's groups are contiguous.
  @Override
  public List<ProductEntities.ProductModifierGroupEntity> getProductModifierGroups() {
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM sync_product_modifier_group ORDER BY productId, id", 0), SyncDataDao_Impl::readProductModifierGroup);
  }

  // COUNT(*) over the whole table. count returns 0 only if the cursor has no row.
  @Override
  public int productCount() {
    return count("SELECT COUNT(*) FROM sync_product");
  }

  // Returns the product with this id, or null when none exists. LIMIT 1 means queryFirst builds a
  // list of at most one element.
  @Override
  public ProductEntities.ProductEntity getProduct(final long id) {
    // The 1 tells Room the query has one argument slot, which bindLong then fills.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sync_product WHERE id = ? LIMIT 1", 1);
    _statement.bindLong(1, id);
    return queryFirst(_statement, SyncDataDao_Impl::readProduct);
  }

  // Deletes all categories. Needed before insertCategories for ids that are already stored, since
  // category inserts abort on conflict.
  @Override
  public void deleteCategories() {
    execute(__preparedStmtOfDeleteCategories);
  }

  // One transaction for the whole list. A conflicting id rolls back every category inserted
  // earlier in the same call.
  @Override
  public void insertCategories(final List<CategoryEntities.CategoryEntity> rows) {
    insertAll(__insertionAdapterOfCategory, rows);
  }

  // Links replace conflicting rows, so resending them is harmless.
  @Override
  public void insertCategoryModifierGroups(final List<CategoryEntities.CategoryModifierGroupEntity> rows) {
    insertAll(__insertionAdapterOfCategoryModifierGroup, rows);
  }

  // Categories ordered by id. Unlike the menu and modifier reads, no sort key is applied.
  @Override
  public List<CategoryEntities.CategoryEntity> getCategories() {
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM sync_category ORDER BY id", 0), SyncDataDao_Impl::readCategory);
  }

  // Links grouped by categoryId, then by their own id.
  @Override
  public List<CategoryEntities.CategoryModifierGroupEntity> getCategoryModifierGroups() {
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM sync_category_modifier_group ORDER BY categoryId, id", 0), SyncDataDao_Impl::readCategoryModifierGroup);
  }

  // Number of stored categories, 0 for an empty table.
  @Override
  public int categoryCount() {
    return count("SELECT COUNT(*) FROM sync_category");
  }

  // Deletes every menu row in one transaction.
  @Override
  public void deleteMenus() {
    execute(__preparedStmtOfDeleteMenus);
  }

  // Menu inserts abort on a stored id, so menus must be cleared first when the same ids are
  // reloaded.
  @Override
  public void insertMenus(final List<MenuEntities.MenuEntity> rows) {
    insertAll(__insertionAdapterOfMenu, rows);
  }

  // Menu categories also abort on conflict, so a category id repeated within one call fails the
  // call and rolls it back.
  @Override
  public void insertMenuCategories(final List<MenuEntities.MenuCategoryEntity> rows) {
    insertAll(__insertionAdapterOfMenuCategory, rows);
  }

  // Category product buttons replace conflicting rows instead of failing.
  @Override
  public void insertMenuCategoryProducts(final List<MenuEntities.MenuCategoryProductEntity> rows) {
    insertAll(__insertionAdapterOfMenuCategoryProduct, rows);
  }

  // Menus with a sort come first in ascending order, NULL sorts come last, and ties fall back to
  // id. SQLite orders NULL before any number, so the CASE term is what moves unsorted menus to the
  // end.
  @Override
  public List<MenuEntities.MenuEntity> getMenus() {
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM sync_menu ORDER BY CASE WHEN sort IS NULL THEN 1 ELSE 0 END, sort, id", 0), SyncDataDao_Impl::readMenu);
  }

  @Override
  public List<MenuEntities.MenuCategoryEntity> getMenuCategories() {
    // Grouped by menuId, then by sort with NULL last, then by id, so each menu's categories arrive
    // in display order.
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM sync_menu_category ORDER BY menuId, CASE WHEN sort IS NULL THEN 1 ELSE 0 END, sort, id", 0), SyncDataDao_Impl::readMenuCategory);
  }

  @Override
  public List<MenuEntities.MenuCategoryProductEntity> getMenuCategoryProducts() {
    // Grouped by categoryId, then by sort with NULL last, then by id. Example: buttons with sorts
    // NULL, 3, 1 in one category come back as 1, 3, NULL.
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM sync_menu_category_product ORDER BY categoryId, CASE WHEN sort IS NULL THEN 1 ELSE 0 END, sort, id", 0), SyncDataDao_Impl::readMenuCategoryProduct);
  }

  // Number of stored menus.
  @Override
  public int menuCount() {
    return count("SELECT COUNT(*) FROM sync_menu");
  }

  // Deletes all modifier groups in one transaction.
  @Override
  public void deleteModifierGroups() {
    execute(__preparedStmtOfDeleteModifierGroups);
  }

  // Group inserts abort on an id already stored or repeated in the same list.
  @Override
  public void insertModifierGroups(final List<ModifierEntities.ModifierGroupEntity> rows) {
    insertAll(__insertionAdapterOfModifierGroup, rows);
  }

  // Items replace conflicting rows, so one item can be resent without error.
  @Override
  public void insertModifierItems(final List<ModifierEntities.ModifierItemEntity> rows) {
    insertAll(__insertionAdapterOfModifierItem, rows);
  }

  @Override
  public List<ModifierEntities.ModifierGroupEntity> getModifierGroups() {
    // Groups ordered by sort with NULL last, then by id.
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM sync_modifier_group ORDER BY CASE WHEN sort IS NULL THEN 1 ELSE 0 END, sort, id", 0), SyncDataDao_Impl::readModifierGroup);
  }

  @Override
  public List<ModifierEntities.ModifierItemEntity> getModifierItems() {
    // Items grouped by groupId, then by sort with NULL last, then by id.
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM sync_modifier_item ORDER BY groupId, CASE WHEN sort IS NULL THEN 1 ELSE 0 END, sort, id", 0), SyncDataDao_Impl::readModifierItem);
  }

  @Override
  public int modifierGroupCount() {
    // Number of stored modifier groups.
    return count("SELECT COUNT(*) FROM sync_modifier_group");
  }

  // Deletes every table layout row.
  @Override
  public void deleteTables() {
    execute(__preparedStmtOfDeleteTables);
  }

  // Tables replace conflicting rows, so a table can be resent without deleting first.
  @Override
  public void insertTables(final List<TableEntity> rows) {
    insertAll(__insertionAdapterOfTable, rows);
  }

  @Override
  public List<TableEntity> getTables() {
    // Tables ordered by id only. Floor and section grouping is not applied here.
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM sync_table ORDER BY id", 0), SyncDataDao_Impl::readTable);
  }

  @Override
  public int tableCount() {
    // Number of stored tables.
    return count("SELECT COUNT(*) FROM sync_table");
  }

  @Override
  public void deleteUsers() {
    // Clears the user table in one transaction.
    execute(__preparedStmtOfDeleteUsers);
  }

  @Override
  public void insertUsers(final List<UserEntities.UserEntity> rows) {
    // User inserts abort on a stored id, and the whole list rolls back.
    insertAll(__insertionAdapterOfUser, rows);
  }

  @Override
  public void insertUserPermissions(final List<UserEntities.UserPermissionEntity> rows) {
    // A (userId, permission) pair that conflicts with a stored one is replaced rather than
    // rejected.
    insertAll(__insertionAdapterOfUserPermission, rows);
  }

  @Override
  public List<UserEntities.UserEntity> getUsers() {
    // Users ordered by id.
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM sync_user ORDER BY id", 0), SyncDataDao_Impl::readUser);
  }

  @Override
  public List<UserEntities.UserPermissionEntity> getUserPermissions() {
    // All permission rows, grouped by userId and sorted by permission text within each user.
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM sync_user_permission ORDER BY userId, permission", 0), SyncDataDao_Impl::readUserPermission);
  }

  // Permissions for one user, sorted by permission text. A user with no rows gives an empty list.
  @Override
  public List<UserEntities.UserPermissionEntity> getUserPermissions(final long userId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sync_user_permission WHERE userId = ? ORDER BY permission", 1);
    _statement.bindLong(1, userId);
    return queryList(_statement, SyncDataDao_Impl::readUserPermission);
  }

  // The user with this id, or null if there is none.
  @Override
  public UserEntities.UserEntity getUser(final long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sync_user WHERE id = ? LIMIT 1", 1);
    _statement.bindLong(1, id);
    return queryFirst(_statement, SyncDataDao_Impl::readUser);
  }

  @Override
  public int userCount() {
    // Number of stored users.
    return count("SELECT COUNT(*) FROM sync_user");
  }

  // Removes the settings record or records, so insertPosSettings can write a fresh one.
  @Override
  public void deletePosSettings() {
    execute(__preparedStmtOfDeletePosSettings);
  }

  // Inserts a single settings record in its own transaction. A stored record with the same id
  // makes this abort, so changes to an existing record go through updatePosSettings.
  @Override
  public void insertPosSettings(final PosSettingsEntities.PosSettingsEntity row) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPosSettings.insert(row);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns how many rows the update matched: 1 when the record with this id exists, 0 when none
  // does, in which case nothing is written.
  @Override
  public int updatePosSettings(final PosSettingsEntities.PosSettingsEntity row) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle binds all columns plus the id, runs the UPDATE and returns its affected-row count.
      _total += __updateAdapterOfPosSettings.handle(row);
      __db.setTransactionSuccessful();
      // The count is returned from inside try. The finally block still runs endTransaction, and
      // that call is where the marked-successful transaction commits.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertPaymentMethods(final List<PosSettingsEntities.PaymentMethodEntity> rows) {
    // Payment methods replace conflicting rows.
    insertAll(__insertionAdapterOfPaymentMethod, rows);
  }

  @Override
  public void insertDiscountTemplates(final List<PosSettingsEntities.DiscountTemplateEntity> rows) {
    // Discount templates replace conflicting rows.
    insertAll(__insertionAdapterOfDiscountTemplate, rows);
  }

  @Override
  public void insertLogicalPrinters(final List<PosSettingsEntities.LogicalPrinterEntity> rows) {
    // Logical printers replace conflicting rows.
    insertAll(__insertionAdapterOfLogicalPrinter, rows);
  }

  // Returns one settings record, or null when the table is empty.
  @Override
  public PosSettingsEntities.PosSettingsEntity getPosSettings() {
    return queryFirst(RoomSQLiteQuery.acquire("SELECT * FROM sync_pos_settings LIMIT 1", 0), SyncDataDao_Impl::readPosSettings);
  }

  // The payment method with this id, or null.
  @Override
  public PosSettingsEntities.PaymentMethodEntity getPaymentMethod(final long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sync_payment_method WHERE id = ? LIMIT 1", 1);
    _statement.bindLong(1, id);
    return queryFirst(_statement, SyncDataDao_Impl::readPaymentMethod);
  }

  // Ordered by sort then id with no CASE term. SQLite places NULL before numbers, so methods
  // without a sort come first, unlike the menu and modifier reads.
  @Override
  public List<PosSettingsEntities.PaymentMethodEntity> getPaymentMethods() {
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM sync_payment_method ORDER BY sort, id", 0), SyncDataDao_Impl::readPaymentMethod);
  }

  // Only rows whose status is exactly 1. A NULL status or any other value is left out.
  @Override
  public List<PosSettingsEntities.PaymentMethodEntity> getActivePaymentMethods() {
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM sync_payment_method WHERE status = 1 ORDER BY sort, id", 0), SyncDataDao_Impl::readPaymentMethod);
  }

  @Override
  public List<PosSettingsEntities.DiscountTemplateEntity> getDiscountTemplates() {
    // Ordered by sort then id, with NULL sorts first.
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM sync_discount_template ORDER BY sort, id", 0), SyncDataDao_Impl::readDiscountTemplate);
  }

  @Override
  public List<PosSettingsEntities.LogicalPrinterEntity> getLogicalPrinters() {
    // Ordered by sort then id, with NULL sorts first.
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM sync_logical_printer ORDER BY sort, id", 0), SyncDataDao_Impl::readLogicalPrinter);
  }

  @Override
  public void deleteDevices() {
    // Deletes every registered device in one transaction.
    execute(__preparedStmtOfDeleteDevices);
  }

  // Deletes every device whose deviceId is not in the list, using one placeholder per id. Example:
  // ids "A" and "B" give NOT IN (?,?), with "A" bound at 1 and "B" at 2.
  @Override
  public void deleteDevicesNotIn(final List<String> deviceIds) {
    __db.assertNotSuspendingTransaction();
    // The SQL text depends on the list size, so it is built and compiled on each call instead of
    // using a shared statement.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM registered_device WHERE deviceId NOT IN (");
    // Writes deviceIds.size() comma-separated question marks between the parentheses.
    StringUtil.appendPlaceholders(_stringBuilder, deviceIds.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    int _argIndex = 1;
    for (String _item : deviceIds) {
      // A null id binds NULL. Under SQL rules NOT IN then yields NULL, not true, for every row
      // that matches none of the other ids, so none of those rows is deleted.
      bindText(_stmt, _argIndex, _item);
      _argIndex++;
    }
    // Binding happens before the transaction opens; only the DELETE itself runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // All rows are upserted under one transaction. If one row fails, the rows before it in the same
  // call are rolled back too.
  @Override
  public void upsertDevices(final List<DeviceEntities.RegisteredDeviceEntity> rows) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // For each row the adapter tries the INSERT and falls back to the deviceId UPDATE when the
      // insert conflicts.
      __upsertionAdapterOfDevice.upsert(rows);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DeviceEntities.RegisteredDeviceEntity> getDevices() {
    // Ordered by deviceId as text. Example: "10" sorts before "9".
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM registered_device ORDER BY deviceId", 0), SyncDataDao_Impl::readDevice);
  }

  // The device with this id, or null.
  @Override
  public DeviceEntities.RegisteredDeviceEntity getDevice(final String deviceId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM registered_device WHERE deviceId = ? LIMIT 1", 1);
    // A null id binds NULL. Because deviceId = NULL matches no row in SQL, the method then returns
    // null.
    if (deviceId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, deviceId);
    }
    return queryFirst(_statement, SyncDataDao_Impl::readDevice);
  }

  @Override
  public int deviceCount() {
    // Number of registered devices.
    return count("SELECT COUNT(*) FROM registered_device");
  }

  // Because of OR REPLACE, saving a profile whose key is already stored replaces it instead of
  // failing.
  @Override
  public void saveStoreProfile(final StoreProfileEntity row) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStoreProfile.insert(row);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public StoreProfileEntity getStoreProfile() {
    // Returns one stored profile, or null when none is saved.
    return queryFirst(RoomSQLiteQuery.acquire("SELECT * FROM sync_store_profile LIMIT 1", 0), SyncDataDao_Impl::readStoreProfile);
  }

  @Override
  public void deleteTaxClasses() {
    // Deletes every tax class in one transaction.
    execute(__preparedStmtOfDeleteTaxClasses);
  }

  @Override
  public void insertTaxClasses(final List<TaxEntities.TaxClassEntity> rows) {
    // Tax class inserts abort on a code that is already stored or repeated in the list, and the
    // whole list rolls back.
    insertAll(__insertionAdapterOfTaxClass, rows);
  }

  @Override
  public void insertTaxItems(final List<TaxEntities.TaxItemEntity> rows) {
    // Tax items replace conflicting rows.
    insertAll(__insertionAdapterOfTaxItem, rows);
  }

  @Override
  public List<TaxEntities.TaxClassEntity> getTaxClasses() {
    // Classes ordered by code as text.
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM sync_tax_class ORDER BY taxClassCode", 0), SyncDataDao_Impl::readTaxClass);
  }

  @Override
  public List<TaxEntities.TaxItemEntity> getTaxItems() {
    // Items grouped by taxClassCode, then ordered by taxItemKey, both compared as text.
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM sync_tax_item ORDER BY taxClassCode, taxItemKey", 0), SyncDataDao_Impl::readTaxItem);
  }

  // Items of one class, ordered by taxItemKey. A null code binds NULL, which equals nothing in
  // SQL, so the result is an empty list.
  @Override
  public List<TaxEntities.TaxItemEntity> getTaxItems(final String taxClassCode) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sync_tax_item WHERE taxClassCode = ? ORDER BY taxItemKey", 1);
    if (taxClassCode == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, taxClassCode);
    }
    return queryList(_statement, SyncDataDao_Impl::readTaxItem);
  }

  // The class with this code, or null. A null code also gives null, since taxClassCode = NULL
  // matches no row.
  @Override
  public TaxEntities.TaxClassEntity getTaxClass(final String code) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sync_tax_class WHERE taxClassCode = ? LIMIT 1", 1);
    if (code == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, code);
    }
    return queryFirst(_statement, SyncDataDao_Impl::readTaxClass);
  }

  @Override
  public int taxClassCount() {
    // Number of stored tax classes.
    return count("SELECT COUNT(*) FROM sync_tax_class");
  }

  @Override
  public void deleteDataVersions() {
    // Clears every version row in one transaction.
    execute(__preparedStmtOfDeleteDataVersions);
  }

  @Override
  public void insertDataVersions(final List<DataVersionEntity> rows) {
    // Version rows replace conflicting ones, so a module's row can be rewritten without deleting
    // it first.
    insertAll(__insertionAdapterOfDataVersion, rows);
  }

  @Override
  public List<DataVersionEntity> getDataVersions() {
    // Versions ordered by dataModule as text.
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM sync_data_version ORDER BY dataModule", 0), SyncDataDao_Impl::readDataVersion);
  }

  // Every list insert goes through here. The adapter binds and executes its statement once per
  // row, all inside one transaction, so the list commits as a unit. An empty list just opens and
  // commits an empty transaction.
  private <T> void insertAll(final EntityInsertionAdapter<T> adapter, final List<T> rows) {
    // Room's guard: it throws when a suspending Room transaction is open that this blocking call
    // is not part of.
    __db.assertNotSuspendingTransaction();
    // If the caller already holds a transaction, this one nests in it. A failure here leaves the
    // nested level unmarked, and the outer transaction then rolls back as well.
    __db.beginTransaction();
    try {
      adapter.insert(rows);
      // Marking success before endTransaction is what makes the commit happen. An exception skips
      // this line, and endTransaction then rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs one shared, argument-free statement, in this DAO always a bulk DELETE, inside its own
  // transaction.
  private void execute(final SharedSQLiteStatement shared) {
    __db.assertNotSuspendingTransaction();
    // acquire returns the cached compiled statement for this SQL, or a fresh one while another
    // caller holds the cached one. The outer finally gives it back in every case.
    final SupportSQLiteStatement _stmt = shared.acquire();
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns the number of rows removed, but callers of execute get no
        // count.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Runs even when the transaction throws, so the shared statement is never left checked out.
      shared.release(_stmt);
    }
  }

  // Reads the integer in the first column of the first row. COUNT(*) always returns one row, so
  // the 0 branch is only a fallback for an empty cursor.
  private int count(final String _sql) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor into memory first, and null passes no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      // The cursor is closed first and the pooled query released after it, whether or not reading
      // threw.
      _cursor.close();
      _statement.release();
    }
  }

  // Maps each cursor row, in the order the SQL returns them, through the given reader, then closes
  // the cursor and releases the query.
  private <T> List<T> queryList(final RoomSQLiteQuery _statement, final Function<Cursor, T> mapper) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized from getCount, so the list does not grow while filling. Zero rows give an empty
      // list, never null.
      final List<T> _result = new ArrayList<T>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // The mapper reads the row the cursor is on now; moveToNext has already advanced to it.
        _result.add(mapper.apply(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      // release returns the RoomSQLiteQuery to Room's pool. A query object must not be reused
      // after this, so each getter acquires a new one per call.
      _statement.release();
    }
  }

  // Builds the full list and keeps its first element. Every caller's SQL ends in LIMIT 1, so the
  // list holds at most one row.
  private <T> T queryFirst(final RoomSQLiteQuery _statement, final Function<Cursor, T> mapper) {
    final List<T> _rows = queryList(_statement, mapper);
    // An empty result becomes null, which is what the single-row getters pass on to their callers.
    return _rows.isEmpty() ? null : _rows.get(0);
  }

  // Wraps fixed SQL in a SharedSQLiteStatement. Room asks createQuery for the text when it first
  // compiles the statement.
  private static SharedSQLiteStatement shared(final RoomDatabase __db, final String _query) {
    return new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return _query;
      }
    };
  }

  // Pairs SQL text with a bind method reference, so each table's insert adapter needs only its
  // static bindX method and no class of its own.
  private static <T> EntityInsertionAdapter<T> insertion(final RoomDatabase __db, final String _query,
      final BiConsumer<SupportSQLiteStatement, T> binder) {
    return new EntityInsertionAdapter<T>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Returns the same SQL on every call, so any statement Room compiles from it matches the
        // bind method's indexes.
        return _query;
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final T entity) {
        // Room calls bind once per entity, after acquiring the statement and before executing it.
        binder.accept(statement, entity);
      }
    };
  }

  // Fills placeholders 1 to 45 by position. The five prices are bound as text through
  // BigDecimalConverter instead of through bindNumber, whose longValue() would drop any fraction,
  // turning 12.50 into 12.
  private static void bindProduct(final SupportSQLiteStatement statement, final ProductEntities.ProductEntity entity) {
    bindNumber(statement, 1, entity.id);
    bindNumber(statement, 2, entity.sort);
    bindNumber(statement, 3, entity.categoryId);
    bindText(statement, 4, entity.name1);
    bindText(statement, 5, entity.name2);
    bindText(statement, 6, entity.shortName);
    bindText(statement, 7, entity.btnColor);
    bindText(statement, 8, entity.description1);
    bindText(statement, 9, entity.description2);
    bindText(statement, 10, entity.remarks);
    // printer is text while printerId at 12 is a number. Both are stored side by side.
    bindText(statement, 11, entity.printer);
    bindNumber(statement, 12, entity.printerId);
    bindNumber(statement, 13, entity.createBy);
    bindText(statement, 14, entity.createTime);
    bindNumber(statement, 15, entity.updateBy);
    bindText(statement, 16, entity.updateTime);
    bindText(statement, 17, entity.image);
    bindNumber(statement, 18, entity.status);
    bindNumber(statement, 19, entity.isCombo);
    bindNumber(statement, 20, entity.comboType);
    bindNumber(statement, 21, entity.isDiscountable);
    bindText(statement, 22, entity.plu);
    bindNumber(statement, 23, entity.isOpenPrice);
    // Flag columns such as autoPopupModifierPage and hideReceipt are bound as integers. A null
    // flag is stored as NULL, not 0.
    bindNumber(statement, 24, entity.autoPopupModifierPage);
    bindNumber(statement, 25, entity.hideReceipt);
    bindNumber(statement, 26, entity.nonRevenue);
    bindNumber(statement, 27, entity.isPayout);
    bindNumber(statement, 28, entity.priceConfirm);
    bindNumber(statement, 29, entity.isScaleItem);
    bindText(statement, 30, entity.weightUnit);
    bindNumber(statement, 31, entity.storeId);
    bindNumber(statement, 32, entity.taxRateId);
    bindText(statement, 33, entity.taxClassCode);
    bindText(statement, 34, entity.variantsJson);
    bindText(statement, 35, entity.categoryFullPathJson);
    // priceA through priceE occupy indexes 36 to 40, right after the two JSON columns, as in the
    // INSERT column list.
    bindText(statement, 36, BigDecimalConverter.toString(entity.priceA));
    bindText(statement, 37, BigDecimalConverter.toString(entity.priceB));
    bindText(statement, 38, BigDecimalConverter.toString(entity.priceC));
    bindText(statement, 39, BigDecimalConverter.toString(entity.priceD));
    bindText(statement, 40, BigDecimalConverter.toString(entity.priceE));
    bindText(statement, 41, entity.modifierIdsJson);
    bindText(statement, 42, entity.categoryModifierIdsJson);
    bindText(statement, 43, entity.combosJson);
    // localCreateTime and localUpdateTime are the last two INSERT columns, at 44 and 45.
    bindText(statement, 44, entity.localCreateTime);
    bindText(statement, 45, entity.localUpdateTime);
  }

  // Public, unlike the other readers. Each column is looked up by name, so the mapper does not
  // depend on the order SELECT * returns, and a missing column throws from getColumnIndexOrThrow.
  public static ProductEntities.ProductEntity readProduct(final Cursor cursor) {
    final ProductEntities.ProductEntity entity = new ProductEntities.ProductEntity();
    entity.id = readLong(cursor, "id");
    // sort and the other int columns come back as Integer. A NULL in the table stays null instead
    // of turning into 0.
    entity.sort = readInt(cursor, "sort");
    entity.categoryId = readLong(cursor, "categoryId");
    entity.name1 = readText(cursor, "name1");
    entity.name2 = readText(cursor, "name2");
    entity.shortName = readText(cursor, "shortName");
    entity.btnColor = readText(cursor, "btnColor");
    entity.description1 = readText(cursor, "description1");
    entity.description2 = readText(cursor, "description2");
    entity.remarks = readText(cursor, "remarks");
    entity.printer = readText(cursor, "printer");
    entity.printerId = readLong(cursor, "printerId");
    entity.createBy = readLong(cursor, "createBy");
    entity.createTime = readText(cursor, "createTime");
    entity.updateBy = readLong(cursor, "updateBy");
    entity.updateTime = readText(cursor, "updateTime");
    entity.image = readText(cursor, "image");
    entity.status = readInt(cursor, "status");
    entity.isCombo = readInt(cursor, "isCombo");
    entity.comboType = readInt(cursor, "comboType");
    entity.isDiscountable = readInt(cursor, "isDiscountable");
    entity.plu = readText(cursor, "plu");
    entity.isOpenPrice = readInt(cursor, "isOpenPrice");
    entity.autoPopupModifierPage = readInt(cursor, "autoPopupModifierPage");
    entity.hideReceipt = readInt(cursor, "hideReceipt");
    entity.nonRevenue = readInt(cursor, "nonRevenue");
    entity.isPayout = readInt(cursor, "isPayout");
    entity.priceConfirm = readInt(cursor, "priceConfirm");
    entity.isScaleItem = readInt(cursor, "isScaleItem");
    entity.weightUnit = readText(cursor, "weightUnit");
    entity.storeId = readLong(cursor, "storeId");
    entity.taxRateId = readLong(cursor, "taxRateId");
    entity.taxClassCode = readText(cursor, "taxClassCode");
    entity.variantsJson = readText(cursor, "variantsJson");
    entity.categoryFullPathJson = readText(cursor, "categoryFullPathJson");
    // Prices come back as text, and BigDecimalConverter.fromString turns each into a BigDecimal.
    entity.priceA = BigDecimalConverter.fromString(readText(cursor, "priceA"));
    entity.priceB = BigDecimalConverter.fromString(readText(cursor, "priceB"));
    entity.priceC = BigDecimalConverter.fromString(readText(cursor, "priceC"));
    entity.priceD = BigDecimalConverter.fromString(readText(cursor, "priceD"));
    entity.priceE = BigDecimalConverter.fromString(readText(cursor, "priceE"));
    entity.modifierIdsJson = readText(cursor, "modifierIdsJson");
    entity.categoryModifierIdsJson = readText(cursor, "categoryModifierIdsJson");
    entity.combosJson = readText(cursor, "combosJson");
    entity.localCreateTime = readText(cursor, "localCreateTime");
    entity.localUpdateTime = readText(cursor, "localUpdateTime");
    return entity;
  }

  // Fills 21 placeholders. The nine price tiers, cost and currentPrice are bound as text.
  private static void bindProductVariant(final SupportSQLiteStatement statement, final ProductEntities.ProductVariantEntity entity) {
    bindNumber(statement, 1, entity.id);
    bindNumber(statement, 2, entity.productId);
    bindText(statement, 3, entity.name1);
    bindText(statement, 4, entity.name2);
    bindText(statement, 5, BigDecimalConverter.toString(entity.priceA));
    bindText(statement, 6, BigDecimalConverter.toString(entity.priceB));
    bindText(statement, 7, BigDecimalConverter.toString(entity.priceC));
    bindText(statement, 8, BigDecimalConverter.toString(entity.priceD));
    bindText(statement, 9, BigDecimalConverter.toString(entity.priceE));
    bindText(statement, 10, BigDecimalConverter.toString(entity.priceF));
    bindText(statement, 11, BigDecimalConverter.toString(entity.priceG));
    bindText(statement, 12, BigDecimalConverter.toString(entity.priceH));
    bindText(statement, 13, BigDecimalConverter.toString(entity.priceI));
    bindText(statement, 14, BigDecimalConverter.toString(entity.cost));
    // isDefault, status, sort, isCombo and point are bound as integers, NULL when unset.
    bindNumber(statement, 15, entity.isDefault);
    bindNumber(statement, 16, entity.status);
    bindNumber(statement, 17, entity.sort);
    bindNumber(statement, 18, entity.isCombo);
    bindNumber(statement, 19, entity.point);
    bindText(statement, 20, BigDecimalConverter.toString(entity.currentPrice));
    bindText(statement, 21, entity.replacedJson);
  }

  // Reads a variant by column name. The price tiers and cost go back through
  // BigDecimalConverter.fromString.
  private static ProductEntities.ProductVariantEntity readProductVariant(final Cursor cursor) {
    final ProductEntities.ProductVariantEntity entity = new ProductEntities.ProductVariantEntity();
    entity.id = readLong(cursor, "id");
    entity.productId = readLong(cursor, "productId");
    entity.name1 = readText(cursor, "name1");
    entity.name2 = readText(cursor, "name2");
    entity.priceA = BigDecimalConverter.fromString(readText(cursor, "priceA"));
    entity.priceB = BigDecimalConverter.fromString(readText(cursor, "priceB"));
    entity.priceC = BigDecimalConverter.fromString(readText(cursor, "priceC"));
    entity.priceD = BigDecimalConverter.fromString(readText(cursor, "priceD"));
    entity.priceE = BigDecimalConverter.fromString(readText(cursor, "priceE"));
    entity.priceF = BigDecimalConverter.fromString(readText(cursor, "priceF"));
    entity.priceG = BigDecimalConverter.fromString(readText(cursor, "priceG"));
    entity.priceH = BigDecimalConverter.fromString(readText(cursor, "priceH"));
    entity.priceI = BigDecimalConverter.fromString(readText(cursor, "priceI"));
    entity.cost = BigDecimalConverter.fromString(readText(cursor, "cost"));
    entity.isDefault = readInt(cursor, "isDefault");
    entity.status = readInt(cursor, "status");
    entity.sort = readInt(cursor, "sort");
    entity.isCombo = readInt(cursor, "isCombo");
    entity.point = readInt(cursor, "point");
    // currentPrice is read separately from the nine tiers, from its own text column.
    entity.currentPrice = BigDecimalConverter.fromString(readText(cursor, "currentPrice"));
    entity.replacedJson = readText(cursor, "replacedJson");
    return entity;
  }

  // The three ids go in as integers, NULL when absent.
  private static void bindProductModifierGroup(final SupportSQLiteStatement statement, final ProductEntities.ProductModifierGroupEntity entity) {
    bindNumber(statement, 1, entity.id);
    bindNumber(statement, 2, entity.productId);
    bindNumber(statement, 3, entity.modifierGroupId);
  }

  // Rebuilds a product link row from its three integer columns.
  private static ProductEntities.ProductModifierGroupEntity readProductModifierGroup(final Cursor cursor) {
    final ProductEntities.ProductModifierGroupEntity entity = new ProductEntities.ProductModifierGroupEntity();
    entity.id = readLong(cursor, "id");
    entity.productId = readLong(cursor, "productId");
    entity.modifierGroupId = readLong(cursor, "modifierGroupId");
    return entity;
  }

  // Fills 29 placeholders in sync_category column order. Code and names are text, and ids and
  // flags are integers.
  private static void bindCategory(final SupportSQLiteStatement statement, final CategoryEntities.CategoryEntity entity) {
    bindNumber(statement, 1, entity.id);
    bindText(statement, 2, entity.name1);
    bindText(statement, 3, entity.code);
    bindText(statement, 4, entity.name2);
    bindText(statement, 5, entity.btnColor);
    bindText(statement, 6, entity.remarks);
    bindText(statement, 7, entity.shortName);
    bindNumber(statement, 8, entity.typeId);
    bindNumber(statement, 9, entity.status);
    bindNumber(statement, 10, entity.discountable);
    bindNumber(statement, 11, entity.printerId);
    bindNumber(statement, 12, entity.createBy);
    bindText(statement, 13, entity.createTime);
    bindNumber(statement, 14, entity.updateBy);
    bindText(statement, 15, entity.updateTime);
    bindText(statement, 16, entity.image);
    bindNumber(statement, 17, entity.sort);
    bindNumber(statement, 18, entity.parentId);
    bindNumber(statement, 19, entity.storeId);
    bindNumber(statement, 20, entity.level);
    bindNumber(statement, 21, entity.taxRateId);
    bindText(statement, 22, entity.taxClassCode);
    bindText(statement, 23, entity.modifierIdsJson);
    bindText(statement, 24, entity.modifiersJson);
    bindText(statement, 25, entity.productsJson);
    // Boolean to integer: TRUE binds 1, FALSE binds 0, and null binds NULL, the three states
    // readBoolean reads back.
    bindNumber(statement, 26, entity.disabled == null ? null : entity.disabled ? 1 : 0);
    bindText(statement, 27, entity.fullName);
    bindText(statement, 28, entity.localCreateTime);
    bindText(statement, 29, entity.localUpdateTime);
  }

  // Reads a category by column name, restoring disabled as a nullable Boolean.
  private static CategoryEntities.CategoryEntity readCategory(final Cursor cursor) {
    final CategoryEntities.CategoryEntity entity = new CategoryEntities.CategoryEntity();
    entity.id = readLong(cursor, "id");
    entity.name1 = readText(cursor, "name1");
    entity.code = readText(cursor, "code");
    entity.name2 = readText(cursor, "name2");
    entity.btnColor = readText(cursor, "btnColor");
    entity.remarks = readText(cursor, "remarks");
    entity.shortName = readText(cursor, "shortName");
    entity.typeId = readLong(cursor, "typeId");
    entity.status = readInt(cursor, "status");
    entity.discountable = readInt(cursor, "discountable");
    entity.printerId = readLong(cursor, "printerId");
    entity.createBy = readLong(cursor, "createBy");
    entity.createTime = readText(cursor, "createTime");
    entity.updateBy = readLong(cursor, "updateBy");
    entity.updateTime = readText(cursor, "updateTime");
    entity.image = readText(cursor, "image");
    entity.sort = readInt(cursor, "sort");
    entity.parentId = readLong(cursor, "parentId");
    entity.storeId = readLong(cursor, "storeId");
    entity.level = readInt(cursor, "level");
    entity.taxRateId = readLong(cursor, "taxRateId");
    entity.taxClassCode = readText(cursor, "taxClassCode");
    entity.modifierIdsJson = readText(cursor, "modifierIdsJson");
    entity.modifiersJson = readText(cursor, "modifiersJson");
    entity.productsJson = readText(cursor, "productsJson");
    // Restores the flag written at index 26 of bindCategory.
    entity.disabled = readBoolean(cursor, "disabled");
    entity.fullName = readText(cursor, "fullName");
    entity.localCreateTime = readText(cursor, "localCreateTime");
    entity.localUpdateTime = readText(cursor, "localUpdateTime");
    return entity;
  }

  // Fills the three integer columns of a category link row.
  private static void bindCategoryModifierGroup(final SupportSQLiteStatement statement, final CategoryEntities.CategoryModifierGroupEntity entity) {
    bindNumber(statement, 1, entity.id);
    bindNumber(statement, 2, entity.categoryId);
    bindNumber(statement, 3, entity.modifierGroupId);
  }

  // Rebuilds a category link row.
  private static CategoryEntities.CategoryModifierGroupEntity readCategoryModifierGroup(final Cursor cursor) {
    final CategoryEntities.CategoryModifierGroupEntity entity = new CategoryEntities.CategoryModifierGroupEntity();
    entity.id = readLong(cursor, "id");
    entity.categoryId = readLong(cursor, "categoryId");
    entity.modifierGroupId = readLong(cursor, "modifierGroupId");
    return entity;
  }

  // Fills 32 placeholders in sync_menu column order.
  private static void bindMenu(final SupportSQLiteStatement statement, final MenuEntities.MenuEntity entity) {
    bindNumber(statement, 1, entity.id);
    bindText(statement, 2, entity.name1);
    bindText(statement, 3, entity.name2);
    bindText(statement, 4, entity.btnColor);
    bindText(statement, 5, entity.remarks);
    bindNumber(statement, 6, entity.createBy);
    bindText(statement, 7, entity.createTime);
    bindNumber(statement, 8, entity.updateBy);
    bindText(statement, 9, entity.updateTime);
    bindText(statement, 10, entity.image);
    bindNumber(statement, 11, entity.sort);
    // priceGroupId is a text column here, bound with bindText, as it is in sync_modifier_item.
    bindText(statement, 12, entity.priceGroupId);
    bindNumber(statement, 13, entity.ownerStoreId);
    bindNumber(statement, 14, entity.status);
    bindText(statement, 15, entity.startDate);
    bindText(statement, 16, entity.endDate);
    // The six layout numbers, rows, columns and button height for products and then for
    // categories, occupy indexes 17 to 22.
    bindNumber(statement, 17, entity.productRows);
    bindNumber(statement, 18, entity.productColumns);
    bindNumber(statement, 19, entity.productButtonHeight);
    bindNumber(statement, 20, entity.categoryRows);
    bindNumber(statement, 21, entity.categoryColumns);
    bindNumber(statement, 22, entity.categoryButtonHeight);
    bindText(statement, 23, entity.menuCategoryColor);
    bindText(statement, 24, entity.menuProductColor);
    bindText(statement, 25, entity.menuFontColor);
    bindNumber(statement, 26, entity.menuFontSize);
    bindText(statement, 27, entity.storesJson);
    bindText(statement, 28, entity.menuCategoriesJson);
    bindText(statement, 29, entity.deletedCategoryIdsJson);
    bindText(statement, 30, entity.fullName);
    bindText(statement, 31, entity.localCreateTime);
    bindText(statement, 32, entity.localUpdateTime);
  }

  // Reads a menu by column name. Layout numbers come back as Integer and stay null when unset.
  private static MenuEntities.MenuEntity readMenu(final Cursor cursor) {
    final MenuEntities.MenuEntity entity = new MenuEntities.MenuEntity();
    entity.id = readLong(cursor, "id");
    entity.name1 = readText(cursor, "name1");
    entity.name2 = readText(cursor, "name2");
    entity.btnColor = readText(cursor, "btnColor");
    entity.remarks = readText(cursor, "remarks");
    entity.createBy = readLong(cursor, "createBy");
    entity.createTime = readText(cursor, "createTime");
    entity.updateBy = readLong(cursor, "updateBy");
    entity.updateTime = readText(cursor, "updateTime");
    entity.image = readText(cursor, "image");
    entity.sort = readInt(cursor, "sort");
    entity.priceGroupId = readText(cursor, "priceGroupId");
    entity.ownerStoreId = readLong(cursor, "ownerStoreId");
    entity.status = readInt(cursor, "status");
    entity.startDate = readText(cursor, "startDate");
    entity.endDate = readText(cursor, "endDate");
    entity.productRows = readInt(cursor, "productRows");
    entity.productColumns = readInt(cursor, "productColumns");
    entity.productButtonHeight = readInt(cursor, "productButtonHeight");
    entity.categoryRows = readInt(cursor, "categoryRows");
    entity.categoryColumns = readInt(cursor, "categoryColumns");
    entity.categoryButtonHeight = readInt(cursor, "categoryButtonHeight");
    entity.menuCategoryColor = readText(cursor, "menuCategoryColor");
    entity.menuProductColor = readText(cursor, "menuProductColor");
    entity.menuFontColor = readText(cursor, "menuFontColor");
    entity.menuFontSize = readInt(cursor, "menuFontSize");
    entity.storesJson = readText(cursor, "storesJson");
    entity.menuCategoriesJson = readText(cursor, "menuCategoriesJson");
    entity.deletedCategoryIdsJson = readText(cursor, "deletedCategoryIdsJson");
    entity.fullName = readText(cursor, "fullName");
    entity.localCreateTime = readText(cursor, "localCreateTime");
    entity.localUpdateTime = readText(cursor, "localUpdateTime");
    return entity;
  }

  // Fills 17 placeholders. The three JSON columns are bound as text.
  private static void bindMenuCategory(final SupportSQLiteStatement statement, final MenuEntities.MenuCategoryEntity entity) {
    bindNumber(statement, 1, entity.id);
    bindNumber(statement, 2, entity.originId);
    bindNumber(statement, 3, entity.menuId);
    bindText(statement, 4, entity.name1);
    bindText(statement, 5, entity.name2);
    bindText(statement, 6, entity.btnColor);
    bindText(statement, 7, entity.remarks);
    bindText(statement, 8, entity.image);
    bindNumber(statement, 9, entity.sort);
    bindNumber(statement, 10, entity.parentId);
    bindNumber(statement, 11, entity.level);
    bindText(statement, 12, entity.categoryButtonColor);
    bindNumber(statement, 13, entity.categoryFontSize);
    bindText(statement, 14, entity.categoryFontColor);
    bindText(statement, 15, entity.productIdsJson);
    bindText(statement, 16, entity.childrenJson);
    bindText(statement, 17, entity.productsJson);
  }

  // Reads a menu category. menuId and parentId come back as Long, null when unset.
  private static MenuEntities.MenuCategoryEntity readMenuCategory(final Cursor cursor) {
    final MenuEntities.MenuCategoryEntity entity = new MenuEntities.MenuCategoryEntity();
    entity.id = readLong(cursor, "id");
    entity.originId = readLong(cursor, "originId");
    entity.menuId = readLong(cursor, "menuId");
    entity.name1 = readText(cursor, "name1");
    entity.name2 = readText(cursor, "name2");
    entity.btnColor = readText(cursor, "btnColor");
    entity.remarks = readText(cursor, "remarks");
    entity.image = readText(cursor, "image");
    entity.sort = readInt(cursor, "sort");
    entity.parentId = readLong(cursor, "parentId");
    entity.level = readInt(cursor, "level");
    entity.categoryButtonColor = readText(cursor, "categoryButtonColor");
    entity.categoryFontSize = readInt(cursor, "categoryFontSize");
    entity.categoryFontColor = readText(cursor, "categoryFontColor");
    entity.productIdsJson = readText(cursor, "productIdsJson");
    entity.childrenJson = readText(cursor, "childrenJson");
    entity.productsJson = readText(cursor, "productsJson");
    return entity;
  }

  // Fills nine placeholders. displayName1 and displayName2 are text, and font size and sort are
  // integers.
  private static void bindMenuCategoryProduct(final SupportSQLiteStatement statement, final MenuEntities.MenuCategoryProductEntity entity) {
    bindNumber(statement, 1, entity.id);
    bindNumber(statement, 2, entity.categoryId);
    bindNumber(statement, 3, entity.productId);
    bindText(statement, 4, entity.displayName1);
    bindText(statement, 5, entity.displayName2);
    bindText(statement, 6, entity.productButtonColor);
    bindNumber(statement, 7, entity.productFontSize);
    bindText(statement, 8, entity.productFontColor);
    bindNumber(statement, 9, entity.sort);
  }

  // Reads a product button row by column name.
  private static MenuEntities.MenuCategoryProductEntity readMenuCategoryProduct(final Cursor cursor) {
    final MenuEntities.MenuCategoryProductEntity entity = new MenuEntities.MenuCategoryProductEntity();
    entity.id = readLong(cursor, "id");
    entity.categoryId = readLong(cursor, "categoryId");
    entity.productId = readLong(cursor, "productId");
    entity.displayName1 = readText(cursor, "displayName1");
    entity.displayName2 = readText(cursor, "displayName2");
    entity.productButtonColor = readText(cursor, "productButtonColor");
    entity.productFontSize = readInt(cursor, "productFontSize");
    entity.productFontColor = readText(cursor, "productFontColor");
    entity.sort = readInt(cursor, "sort");
    return entity;
  }

  // Fills 17 placeholders. maxQuantity and minQuantity are integers.
  private static void bindModifierGroup(final SupportSQLiteStatement statement, final ModifierEntities.ModifierGroupEntity entity) {
    bindNumber(statement, 1, entity.id);
    bindNumber(statement, 2, entity.type);
    bindText(statement, 3, entity.name1);
    bindText(statement, 4, entity.name2);
    bindNumber(statement, 5, entity.maxQuantity);
    bindNumber(statement, 6, entity.minQuantity);
    bindNumber(statement, 7, entity.status);
    bindNumber(statement, 8, entity.isEmenu);
    bindNumber(statement, 9, entity.isOnline);
    bindNumber(statement, 10, entity.isAll);
    bindNumber(statement, 11, entity.createBy);
    bindText(statement, 12, entity.createTime);
    bindNumber(statement, 13, entity.updateBy);
    bindText(statement, 14, entity.updateTime);
    bindNumber(statement, 15, entity.sort);
    bindNumber(statement, 16, entity.storeId);
    bindText(statement, 17, entity.itemsJson);
  }

  // Reads a modifier group, including its itemsJson text.
  private static ModifierEntities.ModifierGroupEntity readModifierGroup(final Cursor cursor) {
    final ModifierEntities.ModifierGroupEntity entity = new ModifierEntities.ModifierGroupEntity();
    entity.id = readLong(cursor, "id");
    entity.type = readInt(cursor, "type");
    entity.name1 = readText(cursor, "name1");
    entity.name2 = readText(cursor, "name2");
    entity.maxQuantity = readInt(cursor, "maxQuantity");
    entity.minQuantity = readInt(cursor, "minQuantity");
    entity.status = readInt(cursor, "status");
    entity.isEmenu = readInt(cursor, "isEmenu");
    entity.isOnline = readInt(cursor, "isOnline");
    entity.isAll = readInt(cursor, "isAll");
    entity.createBy = readLong(cursor, "createBy");
    entity.createTime = readText(cursor, "createTime");
    entity.updateBy = readLong(cursor, "updateBy");
    entity.updateTime = readText(cursor, "updateTime");
    entity.sort = readInt(cursor, "sort");
    entity.storeId = readLong(cursor, "storeId");
    entity.itemsJson = readText(cursor, "itemsJson");
    return entity;
  }

  // Fills 11 placeholders. price is converted to text through BigDecimalConverter.
  private static void bindModifierItem(final SupportSQLiteStatement statement, final ModifierEntities.ModifierItemEntity entity) {
    bindNumber(statement, 1, entity.id);
    bindNumber(statement, 2, entity.groupId);
    bindText(statement, 3, entity.name1);
    bindText(statement, 4, entity.name2);
    bindText(statement, 5, BigDecimalConverter.toString(entity.price));
    bindNumber(statement, 6, entity.productId);
    bindNumber(statement, 7, entity.status);
    bindNumber(statement, 8, entity.sort);
    bindNumber(statement, 9, entity.isFixedPrice);
    bindNumber(statement, 10, entity.isDefault);
    bindText(statement, 11, entity.priceGroupId);
  }

  // Reads a modifier item. price comes back from text as a BigDecimal.
  private static ModifierEntities.ModifierItemEntity readModifierItem(final Cursor cursor) {
    final ModifierEntities.ModifierItemEntity entity = new ModifierEntities.ModifierItemEntity();
    entity.id = readLong(cursor, "id");
    entity.groupId = readLong(cursor, "groupId");
    entity.name1 = readText(cursor, "name1");
    entity.name2 = readText(cursor, "name2");
    entity.price = BigDecimalConverter.fromString(readText(cursor, "price"));
    entity.productId = readLong(cursor, "productId");
    entity.status = readInt(cursor, "status");
    entity.sort = readInt(cursor, "sort");
    entity.isFixedPrice = readInt(cursor, "isFixedPrice");
    entity.isDefault = readInt(cursor, "isDefault");
    entity.priceGroupId = readText(cursor, "priceGroupId");
    return entity;
  }

  // Fills 23 placeholders in sync_table column order.
  private static void bindTable(final SupportSQLiteStatement statement, final TableEntity entity) {
    bindNumber(statement, 1, entity.id);
    bindNumber(statement, 2, entity.floorId);
    bindText(statement, 3, entity.name);
    bindText(statement, 4, entity.shape);
    bindText(statement, 5, entity.type);
    bindNumber(statement, 6, entity.x);
    bindNumber(statement, 7, entity.y);
    bindNumber(statement, 8, entity.w);
    bindNumber(statement, 9, entity.h);
    bindText(statement, 10, entity.color);
    bindText(statement, 11, entity.border);
    bindNumber(statement, 12, entity.fontSize);
    bindText(statement, 13, entity.fontColor);
    bindNumber(statement, 14, entity.isBold);
    bindNumber(statement, 15, entity.storeId);
    bindNumber(statement, 16, entity.capacity);
    bindText(statement, 17, entity.section);
    bindNumber(statement, 18, entity.isDiscount);
    // discountRate is bound as text through BigDecimalConverter, so a rate such as 0.15 keeps its
    // fraction.
    bindText(statement, 19, BigDecimalConverter.toString(entity.discountRate));
    bindNumber(statement, 20, entity.isServiceCharge);
    bindNumber(statement, 21, entity.rotation);
    bindNumber(statement, 22, entity.status);
    bindNumber(statement, 23, entity.menuId);
  }

  // Reads a table row. Geometry comes back as Integer, null when unset.
  private static TableEntity readTable(final Cursor cursor) {
    final TableEntity entity = new TableEntity();
    entity.id = readLong(cursor, "id");
    entity.floorId = readLong(cursor, "floorId");
    entity.name = readText(cursor, "name");
    entity.shape = readText(cursor, "shape");
    entity.type = readText(cursor, "type");
    entity.x = readInt(cursor, "x");
    entity.y = readInt(cursor, "y");
    entity.w = readInt(cursor, "w");
    entity.h = readInt(cursor, "h");
    entity.color = readText(cursor, "color");
    entity.border = readText(cursor, "border");
    entity.fontSize = readInt(cursor, "fontSize");
    entity.fontColor = readText(cursor, "fontColor");
    entity.isBold = readInt(cursor, "isBold");
    entity.storeId = readLong(cursor, "storeId");
    entity.capacity = readInt(cursor, "capacity");
    entity.section = readText(cursor, "section");
    entity.isDiscount = readInt(cursor, "isDiscount");
    entity.discountRate = BigDecimalConverter.fromString(readText(cursor, "discountRate"));
    entity.isServiceCharge = readInt(cursor, "isServiceCharge");
    entity.rotation = readInt(cursor, "rotation");
    entity.status = readInt(cursor, "status");
    entity.menuId = readLong(cursor, "menuId");
    return entity;
  }

  // Fills seven placeholders. pinCode is stored as the text the entity holds.
  private static void bindUser(final SupportSQLiteStatement statement, final UserEntities.UserEntity entity) {
    bindNumber(statement, 1, entity.id);
    bindText(statement, 2, entity.loginName);
    bindText(statement, 3, entity.pinCode);
    bindText(statement, 4, entity.firstName);
    bindText(statement, 5, entity.lastName);
    bindNumber(statement, 6, entity.storeId);
    bindText(statement, 7, entity.permissionDetailsJson);
  }

  // Reads a user by column name.
  private static UserEntities.UserEntity readUser(final Cursor cursor) {
    final UserEntities.UserEntity entity = new UserEntities.UserEntity();
    entity.id = readLong(cursor, "id");
    entity.loginName = readText(cursor, "loginName");
    entity.pinCode = readText(cursor, "pinCode");
    entity.firstName = readText(cursor, "firstName");
    entity.lastName = readText(cursor, "lastName");
    entity.storeId = readLong(cursor, "storeId");
    entity.permissionDetailsJson = readText(cursor, "permissionDetailsJson");
    return entity;
  }

  // Binds userId as an integer and permission as text.
  private static void bindUserPermission(final SupportSQLiteStatement statement, final UserEntities.UserPermissionEntity entity) {
    bindNumber(statement, 1, entity.userId);
    bindText(statement, 2, entity.permission);
  }

  // Rebuilds a permission row from its two columns.
  private static UserEntities.UserPermissionEntity readUserPermission(final Cursor cursor) {
    final UserEntities.UserPermissionEntity entity = new UserEntities.UserPermissionEntity();
    entity.userId = readLong(cursor, "userId");
    entity.permission = readText(cursor, "permission");
    return entity;
  }

  // Fills placeholders 1 to 182 of both the settings INSERT and the settings UPDATE. The order
  // must match both column lists, or values shift into the wrong columns.
  private static void bindPosSettings(final SupportSQLiteStatement statement, final PosSettingsEntities.PosSettingsEntity entity) {
    bindNumber(statement, 1, entity.id);
    bindNumber(statement, 2, entity.storeId);
    bindText(statement, 3, entity.accountingDayCutTime);
    bindNumber(statement, 4, entity.enableSoldOutControl);
    bindNumber(statement, 5, entity.enableProductSerialNumber);
    bindNumber(statement, 6, entity.autoEnableBarcodeScan);
    bindNumber(statement, 7, entity.autoSelectModifier);
    bindNumber(statement, 8, entity.autoDecimalInput);
    bindNumber(statement, 9, entity.useQuantityAsWeight);
    bindNumber(statement, 10, entity.manualWeight);
    bindNumber(statement, 11, entity.duplicateWeightWarning);
    bindNumber(statement, 12, entity.mergeProductWeight);
    bindNumber(statement, 13, entity.delayedWeightEntry);
    bindNumber(statement, 14, entity.posMonitoringLog);
    bindNumber(statement, 15, entity.posOperationLogRetentionDays);
    bindNumber(statement, 16, entity.idleAutoLogoutTimeout);
    bindText(statement, 17, entity.posUiLanguage);
    bindText(statement, 18, entity.posMenuLanguage);
    bindNumber(statement, 19, entity.ticketingDisplayRows);
    bindNumber(statement, 20, entity.ticketingTicketKeepTime);
    bindText(statement, 21, entity.ticketingDisplayLanguage);
    bindText(statement, 22, entity.ticketingDisplayDirection);
    bindNumber(statement, 23, entity.ticketingTitleFontSize);
    bindNumber(statement, 24, entity.ticketingPickupNumberFontSize);
    bindText(statement, 25, entity.ticketingPickupNumberFontWeight);
    bindText(statement, 26, entity.ticketingLeftPanelBackgroundColor);
    bindText(statement, 27, entity.ticketingRightPanelBackgroundColor);
    bindText(statement, 28, entity.ticketingPreparingPickupNumberFontColor);
    bindText(statement, 29, entity.ticketingReadyPickupNumberFontColor);
    bindNumber(statement, 30, entity.popupOrderEvent);
    bindNumber(statement, 31, entity.orderEventInterval);
    bindNumber(statement, 32, entity.popupBellEvent);
    bindNumber(statement, 33, entity.showCheckout);
    bindNumber(statement, 34, entity.requireGuestCount);
    bindText(statement, 35, entity.adultLabel);
    bindText(statement, 36, entity.childLabel);
    bindNumber(statement, 37, entity.showOpenTableTimer);
    bindNumber(statement, 38, entity.tableFlashWarningMinutes);
    bindNumber(statement, 39, entity.seatNumberFunction);
    bindNumber(statement, 40, entity.printReceiptOnHold);
    bindNumber(statement, 41, entity.sendKitchenOnHold);
    bindNumber(statement, 42, entity.delaySendKitchenOnHoldWithTimer);
    bindNumber(statement, 43, entity.priceIncludesTax);
    bindNumber(statement, 44, entity.taxExemptEnable);
    bindText(statement, 45, entity.serviceChargeName);
    bindNumber(statement, 46, entity.serviceChargeStatus);
    bindText(statement, 47, entity.serviceChargeType);
    // The service charge rate is a decimal, so it is bound as text through BigDecimalConverter
    // rather than through bindNumber.
    bindText(statement, 48, BigDecimalConverter.toString(entity.serviceChargeRateAmount));
    bindNumber(statement, 49, entity.serviceChargeAfterDiscount);
    bindNumber(statement, 50, entity.serviceChargeAfterTax);
    bindNumber(statement, 51, entity.serviceChargeApplyTax);
    bindNumber(statement, 52, entity.serviceChargeNonRevenue);
    bindNumber(statement, 53, entity.serviceChargeOpenPrice);
    bindText(statement, 54, entity.serviceChargeApplyToTableType);
    bindNumber(statement, 55, entity.tipBeforeTax);
    bindNumber(statement, 56, entity.enableSuggestedTips);
    // The three suggested tip percentages are decimals bound as text, at indexes 57 to 59.
    bindText(statement, 57, BigDecimalConverter.toString(entity.suggestedTipPercent1));
    bindText(statement, 58, BigDecimalConverter.toString(entity.suggestedTipPercent2));
    bindText(statement, 59, BigDecimalConverter.toString(entity.suggestedTipPercent3));
    bindNumber(statement, 60, entity.nonCashTipDeductFromNetSales);
    bindNumber(statement, 61, entity.enableItemDiscount);
    bindNumber(statement, 62, entity.enableOrderDiscount);
    bindNumber(statement, 63, entity.enablePriceOverride);
    bindText(statement, 64, entity.paymentGatewayProvider);
    bindNumber(statement, 65, entity.paymentConfirmation);
    bindNumber(statement, 66, entity.overPaymentWarningPercent);
    bindNumber(statement, 67, entity.paymentPopupAutoCloseTimeout);
    bindNumber(statement, 68, entity.alwaysOpenCashDrawer);
    bindNumber(statement, 69, entity.enableCashInOut);
    bindNumber(statement, 70, entity.roundCashAmount);
    bindNumber(statement, 71, entity.printTicketNumber);
    bindNumber(statement, 72, entity.ticketNumberRangeStart);
    bindNumber(statement, 73, entity.ticketNumberRangeEnd);
    bindNumber(statement, 74, entity.printTicketNumberForTogo);
    bindNumber(statement, 75, entity.printTicketNumberForDelivery);
    bindNumber(statement, 76, entity.printTicketNumberForOther);
    bindNumber(statement, 77, entity.printTicketNumberAsQrCode);
    bindNumber(statement, 78, entity.printFullInvoiceNumber);
    bindNumber(statement, 79, entity.printCustomerReceiptHeader);
    bindNumber(statement, 80, entity.printMerchantCopy);
    bindNumber(statement, 81, entity.printMerchantCopyOnReprint);
    bindText(statement, 82, entity.receiptLanguage);
    bindNumber(statement, 83, entity.receiptFontSize);
    bindNumber(statement, 84, entity.leavePageAfterPrintReceipt);
    bindNumber(statement, 85, entity.receiptCopiesDineIn);
    bindNumber(statement, 86, entity.receiptCopiesTakeout);
    bindNumber(statement, 87, entity.receiptCopiesDelivery);
    bindNumber(statement, 88, entity.printReceiptBarcode);
    bindNumber(statement, 89, entity.receiptConsolidateIdenticalItems);
    bindNumber(statement, 90, entity.receiptMergeIdenticalWeightItems);
    bindNumber(statement, 91, entity.printReturnedItems);
    bindNumber(statement, 92, entity.receiptPrintGuestCount);
    bindNumber(statement, 93, entity.receiptPrintOrderNote);
    bindNumber(statement, 94, entity.receiptPrintItemNote);
    bindNumber(statement, 95, entity.receiptPrintZeroPriceModifier);
    bindNumber(statement, 96, entity.printVipInfo);
    bindNumber(statement, 97, entity.printVipBalance);
    bindNumber(statement, 98, entity.printVipPoints);
    bindNumber(statement, 99, entity.printVipForTakeout);
    bindNumber(statement, 100, entity.printVipForDelivery);
    bindNumber(statement, 101, entity.printChangeSlip);
    bindNumber(statement, 102, entity.changeSlipShowOrderNumber);
    bindNumber(statement, 103, entity.changeSlipShowDateTime);
    bindNumber(statement, 104, entity.changeSlipShowServerName);
    bindNumber(statement, 105, entity.confirmBeforeSendKitchen);
    bindNumber(statement, 106, entity.deleteItemSendKitchen);
    bindNumber(statement, 107, entity.leavePageAfterSendKitchen);
    bindNumber(statement, 108, entity.kitchenPrintOrderNote);
    bindNumber(statement, 109, entity.orderNoteColorInverted);
    bindNumber(statement, 110, entity.orderNoteFontSize);
    bindNumber(statement, 111, entity.kitchenPrintItemNote);
    bindNumber(statement, 112, entity.productDescriptionAsModifier);
    bindNumber(statement, 113, entity.modifierColorInverted);
    bindNumber(statement, 114, entity.comboSubcomboPrintTogether);
    bindNumber(statement, 115, entity.comboHeader);
    bindNumber(statement, 116, entity.kitchenPrintInvoiceNumber);
    bindNumber(statement, 117, entity.bigInvoiceNumber);
    bindNumber(statement, 118, entity.bigInvoiceNumberFontSize);
    bindNumber(statement, 119, entity.kitchenPrintPrinterName);
    bindNumber(statement, 120, entity.kitchenPrintEmployeeName);
    bindNumber(statement, 121, entity.printKitchenSummaryTitle);
    bindNumber(statement, 122, entity.kitchenPrintDateTime);
    bindNumber(statement, 123, entity.kitchenShowTimeOnly);
    bindNumber(statement, 124, entity.bigKitchenDate);
    bindNumber(statement, 125, entity.bigKitchenDateFontSize);
    bindNumber(statement, 126, entity.printVipRemarkOnKitchen);
    bindNumber(statement, 127, entity.deletedItemColorInverted);
    bindNumber(statement, 128, entity.kitchenPrintTableName);
    bindNumber(statement, 129, entity.tableNameFontSize);
    bindNumber(statement, 130, entity.kitchenPrintTableNoFooter);
    bindNumber(statement, 131, entity.kitchenPrintGuestCount);
    bindNumber(statement, 132, entity.kitchenPrintSeatNumber);
    bindNumber(statement, 133, entity.kitchenConsolidateIdenticalItems);
    bindNumber(statement, 134, entity.kitchenMergeIdenticalWeightItems);
    bindNumber(statement, 135, entity.autoPrintSummary);
    bindNumber(statement, 136, entity.printFullSummaryWhenAddingItems);
    bindNumber(statement, 137, entity.summaryPrintOrderNote);
    bindNumber(statement, 138, entity.summaryConsolidatedItemQuantity);
    bindNumber(statement, 139, entity.printSummaryForDineIn);
    bindNumber(statement, 140, entity.printSummaryForPickup);
    bindNumber(statement, 141, entity.printSummaryForDelivery);
    bindText(statement, 142, entity.summaryLanguage);
    bindNumber(statement, 143, entity.summaryFontSize);
    bindNumber(statement, 144, entity.summarySpaceAdjust);
    bindNumber(statement, 145, entity.labelPrintLeftOffset);
    bindNumber(statement, 146, entity.labelPrintTopOffset);
    bindNumber(statement, 147, entity.labelVerticalGap);
    bindNumber(statement, 148, entity.labelPrintModifierInSingleLine);
    bindNumber(statement, 149, entity.labelPrintDateTime);
    bindNumber(statement, 150, entity.labelPrintTableName);
    bindNumber(statement, 151, entity.enableLdwOnlineOrdering);
    bindNumber(statement, 152, entity.enableOnlineOrderSound);
    bindText(statement, 153, entity.onlineOrderSound);
    bindNumber(statement, 154, entity.onlineOrderSoundRepeatUntilHandled);
    bindText(statement, 155, entity.ldwApiEndpoint);
    bindText(statement, 156, entity.ldwApiUsername);
    bindText(statement, 157, entity.ldwApiPassword);
    bindNumber(statement, 158, entity.uploadProductMenu);
    bindNumber(statement, 159, entity.syncSoldOutItems);
    bindNumber(statement, 160, entity.soldOutSyncInterval);
    bindNumber(statement, 161, entity.allowZeroPriceItemUpload);
    bindNumber(statement, 162, entity.allowOnlineOrderCombine);
    bindNumber(statement, 163, entity.addCustomerPhoneToOrderNote);
    bindNumber(statement, 164, entity.ldwPrintSummary);
    bindText(statement, 165, entity.ldwSummaryLanguage);
    bindNumber(statement, 166, entity.ldwPrintSummaryForDineIn);
    bindNumber(statement, 167, entity.ldwPrintSummaryForTakeout);
    bindNumber(statement, 168, entity.ldwKitchenPrintItemNote);
    bindNumber(statement, 169, entity.ldwKitchenPrintOrderNote);
    bindText(statement, 170, entity.membershipMode);
    // Point earn and redemption rates are decimals bound as text at 171 and 172.
    bindText(statement, 171, BigDecimalConverter.toString(entity.vipPointEarnRate));
    bindText(statement, 172, BigDecimalConverter.toString(entity.vipPointRedemptionRate));
    bindText(statement, 173, entity.vipLevelConfigJson);
    bindText(statement, 174, entity.owEndpointUrl);
    bindText(statement, 175, entity.owStoreId);
    bindText(statement, 176, entity.owApiToken);
    bindText(statement, 177, entity.owMerchantId);
    bindNumber(statement, 178, entity.owUploadProductMenu);
    bindNumber(statement, 179, entity.createBy);
    bindText(statement, 180, entity.createTime);
    bindNumber(statement, 181, entity.updateBy);
    // 182 is the last shared index. Only the UPDATE has a 183rd placeholder, the WHERE id.
    bindText(statement, 182, entity.updateTime);
  }

  // Reads the settings record by column name. Integers stay null when their column is NULL, and
  // the decimal columns go through BigDecimalConverter.fromString.
  private static PosSettingsEntities.PosSettingsEntity readPosSettings(final Cursor cursor) {
    final PosSettingsEntities.PosSettingsEntity entity = new PosSettingsEntities.PosSettingsEntity();
    entity.id = readLong(cursor, "id");
    entity.storeId = readLong(cursor, "storeId");
    entity.accountingDayCutTime = readText(cursor, "accountingDayCutTime");
    entity.enableSoldOutControl = readInt(cursor, "enableSoldOutControl");
    entity.enableProductSerialNumber = readInt(cursor, "enableProductSerialNumber");
    entity.autoEnableBarcodeScan = readInt(cursor, "autoEnableBarcodeScan");
    entity.autoSelectModifier = readInt(cursor, "autoSelectModifier");
    entity.autoDecimalInput = readInt(cursor, "autoDecimalInput");
    entity.useQuantityAsWeight = readInt(cursor, "useQuantityAsWeight");
    entity.manualWeight = readInt(cursor, "manualWeight");
    entity.duplicateWeightWarning = readInt(cursor, "duplicateWeightWarning");
    entity.mergeProductWeight = readInt(cursor, "mergeProductWeight");
    entity.delayedWeightEntry = readInt(cursor, "delayedWeightEntry");
    entity.posMonitoringLog = readInt(cursor, "posMonitoringLog");
    entity.posOperationLogRetentionDays = readInt(cursor, "posOperationLogRetentionDays");
    entity.idleAutoLogoutTimeout = readInt(cursor, "idleAutoLogoutTimeout");
    entity.posUiLanguage = readText(cursor, "posUiLanguage");
    entity.posMenuLanguage = readText(cursor, "posMenuLanguage");
    entity.ticketingDisplayRows = readInt(cursor, "ticketingDisplayRows");
    entity.ticketingTicketKeepTime = readInt(cursor, "ticketingTicketKeepTime");
    entity.ticketingDisplayLanguage = readText(cursor, "ticketingDisplayLanguage");
    entity.ticketingDisplayDirection = readText(cursor, "ticketingDisplayDirection");
    entity.ticketingTitleFontSize = readInt(cursor, "ticketingTitleFontSize");
    entity.ticketingPickupNumberFontSize = readInt(cursor, "ticketingPickupNumberFontSize");
    entity.ticketingPickupNumberFontWeight = readText(cursor, "ticketingPickupNumberFontWeight");
    entity.ticketingLeftPanelBackgroundColor = readText(cursor, "ticketingLeftPanelBackgroundColor");
    entity.ticketingRightPanelBackgroundColor = readText(cursor, "ticketingRightPanelBackgroundColor");
    entity.ticketingPreparingPickupNumberFontColor = readText(cursor, "ticketingPreparingPickupNumberFontColor");
    entity.ticketingReadyPickupNumberFontColor = readText(cursor, "ticketingReadyPickupNumberFontColor");
    entity.popupOrderEvent = readInt(cursor, "popupOrderEvent");
    entity.orderEventInterval = readInt(cursor, "orderEventInterval");
    entity.popupBellEvent = readInt(cursor, "popupBellEvent");
    entity.showCheckout = readInt(cursor, "showCheckout");
    entity.requireGuestCount = readInt(cursor, "requireGuestCount");
    entity.adultLabel = readText(cursor, "adultLabel");
    entity.childLabel = readText(cursor, "childLabel");
    entity.showOpenTableTimer = readInt(cursor, "showOpenTableTimer");
    entity.tableFlashWarningMinutes = readInt(cursor, "tableFlashWarningMinutes");
    entity.seatNumberFunction = readInt(cursor, "seatNumberFunction");
    entity.printReceiptOnHold = readInt(cursor, "printReceiptOnHold");
    entity.sendKitchenOnHold = readInt(cursor, "sendKitchenOnHold");
    entity.delaySendKitchenOnHoldWithTimer = readInt(cursor, "delaySendKitchenOnHoldWithTimer");
    entity.priceIncludesTax = readInt(cursor, "priceIncludesTax");
    entity.taxExemptEnable = readInt(cursor, "taxExemptEnable");
    entity.serviceChargeName = readText(cursor, "serviceChargeName");
    entity.serviceChargeStatus = readInt(cursor, "serviceChargeStatus");
    entity.serviceChargeType = readText(cursor, "serviceChargeType");
    // The service charge rate comes back from text as a BigDecimal.
    entity.serviceChargeRateAmount = BigDecimalConverter.fromString(readText(cursor, "serviceChargeRateAmount"));
    entity.serviceChargeAfterDiscount = readInt(cursor, "serviceChargeAfterDiscount");
    entity.serviceChargeAfterTax = readInt(cursor, "serviceChargeAfterTax");
    entity.serviceChargeApplyTax = readInt(cursor, "serviceChargeApplyTax");
    entity.serviceChargeNonRevenue = readInt(cursor, "serviceChargeNonRevenue");
    entity.serviceChargeOpenPrice = readInt(cursor, "serviceChargeOpenPrice");
    entity.serviceChargeApplyToTableType = readText(cursor, "serviceChargeApplyToTableType");
    entity.tipBeforeTax = readInt(cursor, "tipBeforeTax");
    entity.enableSuggestedTips = readInt(cursor, "enableSuggestedTips");
    entity.suggestedTipPercent1 = BigDecimalConverter.fromString(readText(cursor, "suggestedTipPercent1"));
    entity.suggestedTipPercent2 = BigDecimalConverter.fromString(readText(cursor, "suggestedTipPercent2"));
    entity.suggestedTipPercent3 = BigDecimalConverter.fromString(readText(cursor, "suggestedTipPercent3"));
    entity.nonCashTipDeductFromNetSales = readInt(cursor, "nonCashTipDeductFromNetSales");
    entity.enableItemDiscount = readInt(cursor, "enableItemDiscount");
    entity.enableOrderDiscount = readInt(cursor, "enableOrderDiscount");
    entity.enablePriceOverride = readInt(cursor, "enablePriceOverride");
    entity.paymentGatewayProvider = readText(cursor, "paymentGatewayProvider");
    entity.paymentConfirmation = readInt(cursor, "paymentConfirmation");
    entity.overPaymentWarningPercent = readInt(cursor, "overPaymentWarningPercent");
    entity.paymentPopupAutoCloseTimeout = readInt(cursor, "paymentPopupAutoCloseTimeout");
    entity.alwaysOpenCashDrawer = readInt(cursor, "alwaysOpenCashDrawer");
    entity.enableCashInOut = readInt(cursor, "enableCashInOut");
    entity.roundCashAmount = readInt(cursor, "roundCashAmount");
    entity.printTicketNumber = readInt(cursor, "printTicketNumber");
    entity.ticketNumberRangeStart = readInt(cursor, "ticketNumberRangeStart");
    entity.ticketNumberRangeEnd = readInt(cursor, "ticketNumberRangeEnd");
    entity.printTicketNumberForTogo = readInt(cursor, "printTicketNumberForTogo");
    entity.printTicketNumberForDelivery = readInt(cursor, "printTicketNumberForDelivery");
    entity.printTicketNumberForOther = readInt(cursor, "printTicketNumberForOther");
    entity.printTicketNumberAsQrCode = readInt(cursor, "printTicketNumberAsQrCode");
    entity.printFullInvoiceNumber = readInt(cursor, "printFullInvoiceNumber");
    entity.printCustomerReceiptHeader = readInt(cursor, "printCustomerReceiptHeader");
    entity.printMerchantCopy = readInt(cursor, "printMerchantCopy");
    entity.printMerchantCopyOnReprint = readInt(cursor, "printMerchantCopyOnReprint");
    entity.receiptLanguage = readText(cursor, "receiptLanguage");
    entity.receiptFontSize = readInt(cursor, "receiptFontSize");
    entity.leavePageAfterPrintReceipt = readInt(cursor, "leavePageAfterPrintReceipt");
    entity.receiptCopiesDineIn = readInt(cursor, "receiptCopiesDineIn");
    entity.receiptCopiesTakeout = readInt(cursor, "receiptCopiesTakeout");
    entity.receiptCopiesDelivery = readInt(cursor, "receiptCopiesDelivery");
    entity.printReceiptBarcode = readInt(cursor, "printReceiptBarcode");
    entity.receiptConsolidateIdenticalItems = readInt(cursor, "receiptConsolidateIdenticalItems");
    entity.receiptMergeIdenticalWeightItems = readInt(cursor, "receiptMergeIdenticalWeightItems");
    entity.printReturnedItems = readInt(cursor, "printReturnedItems");
    entity.receiptPrintGuestCount = readInt(cursor, "receiptPrintGuestCount");
    entity.receiptPrintOrderNote = readInt(cursor, "receiptPrintOrderNote");
    entity.receiptPrintItemNote = readInt(cursor, "receiptPrintItemNote");
    entity.receiptPrintZeroPriceModifier = readInt(cursor, "receiptPrintZeroPriceModifier");
    entity.printVipInfo = readInt(cursor, "printVipInfo");
    entity.printVipBalance = readInt(cursor, "printVipBalance");
    entity.printVipPoints = readInt(cursor, "printVipPoints");
    entity.printVipForTakeout = readInt(cursor, "printVipForTakeout");
    entity.printVipForDelivery = readInt(cursor, "printVipForDelivery");
    entity.printChangeSlip = readInt(cursor, "printChangeSlip");
    entity.changeSlipShowOrderNumber = readInt(cursor, "changeSlipShowOrderNumber");
    entity.changeSlipShowDateTime = readInt(cursor, "changeSlipShowDateTime");
    entity.changeSlipShowServerName = readInt(cursor, "changeSlipShowServerName");
    entity.confirmBeforeSendKitchen = readInt(cursor, "confirmBeforeSendKitchen");
    entity.deleteItemSendKitchen = readInt(cursor, "deleteItemSendKitchen");
    entity.leavePageAfterSendKitchen = readInt(cursor, "leavePageAfterSendKitchen");
    entity.kitchenPrintOrderNote = readInt(cursor, "kitchenPrintOrderNote");
    entity.orderNoteColorInverted = readInt(cursor, "orderNoteColorInverted");
    entity.orderNoteFontSize = readInt(cursor, "orderNoteFontSize");
    entity.kitchenPrintItemNote = readInt(cursor, "kitchenPrintItemNote");
    entity.productDescriptionAsModifier = readInt(cursor, "productDescriptionAsModifier");
    entity.modifierColorInverted = readInt(cursor, "modifierColorInverted");
    entity.comboSubcomboPrintTogether = readInt(cursor, "comboSubcomboPrintTogether");
    entity.comboHeader = readInt(cursor, "comboHeader");
    entity.kitchenPrintInvoiceNumber = readInt(cursor, "kitchenPrintInvoiceNumber");
    entity.bigInvoiceNumber = readInt(cursor, "bigInvoiceNumber");
    entity.bigInvoiceNumberFontSize = readInt(cursor, "bigInvoiceNumberFontSize");
    entity.kitchenPrintPrinterName = readInt(cursor, "kitchenPrintPrinterName");
    entity.kitchenPrintEmployeeName = readInt(cursor, "kitchenPrintEmployeeName");
    entity.printKitchenSummaryTitle = readInt(cursor, "printKitchenSummaryTitle");
    entity.kitchenPrintDateTime = readInt(cursor, "kitchenPrintDateTime");
    entity.kitchenShowTimeOnly = readInt(cursor, "kitchenShowTimeOnly");
    entity.bigKitchenDate = readInt(cursor, "bigKitchenDate");
    entity.bigKitchenDateFontSize = readInt(cursor, "bigKitchenDateFontSize");
    entity.printVipRemarkOnKitchen = readInt(cursor, "printVipRemarkOnKitchen");
    entity.deletedItemColorInverted = readInt(cursor, "deletedItemColorInverted");
    entity.kitchenPrintTableName = readInt(cursor, "kitchenPrintTableName");
    entity.tableNameFontSize = readInt(cursor, "tableNameFontSize");
    entity.kitchenPrintTableNoFooter = readInt(cursor, "kitchenPrintTableNoFooter");
    entity.kitchenPrintGuestCount = readInt(cursor, "kitchenPrintGuestCount");
    entity.kitchenPrintSeatNumber = readInt(cursor, "kitchenPrintSeatNumber");
    entity.kitchenConsolidateIdenticalItems = readInt(cursor, "kitchenConsolidateIdenticalItems");
    entity.kitchenMergeIdenticalWeightItems = readInt(cursor, "kitchenMergeIdenticalWeightItems");
    entity.autoPrintSummary = readInt(cursor, "autoPrintSummary");
    entity.printFullSummaryWhenAddingItems = readInt(cursor, "printFullSummaryWhenAddingItems");
    entity.summaryPrintOrderNote = readInt(cursor, "summaryPrintOrderNote");
    entity.summaryConsolidatedItemQuantity = readInt(cursor, "summaryConsolidatedItemQuantity");
    entity.printSummaryForDineIn = readInt(cursor, "printSummaryForDineIn");
    entity.printSummaryForPickup = readInt(cursor, "printSummaryForPickup");
    entity.printSummaryForDelivery = readInt(cursor, "printSummaryForDelivery");
    entity.summaryLanguage = readText(cursor, "summaryLanguage");
    entity.summaryFontSize = readInt(cursor, "summaryFontSize");
    entity.summarySpaceAdjust = readInt(cursor, "summarySpaceAdjust");
    entity.labelPrintLeftOffset = readInt(cursor, "labelPrintLeftOffset");
    entity.labelPrintTopOffset = readInt(cursor, "labelPrintTopOffset");
    entity.labelVerticalGap = readInt(cursor, "labelVerticalGap");
    entity.labelPrintModifierInSingleLine = readInt(cursor, "labelPrintModifierInSingleLine");
    entity.labelPrintDateTime = readInt(cursor, "labelPrintDateTime");
    entity.labelPrintTableName = readInt(cursor, "labelPrintTableName");
    entity.enableLdwOnlineOrdering = readInt(cursor, "enableLdwOnlineOrdering");
    entity.enableOnlineOrderSound = readInt(cursor, "enableOnlineOrderSound");
    entity.onlineOrderSound = readText(cursor, "onlineOrderSound");
    entity.onlineOrderSoundRepeatUntilHandled = readInt(cursor, "onlineOrderSoundRepeatUntilHandled");
    entity.ldwApiEndpoint = readText(cursor, "ldwApiEndpoint");
    entity.ldwApiUsername = readText(cursor, "ldwApiUsername");
    entity.ldwApiPassword = readText(cursor, "ldwApiPassword");
    entity.uploadProductMenu = readInt(cursor, "uploadProductMenu");
    entity.syncSoldOutItems = readInt(cursor, "syncSoldOutItems");
    entity.soldOutSyncInterval = readInt(cursor, "soldOutSyncInterval");
    entity.allowZeroPriceItemUpload = readInt(cursor, "allowZeroPriceItemUpload");
    entity.allowOnlineOrderCombine = readInt(cursor, "allowOnlineOrderCombine");
    entity.addCustomerPhoneToOrderNote = readInt(cursor, "addCustomerPhoneToOrderNote");
    entity.ldwPrintSummary = readInt(cursor, "ldwPrintSummary");
    entity.ldwSummaryLanguage = readText(cursor, "ldwSummaryLanguage");
    entity.ldwPrintSummaryForDineIn = readInt(cursor, "ldwPrintSummaryForDineIn");
    entity.ldwPrintSummaryForTakeout = readInt(cursor, "ldwPrintSummaryForTakeout");
    entity.ldwKitchenPrintItemNote = readInt(cursor, "ldwKitchenPrintItemNote");
    entity.ldwKitchenPrintOrderNote = readInt(cursor, "ldwKitchenPrintOrderNote");
    entity.membershipMode = readText(cursor, "membershipMode");
    // Earn and redemption rates come back from text as BigDecimal.
    entity.vipPointEarnRate = BigDecimalConverter.fromString(readText(cursor, "vipPointEarnRate"));
    entity.vipPointRedemptionRate = BigDecimalConverter.fromString(readText(cursor, "vipPointRedemptionRate"));
    entity.vipLevelConfigJson = readText(cursor, "vipLevelConfigJson");
    entity.owEndpointUrl = readText(cursor, "owEndpointUrl");
    entity.owStoreId = readText(cursor, "owStoreId");
    entity.owApiToken = readText(cursor, "owApiToken");
    entity.owMerchantId = readText(cursor, "owMerchantId");
    entity.owUploadProductMenu = readInt(cursor, "owUploadProductMenu");
    entity.createBy = readLong(cursor, "createBy");
    entity.createTime = readText(cursor, "createTime");
    entity.updateBy = readLong(cursor, "updateBy");
    entity.updateTime = readText(cursor, "updateTime");
    return entity;
  }

  // Fills 16 placeholders in sync_payment_method column order.
  private static void bindPaymentMethod(final SupportSQLiteStatement statement, final PosSettingsEntities.PaymentMethodEntity entity) {
    bindNumber(statement, 1, entity.id);
    bindNumber(statement, 2, entity.storeId);
    bindText(statement, 3, entity.name1);
    bindText(statement, 4, entity.name2);
    bindText(statement, 5, entity.paymentType);
    bindNumber(statement, 6, entity.paymentGateway);
    bindNumber(statement, 7, entity.noChange);
    bindNumber(statement, 8, entity.nonRevenue);
    // surchargeRate is a decimal bound as text.
    bindText(statement, 9, BigDecimalConverter.toString(entity.surchargeRate));
    bindNumber(statement, 10, entity.status);
    bindNumber(statement, 11, entity.sort);
    bindNumber(statement, 12, entity.kioskAvailable);
    bindNumber(statement, 13, entity.createBy);
    bindText(statement, 14, entity.createTime);
    bindNumber(statement, 15, entity.updateBy);
    bindText(statement, 16, entity.updateTime);
  }

  // Reads a payment method by column name.
  private static PosSettingsEntities.PaymentMethodEntity readPaymentMethod(final Cursor cursor) {
    final PosSettingsEntities.PaymentMethodEntity entity = new PosSettingsEntities.PaymentMethodEntity();
    entity.id = readLong(cursor, "id");
    entity.storeId = readLong(cursor, "storeId");
    entity.name1 = readText(cursor, "name1");
    entity.name2 = readText(cursor, "name2");
    entity.paymentType = readText(cursor, "paymentType");
    entity.paymentGateway = readInt(cursor, "paymentGateway");
    entity.noChange = readInt(cursor, "noChange");
    entity.nonRevenue = readInt(cursor, "nonRevenue");
    entity.surchargeRate = BigDecimalConverter.fromString(readText(cursor, "surchargeRate"));
    entity.status = readInt(cursor, "status");
    entity.sort = readInt(cursor, "sort");
    entity.kioskAvailable = readInt(cursor, "kioskAvailable");
    entity.createBy = readLong(cursor, "createBy");
    entity.createTime = readText(cursor, "createTime");
    entity.updateBy = readLong(cursor, "updateBy");
    entity.updateTime = readText(cursor, "updateTime");
    return entity;
  }

  // Fills 12 placeholders in sync_discount_template column order.
  private static void bindDiscountTemplate(final SupportSQLiteStatement statement, final PosSettingsEntities.DiscountTemplateEntity entity) {
    bindNumber(statement, 1, entity.id);
    bindNumber(statement, 2, entity.storeId);
    bindText(statement, 3, entity.name);
    bindText(statement, 4, entity.discountType);
    // discountValue is a decimal bound as text.
    bindText(statement, 5, BigDecimalConverter.toString(entity.discountValue));
    bindText(statement, 6, entity.discountScope);
    bindNumber(statement, 7, entity.status);
    bindNumber(statement, 8, entity.sort);
    bindNumber(statement, 9, entity.createBy);
    bindText(statement, 10, entity.createTime);
    bindNumber(statement, 11, entity.updateBy);
    bindText(statement, 12, entity.updateTime);
  }

  // Reads a discount template, restoring discountValue as a BigDecimal.
  private static PosSettingsEntities.DiscountTemplateEntity readDiscountTemplate(final Cursor cursor) {
    final PosSettingsEntities.DiscountTemplateEntity entity = new PosSettingsEntities.DiscountTemplateEntity();
    entity.id = readLong(cursor, "id");
    entity.storeId = readLong(cursor, "storeId");
    entity.name = readText(cursor, "name");
    entity.discountType = readText(cursor, "discountType");
    entity.discountValue = BigDecimalConverter.fromString(readText(cursor, "discountValue"));
    entity.discountScope = readText(cursor, "discountScope");
    entity.status = readInt(cursor, "status");
    entity.sort = readInt(cursor, "sort");
    entity.createBy = readLong(cursor, "createBy");
    entity.createTime = readText(cursor, "createTime");
    entity.updateBy = readLong(cursor, "updateBy");
    entity.updateTime = readText(cursor, "updateTime");
    return entity;
  }

  // Fills 16 placeholders in sync_logical_printer column order.
  private static void bindLogicalPrinter(final SupportSQLiteStatement statement, final PosSettingsEntities.LogicalPrinterEntity entity) {
    bindNumber(statement, 1, entity.id);
    bindNumber(statement, 2, entity.storeId);
    bindText(statement, 3, entity.printerName);
    bindText(statement, 4, entity.remark);
    bindNumber(statement, 5, entity.status);
    bindNumber(statement, 6, entity.sort);
    bindText(statement, 7, entity.printMode);
    bindText(statement, 8, entity.productPrintLanguage);
    bindText(statement, 9, entity.modifierPrintLanguage);
    bindNumber(statement, 10, entity.itemNameFontSize);
    bindNumber(statement, 11, entity.modifierFontSize);
    bindNumber(statement, 12, entity.printShortName);
    bindNumber(statement, 13, entity.createBy);
    bindText(statement, 14, entity.createTime);
    bindNumber(statement, 15, entity.updateBy);
    bindText(statement, 16, entity.updateTime);
  }

  // Reads a logical printer by column name.
  private static PosSettingsEntities.LogicalPrinterEntity readLogicalPrinter(final Cursor cursor) {
    final PosSettingsEntities.LogicalPrinterEntity entity = new PosSettingsEntities.LogicalPrinterEntity();
    entity.id = readLong(cursor, "id");
    entity.storeId = readLong(cursor, "storeId");
    entity.printerName = readText(cursor, "printerName");
    entity.remark = readText(cursor, "remark");
    entity.status = readInt(cursor, "status");
    entity.sort = readInt(cursor, "sort");
    entity.printMode = readText(cursor, "printMode");
    entity.productPrintLanguage = readText(cursor, "productPrintLanguage");
    entity.modifierPrintLanguage = readText(cursor, "modifierPrintLanguage");
    entity.itemNameFontSize = readInt(cursor, "itemNameFontSize");
    entity.modifierFontSize = readInt(cursor, "modifierFontSize");
    entity.printShortName = readInt(cursor, "printShortName");
    entity.createBy = readLong(cursor, "createBy");
    entity.createTime = readText(cursor, "createTime");
    entity.updateBy = readLong(cursor, "updateBy");
    entity.updateTime = readText(cursor, "updateTime");
    return entity;
  }

  // Fills the 22 device placeholders. Both the device INSERT and UPDATE use this order.
  private static void bindDevice(final SupportSQLiteStatement statement, final DeviceEntities.RegisteredDeviceEntity entity) {
    // deviceId is text and comes first, unlike the numeric id that leads the sync tables.
    bindText(statement, 1, entity.deviceId);
    bindNumber(statement, 2, entity.serverId);
    bindNumber(statement, 3, entity.storeId);
    bindNumber(statement, 4, entity.storeLicenseId);
    bindText(statement, 5, entity.databaseCode);
    bindText(statement, 6, entity.code);
    bindText(statement, 7, entity.deviceName);
    bindText(statement, 8, entity.deviceType);
    bindText(statement, 9, entity.stationNumber);
    bindText(statement, 10, entity.deviceDisplayCode);
    bindNumber(statement, 11, entity.boxAppEnabled);
    bindText(statement, 12, entity.status);
    bindNumber(statement, 13, entity.isActive);
    bindText(statement, 14, entity.registeredAt);
    bindText(statement, 15, entity.lastHeartbeatTime);
    bindText(statement, 16, entity.startDate);
    bindText(statement, 17, entity.endDate);
    bindNumber(statement, 18, entity.graceDays);
    bindText(statement, 19, entity.localStartDate);
    bindText(statement, 20, entity.localEndDate);
    bindText(statement, 21, entity.localBoundTime);
    bindText(statement, 22, entity.localBeatTime);
  }

  // Reads a device by column name. deviceId, status and the date columns come back as text.
  private static DeviceEntities.RegisteredDeviceEntity readDevice(final Cursor cursor) {
    final DeviceEntities.RegisteredDeviceEntity entity = new DeviceEntities.RegisteredDeviceEntity();
    entity.deviceId = readText(cursor, "deviceId");
    entity.serverId = readLong(cursor, "serverId");
    entity.storeId = readLong(cursor, "storeId");
    entity.storeLicenseId = readLong(cursor, "storeLicenseId");
    entity.databaseCode = readText(cursor, "databaseCode");
    entity.code = readText(cursor, "code");
    entity.deviceName = readText(cursor, "deviceName");
    entity.deviceType = readText(cursor, "deviceType");
    entity.stationNumber = readText(cursor, "stationNumber");
    entity.deviceDisplayCode = readText(cursor, "deviceDisplayCode");
    entity.boxAppEnabled = readInt(cursor, "boxAppEnabled");
    entity.status = readText(cursor, "status");
    entity.isActive = readInt(cursor, "isActive");
    entity.registeredAt = readText(cursor, "registeredAt");
    entity.lastHeartbeatTime = readText(cursor, "lastHeartbeatTime");
    entity.startDate = readText(cursor, "startDate");
    entity.endDate = readText(cursor, "endDate");
    entity.graceDays = readInt(cursor, "graceDays");
    entity.localStartDate = readText(cursor, "localStartDate");
    entity.localEndDate = readText(cursor, "localEndDate");
    entity.localBoundTime = readText(cursor, "localBoundTime");
    entity.localBeatTime = readText(cursor, "localBeatTime");
    return entity;
  }

  // Fills the two store profile placeholders.
  private static void bindStoreProfile(final SupportSQLiteStatement statement, final StoreProfileEntity entity) {
    // id is bound with bindLong directly, with no NULL branch as bindNumber has, so it is always
    // written as a number.
    statement.bindLong(1, entity.id);
    bindText(statement, 2, entity.payload);
  }

  // Reads the single profile row.
  private static StoreProfileEntity readStoreProfile(final Cursor cursor) {
    final StoreProfileEntity entity = new StoreProfileEntity();
    // id is read with getInt directly, without the isNull check the readX helpers apply.
    entity.id = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "id"));
    entity.payload = readText(cursor, "payload");
    return entity;
  }

  // Binds the only column, the text class code.
  private static void bindTaxClass(final SupportSQLiteStatement statement, final TaxEntities.TaxClassEntity entity) {
    bindText(statement, 1, entity.taxClassCode);
  }

  // Rebuilds a tax class from its code.
  private static TaxEntities.TaxClassEntity readTaxClass(final Cursor cursor) {
    final TaxEntities.TaxClassEntity entity = new TaxEntities.TaxClassEntity();
    entity.taxClassCode = readText(cursor, "taxClassCode");
    return entity;
  }

  // Fills nine placeholders, all text. rate passes through BigDecimalConverter first.
  private static void bindTaxItem(final SupportSQLiteStatement statement, final TaxEntities.TaxItemEntity entity) {
    bindText(statement, 1, entity.taxItemKey);
    bindText(statement, 2, entity.taxClassCode);
    bindText(statement, 3, entity.code);
    bindText(statement, 4, entity.type);
    bindText(statement, 5, entity.name);
    bindText(statement, 6, entity.startDate);
    bindText(statement, 7, entity.endDate);
    // The rate is converted to text so its decimal digits are stored as written.
    bindText(statement, 8, BigDecimalConverter.toString(entity.rate));
    bindText(statement, 9, entity.rateType);
  }

  // Reads a tax item by column name, restoring rate as a BigDecimal.
  private static TaxEntities.TaxItemEntity readTaxItem(final Cursor cursor) {
    final TaxEntities.TaxItemEntity entity = new TaxEntities.TaxItemEntity();
    entity.taxItemKey = readText(cursor, "taxItemKey");
    entity.taxClassCode = readText(cursor, "taxClassCode");
    entity.code = readText(cursor, "code");
    entity.type = readText(cursor, "type");
    entity.name = readText(cursor, "name");
    entity.startDate = readText(cursor, "startDate");
    entity.endDate = readText(cursor, "endDate");
    entity.rate = BigDecimalConverter.fromString(readText(cursor, "rate"));
    entity.rateType = readText(cursor, "rateType");
    return entity;
  }

  // Fills seven placeholders. dataModule is text, and serverId, storeId and version are integers.
  private static void bindDataVersion(final SupportSQLiteStatement statement, final DataVersionEntity entity) {
    bindText(statement, 1, entity.dataModule);
    bindNumber(statement, 2, entity.serverId);
    bindNumber(statement, 3, entity.storeId);
    bindText(statement, 4, entity.url);
    bindNumber(statement, 5, entity.version);
    bindText(statement, 6, entity.updateTime);
    bindText(statement, 7, entity.localUpdateTime);
  }

  // Reads a version row by column name.
  private static DataVersionEntity readDataVersion(final Cursor cursor) {
    final DataVersionEntity entity = new DataVersionEntity();
    entity.dataModule = readText(cursor, "dataModule");
    entity.serverId = readLong(cursor, "serverId");
    entity.storeId = readLong(cursor, "storeId");
    entity.url = readText(cursor, "url");
    // version comes back as a Long, null when the column is NULL.
    entity.version = readLong(cursor, "version");
    entity.updateTime = readText(cursor, "updateTime");
    entity.localUpdateTime = readText(cursor, "localUpdateTime");
    return entity;
  }

  // Binds text or NULL. Going through here keeps a Java null as SQL NULL instead of passing null
  // to bindString.
  private static void bindText(final SupportSQLiteStatement statement, final int index, final String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  // Binds any Number as a 64-bit integer, or NULL for null.
  private static void bindNumber(final SupportSQLiteStatement statement, final int index, final Number value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      // longValue() keeps whole values and drops a fraction, so 2.9 would bind as 2. That is why
      // decimals go through bindText instead.
      statement.bindLong(index, value.longValue());
    }
  }

  // Looks the column up by name and returns its text, or null for a NULL column.
  private static String readText(final Cursor cursor, final String column) {
    final int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    // The isNull check comes first, so a NULL column comes back as Java null and not as whatever
    // getString would return for it.
    return cursor.isNull(index) ? null : cursor.getString(index);
  }

  // Returns a Long, or null for a NULL column. Cursor leaves the result of getLong on NULL to the
  // implementation, so the isNull check is what makes unset values come back as null and not as 0.
  private static Long readLong(final Cursor cursor, final String column) {
    final int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(index) ? null : cursor.getLong(index);
  }

  // Returns an Integer, or null for a NULL column. The isNull check keeps NULL from being read as
  // a number.
  private static Integer readInt(final Cursor cursor, final String column) {
    final int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(index) ? null : cursor.getInt(index);
  }

  // Stored as an integer: non-zero reads as true, 0 as false, NULL stays null.
  private static Boolean readBoolean(final Cursor cursor, final String column) {
    final Integer value = readInt(cursor, column);
    return value == null ? null : value != 0;
  }

  // Room asks each DAO for the type converters it needs. The list is empty because
  // BigDecimalConverter is called directly, as a static helper, in the bind and read methods.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
