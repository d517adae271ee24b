/*
 * Describes the shape of the store's POS settings payload as plain public-field classes: a
 * response wrapper holding one settings record, which carries flat configuration values plus lists
 * of nested records for logical printers, discount templates and payment methods. Turning JSON
 * into these objects is handed to a separate Gson adapter named on the wrapper, so how keys reach
 * fields is decided there. The classes have no constructors, behaviour or validation. Callers read
 * fields directly, and since every field is a boxed number, string, BigDecimal or list, any of
 * them can be null.
 */
package com.mirafen.pos.sync.dto;

import com.google.gson.annotations.JsonAdapter;
import com.mirafen.pos.network.ApiResponse;

import java.math.BigDecimal;
import java.util.List;

/**
 * Gson uses PosSettingsDeserializer for this type rather than its reflective field binding, so a
 * field added here is only filled if that adapter sets it or hands the work back to default
 * binding.
 */
@JsonAdapter(PosSettingsDeserializer.class)
public class PosSettingsResponse extends ApiResponse {
    /**
     * The one settings record in the response; it is a reference type, so code that reads it must
     * allow for null before touching any setting.
     */
    public PosSettingsDto data;

    /**
     * Most options are Integer rather than Boolean, so readers compare numbers. A check such as
     * settings.showCheckout == 1 unboxes the field and throws NullPointerException when it is
     * null, while Integer.valueOf(1).equals(settings.showCheckout) does not.
     */
    public static class PosSettingsDto {
        public Long id;
        public Long storeId;
        public String posMenuLanguage;
        public Integer paymentConfirmation;
        public Integer showCheckout;
        public Integer printReceiptBarcode;
        public Integer printMerchantCopyOnReprint;
        public Integer confirmBeforeSendKitchen;
        public Integer autoPrintSummary;
        public Integer deleteItemSendKitchen;
        public Integer kitchenConsolidateIdenticalItems;
        public Integer kitchenMergeIdenticalWeightItems;
        public Integer kitchenPrintDateTime;
        public Integer kitchenPrintEmployeeName;
        public Integer kitchenPrintGuestCount;
        public Integer kitchenPrintInvoiceNumber;
        public Integer kitchenPrintItemNote;
        public Integer kitchenPrintOrderNote;
        public Integer kitchenPrintPrinterName;
        public Integer kitchenPrintSeatNumber;
        public Integer kitchenPrintTableName;
        public Integer kitchenPrintTableNoFooter;
        public Integer kitchenShowTimeOnly;
        public Integer printKitchenSummaryTitle;
        public Integer summaryConsolidatedItemQuantity;
        public Integer summaryFontSize;
        public Integer summaryPrintOrderNote;
        public String summaryLanguage;
        public String receiptLanguage;
        public Integer receiptFontSize;
        public Integer receiptPrintGuestCount;
        public Integer receiptPrintItemNote;
        public Integer receiptPrintOrderNote;
        public Integer receiptConsolidateIdenticalItems;
        public Integer receiptMergeIdenticalWeightItems;
        public Integer receiptPrintZeroPriceModifier;
        public Integer mergeProductWeight;
        public Integer orderNoteFontSize;
        public Integer summarySpaceAdjust;
        public Integer modifierColorInverted;
        public Integer deletedItemColorInverted;
        public Integer orderNoteColorInverted;
        public Integer receiptCopiesDelivery;
        public Integer receiptCopiesDineIn;
        public Integer receiptCopiesTakeout;
        public Integer labelVerticalGap;
        public Integer printMerchantCopy;
        public Integer printCustomerReceiptHeader;
        public Integer printChangeSlip;
        public Integer printFullInvoiceNumber;
        public Integer labelPrintLeftOffset;
        public Integer labelPrintTopOffset;
        public Integer leavePageAfterPrintReceipt;
        public Integer autoSelectModifier;
        public Integer autoEnableBarcodeScan;
        public Integer seatNumberFunction;
        public Integer labelPrintDateTime;
        public Integer labelPrintTableName;
        public Integer popupOrderEvent;
        public Integer popupBellEvent;
        public Integer orderEventInterval;
        public Integer tableFlashWarningMinutes;
        public Integer showOpenTableTimer;
        public Integer bigInvoiceNumber;
        public Integer bigInvoiceNumberFontSize;
        public Integer bigKitchenDate;
        public Integer bigKitchenDateFontSize;
        public Integer changeSlipShowDateTime;
        public Integer labelPrintModifierInSingleLine;
        public Long createBy;
        public Long updateBy;
        /**
         * Timestamps stay as the raw strings sent and nothing here parses them, so ordering or
         * comparing two of them needs a parse step first.
         */
        public String createTime;
        public String updateTime;
        public Integer printTicketNumber;
        public Integer printTicketNumberAsQrCode;
        /**
         * The matching upper bound is ticketNumberRangeEnd further down; the two are separate
         * nullable fields and this class does not relate them.
         */
        public Integer ticketNumberRangeStart;
        public Integer printTicketNumberForDelivery;
        public Integer printTicketNumberForTogo;
        public Integer printTicketNumberForOther;

        public Integer changeSlipShowOrderNumber;
        public Integer changeSlipShowServerName;
        public String onlineOrderSound;
        public Integer onlineOrderSoundRepeatUntilHandled;
        public Integer printSummaryForDineIn;
        public Integer printSummaryForPickup;
        public Integer printSummaryForDelivery;

        public Integer ldwPrintSummary;
        public Integer ldwPrintSummaryForDineIn;
        public Integer ldwPrintSummaryForTakeout;
        public Integer ticketNumberRangeEnd;

        public Integer allowOnlineOrderCombine;
        public Integer uploadProductMenu;
        public Integer priceIncludesTax;
        /**
         * Kept as an unparsed string, like the timestamps, so its format is whatever the payload
         * sends.
         */
        public String accountingDayCutTime;

        // LDW Config
        public Integer enableLdwOnlineOrdering;
        /**
         * Endpoint address and login values for this group are plain strings held in memory with
         * the rest of the settings object.
         */
        public String ldwApiEndpoint;
        public String ldwApiUsername;
        public String ldwApiPassword;
        public Integer ldwKitchenPrintOrderNote;
        public Integer ldwKitchenPrintItemNote;
        public String ldwSummaryLanguage;
        public Integer addCustomerPhoneToOrderNote;

        public String serviceChargeType;
        /**
         * BigDecimal keeps the value as sent: 0.1 stays exactly 0.1, whereas a double would hold
         * the nearest binary fraction and can drift when summed over many orders.
         */
        public BigDecimal serviceChargeRateAmount;
        public String serviceChargeName;
        public Integer serviceChargeStatus;
        public Integer serviceChargeNonRevenue;
        public Integer serviceChargeOpenPrice;
        public Integer serviceChargeAfterTax;
        public Integer serviceChargeApplyTax;
        public Integer serviceChargeAfterDiscount;
        public String serviceChargeApplyToTableType;
        public Integer printVipInfo;
        public Integer printVipPoints;
        public Integer printVipBalance;
        public Integer printVipRemarkOnKitchen;
        public Integer printVipForTakeout;
        public Integer printVipForDelivery;
        public String membershipMode;
        /**
         * Level configuration arrives as JSON text inside a string, so it is not bound to classes
         * here and needs its own parse before use.
         */
        public String vipLevelConfigJson;
        /**
         * Earn and redemption rates use BigDecimal for the same exactness as the service charge
         * value.
         */
        public BigDecimal vipPointEarnRate;
        public BigDecimal vipPointRedemptionRate;

        public Integer enableOnlineOrderSound;
        public String posUiLanguage;
        public Integer delaySendKitchenOnHoldWithTimer;

        public Integer syncSoldOutItems;
        public Integer soldOutSyncInterval;
        public Integer printReturnedItems;
        /**
         * Display direction, colours and font weight are free strings; no format or allowed-value
         * check happens in this class.
         */
        public String ticketingDisplayDirection;
        public String ticketingLeftPanelBackgroundColor;
        public String ticketingRightPanelBackgroundColor;
        public String ticketingReadyPickupNumberFontColor;
        public String ticketingPreparingPickupNumberFontColor;
        public String ticketingDisplayLanguage;
        public Integer ticketingDisplayRows;
        public Integer ticketingTicketKeepTime;
        public Integer ticketingTitleFontSize;
        public Integer ticketingPickupNumberFontSize;
        public String ticketingPickupNumberFontWeight;
        public Integer autoDecimalInput;

        public Integer idleAutoLogoutTimeout;
        public String adultLabel;
        public String childLabel;
        public Integer enableCashInOut;
        public Integer sendKitchenOnHold;
        public Integer enableOrderDiscount;
        public Integer enableItemDiscount;
        public Integer enablePriceOverride;
        public Integer duplicateWeightWarning;
        public String paymentGatewayProvider;
        public Integer enableSuggestedTips;
        public Integer tipBeforeTax;
        public Integer roundCashAmount;
        public Integer overPaymentWarningPercent;
        public Integer paymentPopupAutoCloseTimeout;
        public Integer comboHeader;
        /**
         * Settings for the ow integration; its token sits separately in owApiToken near the end of
         * the record.
         */
        public String owEndpointUrl;
        public String owMerchantId;
        public String owStoreId;
        public Integer owUploadProductMenu;
        public Integer enableSoldOutControl;
        public Integer posMonitoringLog;
        public Integer posOperationLogRetentionDays;
        public Integer tableNameFontSize;
        public Integer comboSubcomboPrintTogether;

        /**
         * Three fixed tip slots rather than a list, so a fourth option would need another field;
         * any slot may be null on its own.
         */
        public BigDecimal suggestedTipPercent1;
        public BigDecimal suggestedTipPercent2;
        public BigDecimal suggestedTipPercent3;
        public Integer enableProductSerialNumber;
        public Integer nonCashTipDeductFromNetSales;
        public Integer productDescriptionAsModifier;
        public Integer alwaysOpenCashDrawer;
        public Integer requireGuestCount;
        public Integer allowZeroPriceItemUpload;
        public Integer leavePageAfterSendKitchen;
        public Integer delayedWeightEntry;
        public Integer manualWeight;
        public Integer taxExemptEnable;
        public Integer useQuantityAsWeight;
        public Integer printFullSummaryWhenAddingItems;
        public Integer printReceiptOnHold;

        public String owApiToken;

        /**
         * Nested lists, each typed by a record class below; a list reference may be null, so
         * iterate only after a null check.
         */
        public List<LogicalPrinterDto> logicalPrinters;
        public List<DiscountTemplateDto> discountTemplates;
        public List<PaymentMethodDto> paymentMethods;

    }

    /**
     * Discount preset record. Scope and type are free strings and the value is BigDecimal, so no
     * allowed set of scopes or types is enforced here.
     */
    public static class DiscountTemplateDto {
        public Long id;
        public Long storeId;
        public String name;
        public String discountScope;
        public String discountType;
        public BigDecimal discountValue;
        public Integer sort;
        public Integer status;
        public Long createBy;
        public Long updateBy;
        public String createTime;
        public String updateTime;
    }

    /**
     * Payment method record with two name fields, a string paymentType and an Integer
     * paymentGateway; surchargeRate is BigDecimal for exact decimal values.
     */
    public static class PaymentMethodDto {
        public Long id;
        public Long storeId;
        public String name1;
        public String name2;
        public String paymentType;
        public Integer paymentGateway;
        public Integer sort;
        public Integer status;
        public Long createBy;
        public Long updateBy;
        public String createTime;
        public String updateTime;
        public BigDecimal surchargeRate;
        public Integer nonRevenue;
        public Integer noChange;
        public Integer kioskAvailable;
    }

    /**
     * Logical printer record carrying its own item and modifier font sizes and print languages,
     * held per printer rather than in the store-wide settings above.
     */
    public static class LogicalPrinterDto {
        public Long id;
        public Long storeId;
        public String printerName;
        public Long createBy;
        public Long updateBy;
        public String createTime;
        public String updateTime;
        public String printMode;
        public String remark;
        public Integer sort;
        public Integer status;
        public Integer itemNameFontSize;
        public Integer modifierFontSize;
        public String productPrintLanguage;
        public String modifierPrintLanguage;
        public Integer printShortName;
    }
}
