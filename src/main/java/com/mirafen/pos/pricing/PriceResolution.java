/*
 * Immutable record of one price lookup: status, the supplied menu, product and variant ids (any
 * may be null), the normalized price group, the price and a readable reason. ProductPriceResolver
 * builds it through the package-private constructor.
 */
package com.mirafen.pos.pricing;

import java.math.BigDecimal;

/** Explainable price decision. Null price is always a non-resolved status. */
public final class PriceResolution {

    public final ResolutionStatus status;
    public final Long menuId;
    public final Long productId;
    public final Long variantId;
    public final PriceGroupNormalizer.Result priceGroup;
    /**
     * Non-null only for RESOLVED results and for CONTRACT_UNRESOLVED, where it carries the zero
     * awaiting confirmation.
     */
    public final BigDecimal price;
    public final String reason;

    PriceResolution(
            ResolutionStatus status,
            Long menuId,
            Long productId,
            Long variantId,
            PriceGroupNormalizer.Result priceGroup,
            BigDecimal price,
            String reason
    ) {
        this.status = status;
        this.menuId = menuId;
        this.productId = productId;
        this.variantId = variantId;
        this.priceGroup = priceGroup;
        this.price = price;
        this.reason = reason;
    }

    public boolean isResolved() { return status == ResolutionStatus.RESOLVED; }
}
