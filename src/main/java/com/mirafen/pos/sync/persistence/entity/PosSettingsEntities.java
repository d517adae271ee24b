/*
 * Groups plain data records for a store's POS configuration: one wide settings record and three
 * smaller records for payment methods, discount templates and logical printers. Every field is
 * public and mutable, and there are no methods, so callers read and assign fields directly and
 * nothing here validates, converts or defaults a value. Boxed types are used throughout, so any
 * field can be null when a source leaves it out, and readers must handle that case.
 */
package com.mirafen.pos.sync.persistence.entity;

import java.math.BigDecimal;

public final class PosSettingsEntities {
    /**
     * Private constructor keeps the outer class from being instantiated; it only serves as a
     * namespace for the nested static types.
     */
    private PosSettingsEntities() {
    }

    /**
     * One flat record of store-wide settings, with storeId alongside id. Switches, counts and
     * sizes are Integer rather than boolean or int, so how a flag is encoded and what null means
     * are both decided by the code that reads them.
     */
    public static class PosSettingsEntity {
        public Long id;
        public Long storeId;
        public String posMenuLanguage;
        public String posUiLanguage;
        public String receiptLanguage;
        public String summaryLanguage;
        /**
         * Held as text, not a time type; its format is whatever the writer stored, and nothing
         * here parses it.
         */
        public String accountingDayCutTime;
        public Integer receiptFontSize;
        public Integer receiptConsolidateIdenticalItems;
        public Integer receiptMergeIdenticalWeightItems;
        public Integer receiptCopiesDineIn;
        public Integer receiptCopiesTakeout;
        public Integer receiptCopiesDelivery;
        public Integer receiptPrintGuestCount;
        public Integer receiptPrintItemNote;
        public Integer receiptPrintOrderNote;
        public Integer receiptPrintZeroPriceModifier;
        public Integer printReceiptOnHold;
        public Integer printReceiptBarcode;
        public Integer printTicketNumberForTogo;
        public Integer printTicketNumberForDelivery;
        public Integer printTicketNumberForOther;
        public Integer printMerchantCopyOnReprint;
        public Integer printFullInvoiceNumber;
        public Integer bigInvoiceNumber;
        /**
         * Font sizes are bare Integers; no range is checked here, so an out-of-range size passes
         * through unchanged.
         */
        public Integer bigInvoiceNumberFontSize;
        public Integer changeSlipShowDateTime;
        public Integer changeSlipShowOrderNumber;
        public Integer changeSlipShowServerName;
        public Integer printChangeSlip;
        public Integer summaryConsolidatedItemQuantity;
        public Integer summaryPrintOrderNote;
        public Integer summaryFontSize;
        public Integer summarySpaceAdjust;
        public Integer printFullSummaryWhenAddingItems;
        public Integer printTicketNumber;
        public Integer printTicketNumberAsQrCode;
        /**
         * Start and end of the ticket number range are independent fields; nothing here checks
         * that start does not exceed end, or that either is set.
         */
        public Integer ticketNumberRangeStart;
        public Integer ticketNumberRangeEnd;
        public Integer printKitchenSummaryTitle;
        public Integer deletedItemColorInverted;
        public Integer kitchenConsolidateIdenticalItems;
        public Integer kitchenMergeIdenticalWeightItems;
        public Integer productDescriptionAsModifier;
        public Integer kitchenPrintOrderNote;
        public Integer kitchenPrintItemNote;
        public Integer kitchenPrintGuestCount;
        public Integer kitchenPrintDateTime;
        public Integer kitchenPrintTableName;
        public Integer kitchenPrintPrinterName;
        public Integer kitchenPrintEmployeeName;
        public Integer kitchenPrintTableNoFooter;
        public Integer bigKitchenDate;
        public Integer bigKitchenDateFontSize;
        public Integer modifierColorInverted;
        public Integer orderNoteColorInverted;
        public Integer orderNoteFontSize;
        public Integer kitchenPrintInvoiceNumber;
        public Integer kitchenPrintSeatNumber;
        public Integer labelPrintModifierInSingleLine;
        public Integer labelPrintDateTime;
        public Integer labelPrintTableName;
        public Integer labelPrintLeftOffset;
        public Integer labelPrintTopOffset;
        public Integer labelVerticalGap;
        public Integer tableNameFontSize;
        public Integer printVipInfo;
        public Integer printVipPoints;
        public Integer printVipBalance;
        public Integer printMerchantCopy;
        public Integer printVipRemarkOnKitchen;
        public Integer printReturnedItems;
        public Integer printCustomerReceiptHeader;
        public Integer kitchenShowTimeOnly;
        public Integer tableFlashWarningMinutes;
        public Integer sendKitchenOnHold;
        public Integer confirmBeforeSendKitchen;
        public Integer leavePageAfterSendKitchen;
        public Integer leavePageAfterPrintReceipt;
        public Integer addCustomerPhoneToOrderNote;
        public Integer allowZeroPriceItemUpload;
        public Integer enableLdwOnlineOrdering;
        /**
         * Endpoint and credentials for this integration are plain String fields on the same record
         * as the print and display settings.
         */
        public String ldwApiEndpoint;
        public String ldwApiUsername;
        public String ldwApiPassword;
        public String ldwSummaryLanguage;
        public Integer ldwKitchenPrintOrderNote;
        public Integer ldwKitchenPrintItemNote;
        public Integer printSummaryForDineIn;
        public Integer printSummaryForPickup;
        public Integer printSummaryForDelivery;
        public Integer ldwPrintSummary;
        public Integer enableProductSerialNumber;
        public Integer showCheckout;
        public Integer autoDecimalInput;
        public Integer requireGuestCount;
        public Integer seatNumberFunction;
        /**
         * Creator and updater are kept as Long ids, and both times as String rather than a date
         * type.
         */
        public Long createBy;
        public String createTime;
        public Long updateBy;
        public String updateTime;
        /**
         * Three fixed slots rather than a list, held as BigDecimal so a value such as 12.5 keeps
         * its exact decimal digits; whether 15 or 0.15 stands for fifteen percent is not fixed
         * here.
         */
        public BigDecimal suggestedTipPercent1;
        public BigDecimal suggestedTipPercent2;
        public BigDecimal suggestedTipPercent3;
        public String childLabel;
        public String adultLabel;
        public Integer alwaysOpenCashDrawer;
        public Integer autoSelectModifier;
        public Integer manualWeight;
        public Integer useQuantityAsWeight;
        public Integer delayedWeightEntry;
        public Integer mergeProductWeight;
        public Integer paymentConfirmation;
        public Integer serviceChargeStatus;
        /**
         * The type string and the single BigDecimal below are stored apart; how
         * serviceChargeRateAmount is read under each type is not fixed here.
         */
        public String serviceChargeType;
        public BigDecimal serviceChargeRateAmount;
        public String serviceChargeName;
        public Integer serviceChargeApplyTax;
        public Integer serviceChargeOpenPrice;
        public Integer serviceChargeNonRevenue;
        public String serviceChargeApplyToTableType;
        public Integer enableSoldOutControl;
        public Integer enablePriceOverride;
        public Integer nonCashTipDeductFromNetSales;
        public String onlineOrderSound;
        public Integer deleteItemSendKitchen;
        public Integer enableOrderDiscount;
        public Integer ldwPrintSummaryForDineIn;
        public Integer ldwPrintSummaryForTakeout;
        public Integer syncSoldOutItems;
        public Integer allowOnlineOrderCombine;
        public Integer duplicateWeightWarning;
        public Integer showOpenTableTimer;
        public String paymentGatewayProvider;
        /**
         * Timeouts, intervals and retention periods are bare Integers with no unit attached in the
         * type.
         */
        public Integer idleAutoLogoutTimeout;
        public Integer paymentPopupAutoCloseTimeout;
        public Integer delaySendKitchenOnHoldWithTimer;
        public Integer autoEnableBarcodeScan;
        public Integer posOperationLogRetentionDays;
        public Integer overPaymentWarningPercent;
        public Integer uploadProductMenu;
        /**
         * A second integration's URL, token and ids, all text; owStoreId is a String, separate
         * from the numeric storeId above.
         */
        public String owEndpointUrl;
        public String owApiToken;
        public String owMerchantId;
        public String owStoreId;
        public Integer owUploadProductMenu;
        public Integer comboHeader;
        public Integer comboSubcomboPrintTogether;
        public Integer soldOutSyncInterval;
        public Integer autoPrintSummary;
        /**
         * Ticketing display settings; colors, font weight, direction and language are free
         * strings, so any format check falls to the code that applies them.
         */
        public String ticketingLeftPanelBackgroundColor;
        public String ticketingRightPanelBackgroundColor;
        public Integer ticketingTitleFontSize;
        public Integer ticketingPickupNumberFontSize;
        public String ticketingPickupNumberFontWeight;
        public String ticketingDisplayDirection;
        public Integer ticketingDisplayRows;
        public String ticketingPreparingPickupNumberFontColor;
        public String ticketingReadyPickupNumberFontColor;
        public String ticketingDisplayLanguage;
        public Integer ticketingTicketKeepTime;
        public Integer enableOnlineOrderSound;
        public Integer priceIncludesTax;
        public Integer serviceChargeAfterDiscount;
        public Integer enableItemDiscount;
        public Integer enableSuggestedTips;
        public Integer onlineOrderSoundRepeatUntilHandled;
        public Integer popupOrderEvent;
        public Integer popupBellEvent;
        public Integer orderEventInterval;
        public Integer serviceChargeAfterTax;
        public Integer tipBeforeTax;
        public Integer roundCashAmount;
        public Integer enableCashInOut;
        public Integer posMonitoringLog;
        public Integer taxExemptEnable;
        public Integer printVipForDelivery;
        public Integer printVipForTakeout;
        public String membershipMode;
        /**
         * Level configuration kept as raw JSON text; parsing it, and coping with a malformed
         * value, fall to the reader.
         */
        public String vipLevelConfigJson;
        /**
         * Earn and redemption rates are BigDecimal, so point arithmetic on them can stay in exact
         * decimal rather than binary floating point.
         */
        public BigDecimal vipPointEarnRate;
        public BigDecimal vipPointRedemptionRate;
    }

    /**
     * One payment method of a store; surchargeRate is BigDecimal, and the switches beside it are
     * Integers like those in the main settings record.
     */
    public static class PaymentMethodEntity {
        public Long id;
        public Long storeId;
        public String paymentType;
        public String name1;
        public String name2;
        public Integer nonRevenue;
        public BigDecimal surchargeRate;
        public Integer noChange;
        public Integer paymentGateway;
        public Integer kioskAvailable;
        public Integer status;
        public Integer sort;
        public Long createBy;
        public String createTime;
        public Long updateBy;
        public String updateTime;
    }

    /**
     * How discountValue is applied depends on discountType and discountScope, both free strings
     * with no allowed values enforced here.
     */
    public static class DiscountTemplateEntity {
        public Long id;
        public Long storeId;
        public String name;
        public String discountType;
        public String discountScope;
        public BigDecimal discountValue;
        public Integer status;
        public Integer sort;
        public Long createBy;
        public String createTime;
        public Long updateBy;
        public String updateTime;
    }

    /**
     * Per-store printer definition with its own font sizes and print languages; printMode and the
     * language fields are free strings.
     */
    public static class LogicalPrinterEntity {
        public Long id;
        public Long storeId;
        public String printerName;
        public String printMode;
        public Integer modifierFontSize;
        public Integer itemNameFontSize;
        public Integer printShortName;
        public String productPrintLanguage;
        public String modifierPrintLanguage;
        public Integer status;
        public Integer sort;
        public String remark;
        public Long createBy;
        public String createTime;
        public Long updateBy;
        public String updateTime;
    }
}
