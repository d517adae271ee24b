/*
 * Works out the service-charge addition for an order from terminal settings. A gate checks the
 * status flag and the configured table types, then a base is built from the items subtotal with
 * optional discount and tax adjustments. The charge is either an open-price amount or a percent or
 * fixed rate, and an optional tax part is derived from the order's effective item tax rate. Every
 * amount is rounded HALF_UP to two decimals, and a zero Result is returned whenever the charge is
 * off or comes to nothing; acceptsOpenPrice shares the same gate.
 */
package com.mirafen.pos.order;

import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public final class ServiceChargeCalculator {
    /**
     * Built by calculate so that finalAddition always equals serviceCharge plus serviceTax.
     */
    public static final class Result {
        public final BigDecimal serviceCharge;
        public final BigDecimal serviceTax;
        public final BigDecimal finalAddition;

        Result(BigDecimal serviceCharge, BigDecimal serviceTax, BigDecimal finalAddition) {
            this.serviceCharge = serviceCharge;
            this.serviceTax = serviceTax;
            this.finalAddition = finalAddition;
        }

        /**
         * Zero at scale 2, so a disabled charge prints and compares like a computed one.
         */
        static Result none() {
            BigDecimal zero = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
            return new Result(zero, zero, zero);
        }
    }

    private static final BigDecimal HUNDRED = new BigDecimal("100");
    private ServiceChargeCalculator() {}

    public static Result calculate(
            PosSettingsEntities.PosSettingsEntity settings,
            String serviceType,
            BigDecimal itemsSubtotal,
            BigDecimal discountTotal,
            BigDecimal taxTotal,
            BigDecimal itemFinalTotal) {
        // Passes no open-price amount, so when open-price mode is on this overload returns zero.
        return calculate(settings, serviceType, itemsSubtotal, discountTotal, taxTotal, itemFinalTotal, null);
    }

    public static Result calculate(
            PosSettingsEntities.PosSettingsEntity settings,
            String serviceType,
            BigDecimal itemsSubtotal,
            BigDecimal discountTotal,
            BigDecimal taxTotal,
            BigDecimal itemFinalTotal,
            BigDecimal openPriceAmount) {
        Result none = Result.none();
        // Each settings flag here must be exactly 1; null or any other value counts as off.
        if (settings == null || !Integer.valueOf(1).equals(settings.serviceChargeStatus)
                || !appliesTo(settings.serviceChargeApplyToTableType, serviceType)) {
            return none;
        }
        BigDecimal base = money(itemsSubtotal);
        // Negative discount or tax totals are clamped to zero so they cannot raise the base.
        BigDecimal discount = money(discountTotal).max(BigDecimal.ZERO);
        BigDecimal tax = money(taxTotal).max(BigDecimal.ZERO);
        if (Integer.valueOf(1).equals(settings.serviceChargeAfterDiscount)) {
            // Clamped at zero, e.g. subtotal 10.00 with discount 12.00 gives base 0.00 and a 0.00
            // percent charge.
            base = base.subtract(discount).max(BigDecimal.ZERO);
        }
        if (Integer.valueOf(1).equals(settings.serviceChargeAfterTax)) {
            base = base.add(tax);
        }
        BigDecimal charge;
        // Open-price mode ignores the base and the rate; a null or non-positive amount yields no
        // charge.
        if (Integer.valueOf(1).equals(settings.serviceChargeOpenPrice)) {
            if (openPriceAmount == null || openPriceAmount.compareTo(BigDecimal.ZERO) <= 0) return none;
            charge = money(openPriceAmount);
        } else {
            if (settings.serviceChargeRateAmount == null || settings.serviceChargeRateAmount.compareTo(BigDecimal.ZERO) <= 0) return none;
            // Matched case-insensitively; a null type becomes an empty string and ends in the
            // exception below.
            String type = settings.serviceChargeType == null ? "" : settings.serviceChargeType.trim().toUpperCase(Locale.US);
            if ("PERCENT".equals(type) || "PERCENTAGE".equals(type)) {
                // Example: base 45.50 at rate 10 gives 455.00 / 100 = 4.55.
                charge = money(base.multiply(settings.serviceChargeRateAmount).divide(HUNDRED, 8, RoundingMode.HALF_UP));
            } else if ("FIXED".equals(type) || "AMOUNT".equals(type)) {
                charge = money(settings.serviceChargeRateAmount);
            } else {
                throw new OrderValidationException("Unsupported service charge type");
            }
        }
        BigDecimal serviceTax = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
        // The tax part is computed only when apply-tax is on and the order carries positive tax.
        if (Integer.valueOf(1).equals(settings.serviceChargeApplyTax) && tax.compareTo(BigDecimal.ZERO) > 0) {
            // The effective rate is tax over the pre-tax item total, e.g. final 110.00 with tax
            // 10.00 gives base 100.00 and rate 0.10.
            BigDecimal taxableBase = money(itemFinalTotal).subtract(tax).max(BigDecimal.ZERO);
            if (taxableBase.compareTo(BigDecimal.ZERO) > 0) {
                BigDecimal taxRate = tax.divide(taxableBase, 8, RoundingMode.HALF_UP);
                // Inclusive example: charge 11.00 at rate 0.10 gives 11.00 / 1.10 = 10.00, so the
                // tax is 1.00 and the gross stays 11.00.
                if (Integer.valueOf(1).equals(settings.priceIncludesTax)) {
                    // Tax is included in the service charge.
                    serviceTax = money(charge.subtract(charge.divide(BigDecimal.ONE.add(taxRate), 8, RoundingMode.HALF_UP)));
                } else {
                    // Tax is added on top of the service-charge addition.
                    serviceTax = money(charge.multiply(taxRate));
                    // Exclusive example: charge 10.00 at rate 0.10 gives tax 1.00 and a gross of
                    // 11.00, while the net serviceCharge stays 10.00.
                    charge = money(charge.add(serviceTax));
                }
            }
        }
        // Service charge net of tax, the tax part, and the gross addition.
        return new Result(money(charge.subtract(serviceTax)), serviceTax, charge);
    }

    /**
     * True only when calculate would read an open-price amount for this service type.
     */
    static boolean acceptsOpenPrice(PosSettingsEntities.PosSettingsEntity settings, String serviceType) {
        return settings != null
                && Integer.valueOf(1).equals(settings.serviceChargeStatus)
                && Integer.valueOf(1).equals(settings.serviceChargeOpenPrice)
                && appliesTo(settings.serviceChargeApplyToTableType, serviceType);
    }

    /**
     * Matching is by substring: a blank config, or one containing ALL or FOOD_COURT, matches every
     * type, and a null service type is treated as DINE_IN. A FOODCOURT_ prefix is stripped, so
     * FOODCOURT_DINE_IN matches a config such as "dine-in, to go" (normalized to
     * "DINE_IN,_TO_GO").
     */
    private static boolean appliesTo(String configured, String serviceType) {
        if (configured == null || configured.trim().isEmpty()) {
            return true;
        }
        String normalizedConfigured = configured.trim().toUpperCase(Locale.US).replace('-', '_').replace(' ', '_');
        if (normalizedConfigured.contains("ALL") || normalizedConfigured.contains("FOOD_COURT")) return true;
        String type = serviceType == null ? "DINE_IN" : serviceType.trim().toUpperCase(Locale.US).replace('-', '_').replace(' ', '_');
        return normalizedConfigured.contains(type.startsWith("FOODCOURT_") ? type.substring("FOODCOURT_".length()) : type);
    }

    /**
     * Null becomes 0.00.
     */
    private static BigDecimal money(BigDecimal value) {
        return (value == null ? BigDecimal.ZERO : value).setScale(2, RoundingMode.HALF_UP);
    }
}
