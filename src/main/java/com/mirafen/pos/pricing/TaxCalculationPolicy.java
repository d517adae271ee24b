/*
 * Bundles the settings for tax selection. They decide whether several active tax items are added
 * or reported unresolved, and whether having no active item is a plain status or unresolved. They
 * also set how rounding is applied and which time zone defines the business day. TaxRuleSelector
 * reads the two rule-behavior fields.
 */
package com.mirafen.pos.pricing;

import java.util.TimeZone;

/** Tax rounding, rule aggregation, missing-rule, and timezone policy. */
public final class TaxCalculationPolicy {

    public enum MultipleRuleBehavior { ADD_RATES, CONTRACT_UNRESOLVED }

    public enum MissingRuleBehavior { RETURN_ZERO_WITH_STATUS, CONTRACT_UNRESOLVED }

    public enum RoundingBehavior { ROUND_EACH_COMPONENT }

    public final MultipleRuleBehavior multipleRuleBehavior;
    public final MissingRuleBehavior missingRuleBehavior;
    public final RoundingBehavior roundingBehavior;
    public final TimeZone businessTimeZone;

    public TaxCalculationPolicy(
            MultipleRuleBehavior multipleRuleBehavior,
            MissingRuleBehavior missingRuleBehavior,
            RoundingBehavior roundingBehavior,
            TimeZone businessTimeZone
    ) {
        this.multipleRuleBehavior = multipleRuleBehavior;
        this.missingRuleBehavior = missingRuleBehavior;
        this.roundingBehavior = roundingBehavior;
        // A null zone becomes UTC, so businessTimeZone is never null after construction.
        this.businessTimeZone = businessTimeZone == null
                ? TimeZone.getTimeZone("UTC")
                : businessTimeZone;
    }

    /**
     * Takes the device's default zone at the moment of the call, so the business day follows the
     * device setting.
     */
    public static TaxCalculationPolicy deviceLocalCompatibility() {
        return new TaxCalculationPolicy(
                MultipleRuleBehavior.ADD_RATES,
                MissingRuleBehavior.RETURN_ZERO_WITH_STATUS,
                RoundingBehavior.ROUND_EACH_COMPONENT,
                TimeZone.getDefault()
        );
    }

    public static TaxCalculationPolicy contractSafe(TimeZone storeTimeZone) {
        return new TaxCalculationPolicy(
                MultipleRuleBehavior.CONTRACT_UNRESOLVED,
                MissingRuleBehavior.CONTRACT_UNRESOLVED,
                RoundingBehavior.ROUND_EACH_COMPONENT,
                storeTimeZone
        );
    }
}
