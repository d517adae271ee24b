/*
 * Picks a tax class code for a product from the product's and its category's tax fields and
 * records where the code came from. resolve builds one candidate per entity, orders them by the
 * policy's precedence and takes the first that exists. Each candidate prefers the trimmed
 * taxClassCode and, only when the policy allows it, falls back to the numeric taxRateId written as
 * text.
 */
package com.mirafen.pos.pricing;

import com.mirafen.pos.sync.persistence.entity.CategoryEntities.CategoryEntity;
import com.mirafen.pos.sync.persistence.entity.ProductEntities.ProductEntity;

/** Explainable tax-class resolution result. */
public final class TaxClassResolution {

    public enum Source {
        PRODUCT,
        CATEGORY,
        PRODUCT_LEGACY_ID,
        CATEGORY_LEGACY_ID,
        NONE
    }

    public final ResolutionStatus status;
    public final String taxClassCode;
    public final Source source;
    public final String reason;

    private TaxClassResolution(
            ResolutionStatus status,
            String taxClassCode,
            Source source,
            String reason
    ) {
        this.status = status;
        this.taxClassCode = taxClassCode;
        this.source = source;
        this.reason = reason;
    }

    public static TaxClassResolution resolve(
            ProductEntity product,
            CategoryEntity category,
            TaxClassResolutionPolicy policy
    ) {
        // Both entities are required, even when the product alone would supply a code.
        if (product == null || category == null) {
            return new TaxClassResolution(
                    ResolutionStatus.NOT_FOUND,
                    null,
                    Source.NONE,
                    "Product or category is missing"
            );
        }

        Candidate first;
        Candidate second;
        // Any precedence other than PRODUCT_THEN_CATEGORY takes the else branch and puts the
        // category first.
        if (policy.precedence
                == TaxClassResolutionPolicy.Precedence.PRODUCT_THEN_CATEGORY) {
            first = candidate(
                    product.taxClassCode,
                    product.taxRateId,
                    Source.PRODUCT,
                    Source.PRODUCT_LEGACY_ID,
                    policy
            );
            second = candidate(
                    category.taxClassCode,
                    category.taxRateId,
                    Source.CATEGORY,
                    Source.CATEGORY_LEGACY_ID,
                    policy
            );
        } else {
            first = candidate(
                    category.taxClassCode,
                    category.taxRateId,
                    Source.CATEGORY,
                    Source.CATEGORY_LEGACY_ID,
                    policy
            );
            second = candidate(
                    product.taxClassCode,
                    product.taxRateId,
                    Source.PRODUCT,
                    Source.PRODUCT_LEGACY_ID,
                    policy
            );
        }
        // Only absent candidates are skipped, so a legacy id on the first entity beats a real code
        // on the second. Example: product code blank, taxRateId 7, category code "STD":
        // USE_AS_CLASS_CODE gives "7" from PRODUCT_LEGACY_ID, IGNORE gives "STD" from CATEGORY.
        Candidate selected = first != null ? first : second;
        if (selected == null) {
            return new TaxClassResolution(
                    ResolutionStatus.MISSING_INPUT,
                    null,
                    Source.NONE,
                    "Neither product nor category supplies a tax class"
            );
        }
        return new TaxClassResolution(
                ResolutionStatus.RESOLVED,
                selected.code,
                selected.source,
                null
        );
    }

    private static Candidate candidate(
            String encodedCode,
            Long legacyId,
            Source codeSource,
            Source legacySource,
            TaxClassResolutionPolicy policy
    ) {
        // A code of only whitespace counts as absent, and the stored code has its surrounding
        // spaces removed.
        String code = trimToNull(encodedCode);
        if (code != null) {
            return new Candidate(code, codeSource);
        }
        if (legacyId != null
                && policy.legacyTaxIdBehavior
                == TaxClassResolutionPolicy.LegacyTaxIdBehavior.USE_AS_CLASS_CODE) {
            return new Candidate(Long.toString(legacyId), legacySource);
        }
        return null;
    }

    private static String trimToNull(String value) {
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    /**
     * Pairs a code with the source it came from, so resolve can copy both into the result.
     */
    private static final class Candidate {
        final String code;
        final Source source;

        Candidate(String code, Source source) {
            this.code = code;
            this.source = source;
        }
    }
}
