package com.mirafen.pos.pricing;

/** How a product's variant is selected before option or price resolution. */
public final class VariantSelectionPolicy {

    /**
     * Both strategies consider only variants that have an id and a status of 1.
     */
    public enum Strategy { LOWEST_SORT_THEN_ID, REQUIRE_SINGLE_DEFAULT }

    public final Strategy strategy;

    public VariantSelectionPolicy(Strategy strategy) { this.strategy = strategy; }

    /** Lowest sort, then lowest ID. */
    public static VariantSelectionPolicy catalogCompatibility() {
        return new VariantSelectionPolicy(Strategy.LOWEST_SORT_THEN_ID);
    }

    /** Requires exactly one active variant marked default. */
    public static VariantSelectionPolicy contractSafe() {
        return new VariantSelectionPolicy(Strategy.REQUIRE_SINGLE_DEFAULT);
    }
}
