/*
 * Computes the tax breakdown for one order line. It resolves the line's tax class, falling back to
 * a legacy numeric rate id, and checks that the class is stored locally. It then asks
 * TaxRuleSelector for the rules active on the business date under the configured policy.
 * Percentage and fixed-amount rules are summed into per-rule components and line totals. A POS
 * setting decides whether tax is backed out of a tax-included gross or added on top. Failures
 * either return a zero-tax result carrying the resolution status or throw
 * OrderValidationException.
 */
package com.mirafen.pos.order;

import com.mirafen.pos.pricing.ResolutionStatus;
import com.mirafen.pos.pricing.TaxCalculationPolicy;
import com.mirafen.pos.pricing.TaxRuleSelector;
import com.mirafen.pos.sync.persistence.dao.SyncDataDao;
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities;
import com.mirafen.pos.sync.persistence.entity.TaxEntities;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class OrderTaxCalculator {
    private static final BigDecimal ONE_HUNDRED = new BigDecimal("100");

    private final SyncDataDao dataDao;
    private final TaxRuleSelector ruleSelector = new TaxRuleSelector();
    private final TaxCalculationPolicy policy;

    OrderTaxCalculator(SyncDataDao dataDao) {
        // The default policy also supplies the time zone used to derive the business date.
        this(dataDao, TaxCalculationPolicy.deviceLocalCompatibility());
    }

    OrderTaxCalculator(SyncDataDao dataDao, TaxCalculationPolicy policy) {
        this.dataDao = dataDao;
        this.policy = policy;
    }

    Result calculate(OrderCatalogPricing.ResolvedItem catalog,
                     BigDecimal baseAmount,
                     BigDecimal grossAmount,
                     PosSettingsEntities.PosSettingsEntity settings,
                     Date acceptedAt) {
        // Treats the line as one unit, which matters only for fixed-amount rules.
        return calculate(catalog, baseAmount, grossAmount, BigDecimal.ONE, settings, acceptedAt);
    }

    /**
     * grossAmount drives the tax and final totals, baseAmount only feeds itemSubtotal, and
     * quantity scales fixed-amount rules; the Result always has a business date and two-decimal
     * totals, even on the early returns.
     */
    Result calculate(OrderCatalogPricing.ResolvedItem catalog,
                     BigDecimal baseAmount,
                     BigDecimal grossAmount,
                     BigDecimal quantity,
                     PosSettingsEntities.PosSettingsEntity settings,
                     Date acceptedAt) {
        BigDecimal taxableBase = grossAmount;
        String taxClassCode = trimToNull(catalog.taxClassCode);
        // A numeric legacy rate id stands in for a blank class code, e.g. id 7 becomes class "7".
        if (taxClassCode == null && catalog.legacyTaxRateId != null) {
            taxClassCode = Long.toString(catalog.legacyTaxRateId);
        }

        Result result = new Result();
        result.businessDate = businessDate(acceptedAt);
        result.taxClassCode = taxClassCode;
        // Defaults describe an untaxed line so every early return below carries usable totals.
        result.itemSubtotal = money(baseAmount);
        result.taxTotal = zero();
        result.itemTotal = money(grossAmount);
        result.finalTotal = money(grossAmount);
        // A line with no class at all is not an error: it is returned untaxed with MISSING_INPUT.
        if (taxClassCode == null) {
            result.resolutionStatus = ResolutionStatus.MISSING_INPUT.name();
            result.resolutionReason = "Tax class is missing";
            return result;
        }
        // A named class that is absent from local data is rejected instead of being taxed at zero.
        if (dataDao.getTaxClass(taxClassCode) == null) {
            throw new OrderValidationException("Tax class '" + taxClassCode
                    + "' is not synchronized on BoxApp");
        }
        TaxRuleSelector.Result resolved = ruleSelector.select(
                taxClassCode, dataDao.getTaxItems(taxClassCode), result.businessDate, policy);
        result.resolutionStatus = resolved.status.name();
        result.resolutionReason = resolved.reason;
        if (!resolved.isResolved()) {
            // Outcomes that point to bad or unsupported rules abort the order; any other
            // unresolved status, including UNAVAILABLE with no active rules, leaves the line
            // untaxed.
            if (resolved.status == ResolutionStatus.CONTRACT_UNRESOLVED
                    || resolved.status == ResolutionStatus.UNSUPPORTED
                    || (resolved.status == ResolutionStatus.UNAVAILABLE
                    && !resolved.activeRules.isEmpty())) {
                throw new OrderValidationException(resolved.reason);
            }
            return result;
        }
        List<TaxEntities.TaxItemEntity> rules = resolved.activeRules;
        // Resolved with no rules gives a zero-tax result.
        if (rules.isEmpty()) return result;
        BigDecimal percentTotal = zero();
        BigDecimal fixedTotal = zero();
        // Fixed amounts apply only to a positive gross, so a free or negative line gets no fixed
        // tax while percentage rules still apply.
        boolean hasPositiveGross = grossAmount.signum() > 0;
        // This first pass only totals rates, so the included-price base can be backed out before
        // any component is built.
        for (TaxEntities.TaxItemEntity rule : rules) {
            if (isAmount(rule)) {
                if (hasPositiveGross) fixedTotal = fixedTotal.add(fixedAmount(rule, quantity));
            } else {
                percentTotal = percentTotal.add(rule.rate);
            }
        }
        // Only the value 1 means prices include tax; null settings or any other value means tax is
        // added on top.
        boolean includedPrice = settings != null
                && Integer.valueOf(1).equals(settings.priceIncludesTax);
        // Backing out more fixed tax than the price contains would leave a negative taxable base.
        if (includedPrice && fixedTotal.compareTo(grossAmount) > 0) {
            throw new OrderValidationException("Fixed tax is larger than the tax-included price for "
                    + taxClassCode);
        }
        // Example: gross 12.00 with a 1.00 fixed rule and a 10% rule gives (12.00 - 1.00) * 100 /
        // 110 = 10.00 as the taxable base.
        if (includedPrice) {
            taxableBase = grossAmount.subtract(fixedTotal)
                    .multiply(ONE_HUNDRED)
                    .divide(ONE_HUNDRED.add(percentTotal), 8, RoundingMode.HALF_UP);
        }

        for (TaxEntities.TaxItemEntity rule : rules) {
            Component component = new Component();
            component.taxClassCode = taxClassCode;
            component.code = rule.code;
            component.name = rule.name;
            component.type = rule.type;
            component.rate = rule.rate;
            component.rateType = rule.rateType;
            // Every component reports the same taxable base, whatever its rule type.
            component.taxableAmount = money(taxableBase);
            // Percentage tax is rounded per component before summing; in the example 1.00 fixed
            // plus 10.00 * 10 / 100 = 1.00 gives a tax total of 2.00.
            component.taxAmount = isAmount(rule)
                    ? (hasPositiveGross ? fixedAmount(rule, quantity) : zero())
                    : money(taxableBase.multiply(rule.rate)
                    .divide(ONE_HUNDRED, 8, RoundingMode.HALF_UP));
            result.components.add(component);
            result.taxTotal = result.taxTotal.add(component.taxAmount);
        }
        result.taxTotal = money(result.taxTotal);
        // With included prices the gross stays the final total and tax is carved out of it, so the
        // example's item total is 12.00 - 2.00 = 10.00.
        if (includedPrice) {
            BigDecimal lineFixedTotal = zero();
            // The subtotal repeats the back-out on baseAmount; fixed tax counts here only when
            // baseAmount is positive, separately from the gross check above.
            if (baseAmount.signum() > 0) {
                for (TaxEntities.TaxItemEntity rule : rules) {
                    if (isAmount(rule)) lineFixedTotal = lineFixedTotal.add(fixedAmount(rule, quantity));
                }
            }
            BigDecimal lineTaxable = baseAmount.subtract(lineFixedTotal)
                    .multiply(ONE_HUNDRED)
                    .divide(ONE_HUNDRED.add(percentTotal), 8, RoundingMode.HALF_UP);
            BigDecimal lineTax = lineFixedTotal;
            for (TaxEntities.TaxItemEntity rule : rules) {
                if (!isAmount(rule)) lineTax = lineTax.add(money(lineTaxable.multiply(rule.rate)
                        .divide(ONE_HUNDRED, 8, RoundingMode.HALF_UP)));
            }
            result.itemSubtotal = money(baseAmount.subtract(lineTax));
            result.itemTotal = money(grossAmount.subtract(result.taxTotal));
            result.finalTotal = money(grossAmount);
        } else {
            // Exclusive prices add tax on top, e.g. gross 10.00 with a 10% rule gives a final
            // total of 11.00.
            result.itemSubtotal = money(baseAmount);
            result.itemTotal = money(grossAmount);
            result.finalTotal = money(grossAmount.add(result.taxTotal));
        }
        return result;
    }

    /**
     * Any rate type other than AMOUNT (ignoring case and surrounding spaces), null included, is
     * treated as a percentage.
     */
    private static boolean isAmount(TaxEntities.TaxItemEntity rule) {
        return "AMOUNT".equalsIgnoreCase(rule.rateType == null ? "" : rule.rateType.trim());
    }

    /**
     * Treats the rule's rate as a per-unit amount; a null, zero or negative quantity counts as one
     * unit, e.g. rate 0.50 and quantity 3 give 1.50.
     */
    private BigDecimal fixedAmount(TaxEntities.TaxItemEntity rule, BigDecimal quantity) {
        BigDecimal units = quantity == null || quantity.signum() <= 0 ? BigDecimal.ONE : quantity;
        return money(rule.rate.multiply(units));
    }

    private String businessDate(Date value) {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe; the
        // policy's time zone decides which calendar day an instant falls on.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(policy.businessTimeZone);
        return format.format(value);
    }

    private String trimToNull(String value) {
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    private String trimToEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    private BigDecimal zero() {
        return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Money is kept at two decimals with half-up rounding, e.g. 1.005 becomes 1.01.
     */
    private BigDecimal money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Line outcome: totals, the selector's status name and reason, and one Component per applied
     * rule.
     */
    static final class Result {
        String taxClassCode;
        BigDecimal itemSubtotal;
        BigDecimal taxTotal;
        BigDecimal itemTotal;
        BigDecimal finalTotal;
        String resolutionStatus;
        String resolutionReason;
        String businessDate;
        List<Component> components = new ArrayList<>();
    }

    /**
     * One rule's identity fields plus the base and tax amount computed for it.
     */
    static final class Component {
        String taxClassCode;
        BigDecimal taxableAmount;
        String code;
        String name;
        String type;
        BigDecimal rate;
        String rateType;
        BigDecimal taxAmount;
    }
}
