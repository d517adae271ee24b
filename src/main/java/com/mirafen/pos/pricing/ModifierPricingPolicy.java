/*
 * Holds one immutable setting saying whether a client-supplied unit price is the amount after
 * modifiers or the base amount before them; the two factory methods return the two fixed settings.
 */
package com.mirafen.pos.pricing;

/** Defines whether a client-supplied unit price already includes modifiers. */
public final class ModifierPricingPolicy {

    public enum ClientUnitPriceMeaning {
        FINAL_AFTER_MODIFIERS,
        BASE_BEFORE_MODIFIERS
    }

    /**
     * Set once by the constructor; a null argument is stored as given.
     */
    public final ClientUnitPriceMeaning clientUnitPriceMeaning;

    public ModifierPricingPolicy(ClientUnitPriceMeaning clientUnitPriceMeaning) {
        this.clientUnitPriceMeaning = clientUnitPriceMeaning;
    }

    public static ModifierPricingPolicy reactNativeContract() {
        return new ModifierPricingPolicy(ClientUnitPriceMeaning.FINAL_AFTER_MODIFIERS);
    }

    public static ModifierPricingPolicy legacyServerContract() {
        return new ModifierPricingPolicy(ClientUnitPriceMeaning.BASE_BEFORE_MODIFIERS);
    }
}
