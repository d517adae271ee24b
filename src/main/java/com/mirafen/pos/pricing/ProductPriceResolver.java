/*
 * Turns a menu, product and variant into a PriceResolution by running checks in a fixed order and
 * returning at the first failure: missing menu or product, open-price product, missing variant,
 * missing or unrecognized price group, empty tier price, then zero price. PriceGroupNormalizer
 * normalizes the menu's priceGroupId and reads the tier column from the variant.
 * PriceResolutionPolicy decides the tier-A fallback and the zero-price outcome. Every result
 * carries the supplied ids and the normalized group, so a caller can explain a failure.
 */
package com.mirafen.pos.pricing;

import com.mirafen.pos.sync.persistence.entity.MenuEntities.MenuEntity;
import com.mirafen.pos.sync.persistence.entity.ProductEntities.ProductEntity;
import com.mirafen.pos.sync.persistence.entity.ProductEntities.ProductVariantEntity;

import java.math.BigDecimal;

/** Resolves a product's fixed price from the menu's price tier. */
public final class ProductPriceResolver {

    public PriceResolution resolve(
            MenuEntity menu,
            ProductEntity product,
            ProductVariantEntity variant,
            PriceResolutionPolicy policy
    ) {
        // Ids and the price group are worked out before any check, so even a NOT_FOUND result
        // reports what was supplied; a null menu normalizes to a MISSING group.
        Long menuId = menu == null ? null : menu.id;
        Long productId = product == null ? null : product.id;
        Long variantId = variant == null ? null : variant.id;
        PriceGroupNormalizer.Result priceGroup =
                PriceGroupNormalizer.normalize(menu == null ? null : menu.priceGroupId);

        if (menu == null || product == null) {
            return result(
                    ResolutionStatus.NOT_FOUND,
                    menuId,
                    productId,
                    variantId,
                    priceGroup,
                    null,
                    "Menu or product is missing"
            );
        }
        // Checked before the variant, so an open-price product needs no variant; only the value 1
        // counts, and null means a fixed price.
        if (Integer.valueOf(1).equals(product.isOpenPrice)) {
            return result(
                    ResolutionStatus.OPEN_PRICE_REQUIRED,
                    menuId,
                    productId,
                    variantId,
                    priceGroup,
                    null,
                    "Product requires a caller-supplied open price"
            );
        }
        if (variant == null) {
            return result(
                    ResolutionStatus.UNAVAILABLE,
                    menuId,
                    productId,
                    variantId,
                    priceGroup,
                    null,
                    "No eligible variant is available"
            );
        }
        // A blank priceGroupId gives MISSING_INPUT, while text that is present but unknown, such
        // as "Price Z", gives UNSUPPORTED.
        if (priceGroup.status == PriceGroupNormalizer.Status.MISSING) {
            return result(
                    ResolutionStatus.MISSING_INPUT,
                    menuId,
                    productId,
                    variantId,
                    priceGroup,
                    null,
                    "Menu priceGroupId is missing"
            );
        }
        if (!priceGroup.isRecognized()) {
            return result(
                    ResolutionStatus.UNSUPPORTED,
                    menuId,
                    productId,
                    variantId,
                    priceGroup,
                    null,
                    "Menu priceGroupId is not recognized"
            );
        }

        BigDecimal selectedPrice = PriceGroupNormalizer.price(variant, priceGroup.tier);
        // Example: menu tier C, variant priceC null and priceA 4.50; with FALLBACK_TO_TIER_A the
        // result is RESOLVED at 4.50, yet the group in the result still reads C.
        if (selectedPrice == null
                && policy.missingTierBehavior
                == PriceResolutionPolicy.MissingTierBehavior.FALLBACK_TO_TIER_A) {
            selectedPrice = PriceGroupNormalizer.price(variant, PriceGroupNormalizer.Tier.A);
        }
        if (selectedPrice == null) {
            return result(
                    ResolutionStatus.UNAVAILABLE,
                    menuId,
                    productId,
                    variantId,
                    priceGroup,
                    null,
                    "Selected variant has no value for the menu price tier"
            );
        }
        // compareTo rather than equals, so 0, 0.0 and 0.00 all count as zero; under VALID_PRICE a
        // zero passes on as RESOLVED.
        if (selectedPrice.compareTo(BigDecimal.ZERO) == 0
                && policy.zeroPriceBehavior
                == PriceResolutionPolicy.ZeroPriceBehavior.CONTRACT_UNRESOLVED) {
            // Unlike the other failures, this result keeps the price.
            return result(
                    ResolutionStatus.CONTRACT_UNRESOLVED,
                    menuId,
                    productId,
                    variantId,
                    priceGroup,
                    selectedPrice,
                    "Backend must confirm whether zero is a valid fixed price"
            );
        }
        return result(
                ResolutionStatus.RESOLVED,
                menuId,
                productId,
                variantId,
                priceGroup,
                selectedPrice,
                null
        );
    }

    private PriceResolution result(
            ResolutionStatus status,
            Long menuId,
            Long productId,
            Long variantId,
            PriceGroupNormalizer.Result priceGroup,
            BigDecimal price,
            String reason
    ) {
        return new PriceResolution(
                status,
                menuId,
                productId,
                variantId,
                priceGroup,
                price,
                reason
        );
    }
}
