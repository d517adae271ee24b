/*
 * Turns locally synchronized payment method rows into Method views for checkout. It picks a
 * display name by menu language and canonicalizes the payment type. A method is marked
 * unavailable, with a reason, when its configuration is incomplete, its gateway provider does not
 * match, or it is an account-based type. activeMethods lists every active row, unavailable ones
 * included. requireSupported validates one client-supplied id and throws OrderValidationException
 * unless that method is active and available.
 */
package com.mirafen.pos.order;

import com.mirafen.pos.sync.persistence.dao.SyncDataDao;
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PaymentMethodCatalog {
    private final SyncDataDao dataDao;

    public PaymentMethodCatalog(SyncDataDao dataDao) {
        this.dataDao = dataDao;
    }

    /**
     * Unavailable methods stay in the list with available false and a reason.
     */
    public List<Method> activeMethods() {
        List<Method> methods = new ArrayList<>();
        for (PosSettingsEntities.PaymentMethodEntity row : dataDao.getActivePaymentMethods()) {
            methods.add(toMethod(row));
        }
        return methods;
    }

    /**
     * path prefixes the field name in error messages; the id must parse as a long after trimming,
     * so " 12 " is accepted and "abc" is rejected as invalid.
     */
    public Method requireSupported(String paymentMethodId, String path) {
        if (paymentMethodId == null || paymentMethodId.trim().isEmpty()) {
            throw new OrderValidationException(path + ".payment_method_id is required");
        }
        final long localId;
        String selector = paymentMethodId.trim();
        try {
            localId = Long.parseLong(selector);
        } catch (NumberFormatException ex) {
            throw new OrderValidationException(path + ".payment_method_id is invalid");
        }
        PosSettingsEntities.PaymentMethodEntity row = dataDao.getPaymentMethod(localId);
        // Only status 1 counts as active, and an unknown id gets the same error as an inactive
        // one.
        if (row == null || !Integer.valueOf(1).equals(row.status)) {
            throw new OrderValidationException("Payment method is not active");
        }
        Method method = toMethod(row);
        if (!method.available) throw new OrderValidationException(method.unavailableReason);
        return method;
    }

    private Method toMethod(PosSettingsEntities.PaymentMethodEntity row) {
        // Settings are read again for each row, so language and provider changes apply on the next
        // call.
        PosSettingsEntities.PosSettingsEntity settings = dataDao.getPosSettings();
        String language = settings == null ? null : settings.posMenuLanguage;
        String name = localizedName(row, language);
        String paymentType = trimToNull(row.paymentType);
        boolean gateway = row.paymentGateway != null && row.paymentGateway != 0;
        String unavailableReason = null;
        // Checks run in order and only the first failing reason is kept.
        if (name == null || paymentType == null) {
            unavailableReason = "Payment method configuration is incomplete";
        } else if (gateway && !isMiraFenProvider(settings)) {
            unavailableReason = "The configured payment gateway provider is not supported on this POS";
        } else if (isAccountType(paymentType)) {
            unavailableReason = "Account payment integration is not available yet";
        }
        // Fallbacks keep the view displayable: a nameless row 5 becomes "Payment 5" with code "5",
        // and a missing type becomes UNKNOWN; noChange and nonRevenue count only as the value 1.
        return new Method(
                Long.toString(row.id),
                name == null ? "Payment " + row.id : name,
                paymentType == null ? "UNKNOWN" : canonicalPaymentType(paymentType, settings),
                normalizeCode(name == null ? Long.toString(row.id) : name),
                Integer.valueOf(1).equals(row.noChange),
                !Integer.valueOf(1).equals(row.nonRevenue),
                row.surchargeRate == null ? BigDecimal.ZERO : row.surchargeRate,
                gateway,
                unavailableReason == null,
                unavailableReason);
    }

    /**
     * Missing settings or provider return false, which makes every gateway method unavailable.
     */
    private static boolean isMiraFenProvider(PosSettingsEntities.PosSettingsEntity settings) {
        if (settings == null || settings.paymentGatewayProvider == null) return false;
        // Spaces are removed and the text is uppercased, so "Pos King" and "mirafen" both match.
        String normalized = settings.paymentGatewayProvider.trim()
                .replace(" ", "").toUpperCase(Locale.US);
        return "MIRAFEN".equals(normalized);
    }

    /**
     * Languages starting with zh in any case, or the word chinese, prefer name2 and others prefer
     * name1; the other name fills in when the preferred one is blank.
     */
    private static String localizedName(PosSettingsEntities.PaymentMethodEntity row, String language) {
        String selected = trimToNull(language);
        boolean chinese = selected != null
                && (selected.toLowerCase(Locale.US).startsWith("zh")
                || "chinese".equalsIgnoreCase(selected));
        String preferred = trimToNull(chinese ? row.name2 : row.name1);
        String fallback = trimToNull(chinese ? row.name1 : row.name2);
        return preferred == null ? fallback : preferred;
    }

    /**
     * Trims, uppercases and turns spaces into underscores, e.g. " Gift card" becomes GIFT_CARD;
     * the value must not be null.
     */
    private static String normalizeCode(String value) {
        return value.trim().toUpperCase(Locale.US).replace(' ', '_');
    }

    private static boolean isAccountType(String value) {
        // Underscores are dropped, so Gift Card, GIFT_CARD and giftcard all match.
        String normalized = normalizeCode(value == null ? "" : value).replace("_", "");
        return "VIPCREDIT".equals(normalized) || "VIPPOINT".equals(normalized)
                || "GIFTCARD".equals(normalized) || "OWCREDIT".equals(normalized)
                || "OWPOINTS".equals(normalized);
    }

    private static String canonicalPaymentType(String value, PosSettingsEntities.PosSettingsEntity settings) {
        // Matching ignores spaces and underscores, so Credit Card, credit_card and CREDITCARD all
        // map to CREDIT_CARD.
        String normalized = normalizeCode(value).replace("_", "");
        switch (normalized) {
            case "CASH":
                return "CASH";
            case "CREDIT":
            case "CREDITCARD":
                return "CREDIT_CARD";
            case "DEBIT":
            case "DEBITCARD":
                return "DEBIT_CARD";
            case "ALIPAY":
                return "ALIPAY";
            case "WECHATPAY":
                return "WECHAT_PAY";
            case "VIPCREDIT":
                // VIP credit and points switch to their OW codes when the membership mode matches
                // one specific name, ignoring case.
                return settings != null && "Orange Wallet".equalsIgnoreCase(settings.membershipMode)
                        ? "OW_CREDIT" : "VIP_CREDIT";
            case "VIPPOINT":
                return settings != null && "Orange Wallet".equalsIgnoreCase(settings.membershipMode)
                        ? "OW_POINTS" : "VIP_POINT";
            case "GIFTCARD":
                return "GIFT_CARD";
            case "VOUCHER":
                return "VOUCHER";
            case "OTHER":
                return "OTHER";
            case "OWCREDIT":
                return "OW_CREDIT";
            case "OWPOINTS":
                return "OW_POINTS";
            default:
                // Unknown types pass through normalized with underscores kept, e.g. bank transfer
                // becomes BANK_TRANSFER.
                return normalizeCode(value);
        }
    }

    private static String trimToNull(String value) {
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    public static final class Method {
        public final String id;
        public final String name;
        public final String paymentType;
        public final String code;
        public final boolean noChange;
        public final boolean revenue;
        public final BigDecimal surchargeRate;
        public final boolean gateway;
        public final boolean available;
        public final String unavailableReason;

        Method(String id, String name, String paymentType, String code, boolean noChange,
               boolean revenue, BigDecimal surchargeRate, boolean gateway, boolean available,
               String unavailableReason) {
            this.id = id;
            this.name = name;
            this.paymentType = paymentType;
            this.code = code;
            this.noChange = noChange;
            this.revenue = revenue;
            this.surchargeRate = surchargeRate;
            this.gateway = gateway;
            this.available = available;
            this.unavailableReason = unavailableReason;
        }

        public boolean isCash() { return "CASH".equals(normalizeCode(paymentType)); }
        public boolean isGiftCard() {
            // A method also counts as a gift card when its name-derived code is GIFT_CARD,
            // whatever its payment type.
            return "GIFT_CARD".equals(normalizeCode(paymentType)) || "GIFT_CARD".equals(code);
        }
        public boolean isCreditCard() { return "CREDIT_CARD".equals(normalizeCode(paymentType)); }
    }
}
