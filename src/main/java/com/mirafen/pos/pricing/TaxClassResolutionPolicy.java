/*
 * Two settings read by TaxClassResolution.resolve: whether the product or the category is
 * consulted first, and whether a numeric taxRateId may stand in as a class code when taxClassCode
 * is blank. Both factories put the product first and differ only in the legacy id setting.
 */
package com.mirafen.pos.pricing;

/** Configurable rules for the confusing product/category tax fields. */
public final class TaxClassResolutionPolicy {

    public enum Precedence { PRODUCT_THEN_CATEGORY, CATEGORY_THEN_PRODUCT }

    public enum LegacyTaxIdBehavior { IGNORE, USE_AS_CLASS_CODE }

    public final Precedence precedence;
    public final LegacyTaxIdBehavior legacyTaxIdBehavior;

    public TaxClassResolutionPolicy(
            Precedence precedence,
            LegacyTaxIdBehavior legacyTaxIdBehavior
    ) {
        this.precedence = precedence;
        this.legacyTaxIdBehavior = legacyTaxIdBehavior;
    }

    public static TaxClassResolutionPolicy legacyCompatible() {
        return new TaxClassResolutionPolicy(
                Precedence.PRODUCT_THEN_CATEGORY,
                LegacyTaxIdBehavior.USE_AS_CLASS_CODE
        );
    }

    public static TaxClassResolutionPolicy contractSafe() {
        return new TaxClassResolutionPolicy(
                Precedence.PRODUCT_THEN_CATEGORY,
                LegacyTaxIdBehavior.IGNORE
        );
    }
}
