/*
 * Converts a pos settings response into database entity rows: one settings row plus lists of
 * payment method, discount template and logical printer rows, returned together in a
 * PosSettingsRows holder. The single public entry point, map, first copies the settings fields one
 * by one, filling a few defaults. It then walks each child list in turn and appends one entity per
 * element. Missing ids or store ids throw IllegalArgumentException, so either the whole response
 * maps or the caller gets no rows at all. The class keeps no state between calls, so each call
 * builds fresh rows from the given response only.
 */
package com.mirafen.pos.sync.persistence.mapper;

import com.mirafen.pos.sync.dto.PosSettingsResponse;
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities.DiscountTemplateEntity;
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities.LogicalPrinterEntity;
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities.PaymentMethodEntity;
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities.PosSettingsEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pure mapper from the pos settings response to entity rows.
 */
public final class PosSettingsEntityMapper {
    /**
     * Private so the class cannot be instantiated; every member is static and callers use
     * PosSettingsEntityMapper.map directly.
     */
    private PosSettingsEntityMapper() {
    }

    /**
     * Builds the result in one pass: the settings entity first, then the holder wrapping it, then
     * the three child loops that fill the holder's lists. Any required value that is null aborts
     * with IllegalArgumentException partway through, and the partly built holder is simply
     * dropped, never returned.
     */
    public static PosSettingsRows map(PosSettingsResponse response) {
        // A missing response and a response without data are rejected with the same message,
        // because there is nothing to map in either case.
        if (response == null || response.data == null) {
            throw new IllegalArgumentException("posSettings.data is required");
        }

        PosSettingsResponse.PosSettingsDto src = response.data;
        PosSettingsEntity settings = new PosSettingsEntity();
        // A null id becomes 0L instead of failing, so a settings payload without an id still maps;
        // for example id null gives settings.id 0, id 42 stays 42.
        settings.id = src.id == null ? 0L : src.id;
        // Unlike id, the store id has no default; a null storeId throws "posSettings.storeId is
        // required" before any further field is copied.
        settings.storeId = require(src.storeId, "posSettings.storeId");
        // From here on, most fields are copied as they are, so a null in the response stays null
        // in the entity; only the fields with an explicit fallback below differ.
        settings.accountingDayCutTime = src.accountingDayCutTime;
        settings.enableSoldOutControl = src.enableSoldOutControl;
        settings.enableProductSerialNumber = src.enableProductSerialNumber;
        settings.autoEnableBarcodeScan = src.autoEnableBarcodeScan;
        settings.autoSelectModifier = src.autoSelectModifier;
        settings.autoDecimalInput = src.autoDecimalInput;
        settings.useQuantityAsWeight = src.useQuantityAsWeight;
        settings.manualWeight = src.manualWeight;
        settings.duplicateWeightWarning = src.duplicateWeightWarning;
        settings.mergeProductWeight = src.mergeProductWeight;
        settings.delayedWeightEntry = src.delayedWeightEntry;
        // Only an absent value falls back to 1; an explicit value such as 0 is kept, so a response
        // can still turn the option off.
        settings.posMonitoringLog = src.posMonitoringLog == null ? 1 : src.posMonitoringLog;
        // Retention is kept only when it lies in the inclusive range 1 to 365 that validRetention
        // checks; anything else, including null, becomes 30. For example 7 stays 7, 365 stays 365,
        // while 0, 400 and null all become 30.
        settings.posOperationLogRetentionDays = validRetention(src.posOperationLogRetentionDays)
                ? src.posOperationLogRetentionDays
                : 30;
        settings.idleAutoLogoutTimeout = src.idleAutoLogoutTimeout;
        settings.posUiLanguage = src.posUiLanguage;
        settings.posMenuLanguage = src.posMenuLanguage;
        settings.ticketingDisplayRows = src.ticketingDisplayRows;
        settings.ticketingTicketKeepTime = src.ticketingTicketKeepTime;
        settings.ticketingDisplayLanguage = src.ticketingDisplayLanguage;
        settings.ticketingDisplayDirection = src.ticketingDisplayDirection;
        settings.ticketingTitleFontSize = src.ticketingTitleFontSize;
        settings.ticketingPickupNumberFontSize = src.ticketingPickupNumberFontSize;
        settings.ticketingPickupNumberFontWeight = src.ticketingPickupNumberFontWeight;
        settings.ticketingLeftPanelBackgroundColor = src.ticketingLeftPanelBackgroundColor;
        settings.ticketingRightPanelBackgroundColor = src.ticketingRightPanelBackgroundColor;
        settings.ticketingPreparingPickupNumberFontColor = src.ticketingPreparingPickupNumberFontColor;
        settings.ticketingReadyPickupNumberFontColor = src.ticketingReadyPickupNumberFontColor;
        settings.popupOrderEvent = src.popupOrderEvent;
        settings.orderEventInterval = src.orderEventInterval;
        settings.popupBellEvent = src.popupBellEvent;
        settings.showCheckout = src.showCheckout;
        settings.requireGuestCount = src.requireGuestCount;
        settings.adultLabel = src.adultLabel;
        settings.childLabel = src.childLabel;
        settings.showOpenTableTimer = src.showOpenTableTimer;
        settings.tableFlashWarningMinutes = src.tableFlashWarningMinutes;
        settings.seatNumberFunction = src.seatNumberFunction;
        settings.printReceiptOnHold = src.printReceiptOnHold;
        settings.sendKitchenOnHold = src.sendKitchenOnHold;
        settings.delaySendKitchenOnHoldWithTimer = src.delaySendKitchenOnHoldWithTimer;
        settings.priceIncludesTax = src.priceIncludesTax;
        settings.taxExemptEnable = src.taxExemptEnable;
        settings.serviceChargeName = src.serviceChargeName;
        settings.serviceChargeStatus = src.serviceChargeStatus;
        settings.serviceChargeType = src.serviceChargeType;
        settings.serviceChargeRateAmount = src.serviceChargeRateAmount;
        settings.serviceChargeAfterDiscount = src.serviceChargeAfterDiscount;
        settings.serviceChargeAfterTax = src.serviceChargeAfterTax;
        settings.serviceChargeApplyTax = src.serviceChargeApplyTax;
        settings.serviceChargeNonRevenue = src.serviceChargeNonRevenue;
        settings.serviceChargeOpenPrice = src.serviceChargeOpenPrice;
        settings.serviceChargeApplyToTableType = src.serviceChargeApplyToTableType;
        settings.tipBeforeTax = src.tipBeforeTax;
        settings.enableSuggestedTips = src.enableSuggestedTips;
        settings.suggestedTipPercent1 = src.suggestedTipPercent1;
        settings.suggestedTipPercent2 = src.suggestedTipPercent2;
        settings.suggestedTipPercent3 = src.suggestedTipPercent3;
        settings.nonCashTipDeductFromNetSales = src.nonCashTipDeductFromNetSales;
        settings.enableItemDiscount = src.enableItemDiscount;
        settings.enableOrderDiscount = src.enableOrderDiscount;
        settings.enablePriceOverride = src.enablePriceOverride;
        settings.paymentGatewayProvider = src.paymentGatewayProvider;
        settings.paymentConfirmation = src.paymentConfirmation;
        settings.overPaymentWarningPercent = src.overPaymentWarningPercent;
        settings.paymentPopupAutoCloseTimeout = src.paymentPopupAutoCloseTimeout;
        settings.alwaysOpenCashDrawer = src.alwaysOpenCashDrawer;
        settings.enableCashInOut = src.enableCashInOut;
        settings.roundCashAmount = src.roundCashAmount;
        settings.printTicketNumber = src.printTicketNumber;
        settings.ticketNumberRangeStart = src.ticketNumberRangeStart;
        settings.ticketNumberRangeEnd = src.ticketNumberRangeEnd;
        settings.printTicketNumberForTogo = src.printTicketNumberForTogo;
        settings.printTicketNumberForDelivery = src.printTicketNumberForDelivery;
        settings.printTicketNumberForOther = src.printTicketNumberForOther;
        settings.printTicketNumberAsQrCode = src.printTicketNumberAsQrCode;
        settings.printFullInvoiceNumber = src.printFullInvoiceNumber;
        settings.printCustomerReceiptHeader = src.printCustomerReceiptHeader;
        settings.printMerchantCopy = src.printMerchantCopy;
        settings.printMerchantCopyOnReprint = src.printMerchantCopyOnReprint;
        settings.receiptLanguage = src.receiptLanguage;
        settings.receiptFontSize = src.receiptFontSize;
        settings.leavePageAfterPrintReceipt = src.leavePageAfterPrintReceipt;
        settings.receiptCopiesDineIn = src.receiptCopiesDineIn;
        settings.receiptCopiesTakeout = src.receiptCopiesTakeout;
        settings.receiptCopiesDelivery = src.receiptCopiesDelivery;
        settings.printReceiptBarcode = src.printReceiptBarcode;
        settings.receiptConsolidateIdenticalItems = src.receiptConsolidateIdenticalItems;
        settings.receiptMergeIdenticalWeightItems = src.receiptMergeIdenticalWeightItems;
        settings.printReturnedItems = src.printReturnedItems;
        settings.receiptPrintGuestCount = src.receiptPrintGuestCount;
        settings.receiptPrintOrderNote = src.receiptPrintOrderNote;
        settings.receiptPrintItemNote = src.receiptPrintItemNote;
        settings.receiptPrintZeroPriceModifier = src.receiptPrintZeroPriceModifier;
        settings.printVipInfo = src.printVipInfo;
        settings.printVipBalance = src.printVipBalance;
        settings.printVipPoints = src.printVipPoints;
        settings.printVipForTakeout = src.printVipForTakeout;
        settings.printVipForDelivery = src.printVipForDelivery;
        settings.printChangeSlip = src.printChangeSlip;
        settings.changeSlipShowOrderNumber = src.changeSlipShowOrderNumber;
        settings.changeSlipShowDateTime = src.changeSlipShowDateTime;
        settings.changeSlipShowServerName = src.changeSlipShowServerName;
        settings.confirmBeforeSendKitchen = src.confirmBeforeSendKitchen;
        settings.deleteItemSendKitchen = src.deleteItemSendKitchen;
        settings.leavePageAfterSendKitchen = src.leavePageAfterSendKitchen;
        settings.kitchenPrintOrderNote = src.kitchenPrintOrderNote;
        settings.orderNoteColorInverted = src.orderNoteColorInverted;
        settings.orderNoteFontSize = src.orderNoteFontSize;
        settings.kitchenPrintItemNote = src.kitchenPrintItemNote;
        settings.productDescriptionAsModifier = src.productDescriptionAsModifier;
        settings.modifierColorInverted = src.modifierColorInverted;
        settings.comboSubcomboPrintTogether = src.comboSubcomboPrintTogether;
        settings.comboHeader = src.comboHeader;
        settings.kitchenPrintInvoiceNumber = src.kitchenPrintInvoiceNumber;
        settings.bigInvoiceNumber = src.bigInvoiceNumber;
        settings.bigInvoiceNumberFontSize = src.bigInvoiceNumberFontSize;
        settings.kitchenPrintPrinterName = src.kitchenPrintPrinterName;
        settings.kitchenPrintEmployeeName = src.kitchenPrintEmployeeName;
        settings.printKitchenSummaryTitle = src.printKitchenSummaryTitle;
        settings.kitchenPrintDateTime = src.kitchenPrintDateTime;
        settings.kitchenShowTimeOnly = src.kitchenShowTimeOnly;
        settings.bigKitchenDate = src.bigKitchenDate;
        settings.bigKitchenDateFontSize = src.bigKitchenDateFontSize;
        settings.printVipRemarkOnKitchen = src.printVipRemarkOnKitchen;
        settings.deletedItemColorInverted = src.deletedItemColorInverted;
        settings.kitchenPrintTableName = src.kitchenPrintTableName;
        settings.tableNameFontSize = src.tableNameFontSize;
        settings.kitchenPrintTableNoFooter = src.kitchenPrintTableNoFooter;
        settings.kitchenPrintGuestCount = src.kitchenPrintGuestCount;
        settings.kitchenPrintSeatNumber = src.kitchenPrintSeatNumber;
        settings.kitchenConsolidateIdenticalItems = src.kitchenConsolidateIdenticalItems;
        settings.kitchenMergeIdenticalWeightItems = src.kitchenMergeIdenticalWeightItems;
        settings.autoPrintSummary = src.autoPrintSummary;
        settings.printFullSummaryWhenAddingItems = src.printFullSummaryWhenAddingItems;
        settings.summaryPrintOrderNote = src.summaryPrintOrderNote;
        settings.summaryConsolidatedItemQuantity = src.summaryConsolidatedItemQuantity;
        settings.printSummaryForDineIn = src.printSummaryForDineIn;
        settings.printSummaryForPickup = src.printSummaryForPickup;
        settings.printSummaryForDelivery = src.printSummaryForDelivery;
        settings.summaryLanguage = src.summaryLanguage;
        settings.summaryFontSize = src.summaryFontSize;
        settings.summarySpaceAdjust = src.summarySpaceAdjust;
        settings.labelPrintLeftOffset = src.labelPrintLeftOffset;
        settings.labelPrintTopOffset = src.labelPrintTopOffset;
        settings.labelVerticalGap = src.labelVerticalGap;
        settings.labelPrintModifierInSingleLine = src.labelPrintModifierInSingleLine;
        settings.labelPrintDateTime = src.labelPrintDateTime;
        settings.labelPrintTableName = src.labelPrintTableName;
        settings.enableLdwOnlineOrdering = src.enableLdwOnlineOrdering;
        settings.enableOnlineOrderSound = src.enableOnlineOrderSound;
        settings.onlineOrderSound = src.onlineOrderSound;
        settings.onlineOrderSoundRepeatUntilHandled = src.onlineOrderSoundRepeatUntilHandled;
        settings.ldwApiEndpoint = src.ldwApiEndpoint;
        settings.ldwApiUsername = src.ldwApiUsername;
        settings.ldwApiPassword = src.ldwApiPassword;
        settings.uploadProductMenu = src.uploadProductMenu;
        settings.syncSoldOutItems = src.syncSoldOutItems;
        settings.soldOutSyncInterval = src.soldOutSyncInterval;
        settings.allowZeroPriceItemUpload = src.allowZeroPriceItemUpload;
        settings.allowOnlineOrderCombine = src.allowOnlineOrderCombine;
        settings.addCustomerPhoneToOrderNote = src.addCustomerPhoneToOrderNote;
        settings.ldwPrintSummary = src.ldwPrintSummary;
        settings.ldwSummaryLanguage = src.ldwSummaryLanguage;
        settings.ldwPrintSummaryForDineIn = src.ldwPrintSummaryForDineIn;
        settings.ldwPrintSummaryForTakeout = src.ldwPrintSummaryForTakeout;
        settings.ldwKitchenPrintItemNote = src.ldwKitchenPrintItemNote;
        settings.ldwKitchenPrintOrderNote = src.ldwKitchenPrintOrderNote;
        settings.membershipMode = src.membershipMode;
        settings.vipPointEarnRate = src.vipPointEarnRate;
        settings.vipPointRedemptionRate = src.vipPointRedemptionRate;
        settings.vipLevelConfigJson = src.vipLevelConfigJson;
        settings.owEndpointUrl = src.owEndpointUrl;
        settings.owStoreId = src.owStoreId;
        settings.owApiToken = src.owApiToken;
        settings.owMerchantId = src.owMerchantId;
        settings.owUploadProductMenu = src.owUploadProductMenu;
        // Audit fields come from the response rather than being stamped at mapping time, so the
        // stored rows show when and by whom the server-side record was created and last changed.
        settings.createBy = src.createBy;
        settings.createTime = src.createTime;
        settings.updateBy = src.updateBy;
        settings.updateTime = src.updateTime;

        // The holder is created only after every settings field is set; its three lists start
        // empty and the loops below fill them.
        PosSettingsRows rows = new PosSettingsRows(settings);
        // A null paymentMethods list is treated as empty through safe, so the loop just runs zero
        // times and the holder keeps an empty list.
        for (PosSettingsResponse.PaymentMethodDto method : safe(src.paymentMethods)) {
            PaymentMethodEntity row = new PaymentMethodEntity();
            // The id is checked before storeId, so when both are missing the message names
            // paymentMethod.id; the child's storeId is taken from the child itself and is not
            // compared with settings.storeId.
            row.id = require(method.id, "paymentMethod.id");
            row.storeId = require(method.storeId, "paymentMethod.storeId");
            row.name1 = method.name1;
            row.name2 = method.name2;
            row.paymentType = method.paymentType;
            row.paymentGateway = method.paymentGateway;
            row.noChange = method.noChange;
            row.nonRevenue = method.nonRevenue;
            row.surchargeRate = method.surchargeRate;
            row.status = method.status;
            row.sort = method.sort;
            row.kioskAvailable = method.kioskAvailable;
            row.createBy = method.createBy;
            row.createTime = method.createTime;
            row.updateBy = method.updateBy;
            row.updateTime = method.updateTime;
            // Rows are appended in response order without any merging, so two elements with the
            // same id produce two rows.
            rows.paymentMethods.add(row);
        }

        // Discount templates follow the same rules as payment methods: a null list yields no rows,
        // and id and storeId are both required, with id checked first.
        for (PosSettingsResponse.DiscountTemplateDto template : safe(src.discountTemplates)) {
            DiscountTemplateEntity row = new DiscountTemplateEntity();
            row.id = require(template.id, "discountTemplate.id");
            row.storeId = require(template.storeId, "discountTemplate.storeId");
            row.name = template.name;
            row.discountType = template.discountType;
            row.discountValue = template.discountValue;
            row.discountScope = template.discountScope;
            row.status = template.status;
            row.sort = template.sort;
            row.createBy = template.createBy;
            row.createTime = template.createTime;
            row.updateBy = template.updateBy;
            row.updateTime = template.updateTime;
            // Appended in source order; no filtering by status is done here, so inactive templates
            // are stored too.
            rows.discountTemplates.add(row);
        }

        // Logical printers are mapped last under the same rules; a failure here still discards the
        // settings and the rows already built for the other two lists.
        for (PosSettingsResponse.LogicalPrinterDto printer : safe(src.logicalPrinters)) {
            LogicalPrinterEntity row = new LogicalPrinterEntity();
            row.id = require(printer.id, "logicalPrinter.id");
            row.storeId = require(printer.storeId, "logicalPrinter.storeId");
            row.printerName = printer.printerName;
            row.remark = printer.remark;
            row.status = printer.status;
            row.sort = printer.sort;
            row.printMode = printer.printMode;
            row.productPrintLanguage = printer.productPrintLanguage;
            row.modifierPrintLanguage = printer.modifierPrintLanguage;
            row.itemNameFontSize = printer.itemNameFontSize;
            row.modifierFontSize = printer.modifierFontSize;
            row.printShortName = printer.printShortName;
            row.createBy = printer.createBy;
            row.createTime = printer.createTime;
            row.updateBy = printer.updateBy;
            row.updateTime = printer.updateTime;
            // Like the other loops, every element of the list becomes exactly one row in the same
            // position.
            rows.logicalPrinters.add(row);
        }

        // The returned holder contains the settings entity and all three lists; each list may be
        // empty but is never null.
        return rows;
    }

    /**
     * Returns the value unchanged so callers can assign and validate in one expression; the field
     * name forms the message, for example "logicalPrinter.id is required".
     */
    private static Long require(Long value, String field) {
        if (value == null) {
            throw new IllegalArgumentException(field + " is required");
        }
        return value;
    }

    /**
     * Both bounds are inclusive: 1 and 365 pass, while 0 and 366 fail; null fails before the
     * numeric comparison, so unboxing never sees a null.
     */
    private static boolean validRetention(Integer value) {
        return value != null && value >= 1 && value <= 365;
    }

    /**
     * Lets the loops iterate without null checks; the empty list from Collections.emptyList is
     * only read here, never added to.
     */
    private static <T> List<T> safe(List<T> values) {
        return values == null ? Collections.emptyList() : values;
    }

    /**
     * Groups the output of one map call so callers can persist the settings row and its child rows
     * together; the constructor is private, so only the mapper creates instances.
     */
    public static final class PosSettingsRows {
        /**
         * The settings reference is fixed at construction; its fields remain public and can still
         * be changed by whoever holds the holder.
         */
        public final PosSettingsEntity settings;
        /**
         * Each list is final as a reference but is a mutable ArrayList, which is how map fills it
         * after construction.
         */
        public final List<PaymentMethodEntity> paymentMethods = new ArrayList<>();
        public final List<DiscountTemplateEntity> discountTemplates = new ArrayList<>();
        public final List<LogicalPrinterEntity> logicalPrinters = new ArrayList<>();

        /**
         * Takes only the settings entity; the child lists are initialised by their field
         * declarations and are filled afterwards by map.
         */
        private PosSettingsRows(PosSettingsEntity settings) {
            this.settings = settings;
        }
    }
}
