/*
 * Holds two switches read by ProductPriceResolver: whether an empty variant price for the menu's
 * tier falls back to tier A, and whether a zero price counts as resolved or is reported as
 * unresolved. The two factories give the strict and the permissive combination.
 */
package com.mirafen.pos.pricing;

/** Fallback rules for missing price tiers and zero prices. */
public final class PriceResolutionPolicy {

    public enum MissingTierBehavior { UNAVAILABLE, FALLBACK_TO_TIER_A }

    public enum ZeroPriceBehavior { VALID_PRICE, CONTRACT_UNRESOLVED }

    public final MissingTierBehavior missingTierBehavior;
    public final ZeroPriceBehavior zeroPriceBehavior;

    public PriceResolutionPolicy(
            MissingTierBehavior missingTierBehavior,
            ZeroPriceBehavior zeroPriceBehavior
    ) {
        this.missingTierBehavior = missingTierBehavior;
        this.zeroPriceBehavior = zeroPriceBehavior;
    }

    public static PriceResolutionPolicy contractSafe() {
        return new PriceResolutionPolicy(
                MissingTierBehavior.UNAVAILABLE,
                ZeroPriceBehavior.CONTRACT_UNRESOLVED
        );
    }

    public static PriceResolutionPolicy legacyCompatible() {
        return new PriceResolutionPolicy(
                MissingTierBehavior.FALLBACK_TO_TIER_A,
                ZeroPriceBehavior.VALID_PRICE
        );
    }
}
