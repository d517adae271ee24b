/*
 * Maps a menu's price-group text to one of the nine tiers A to I, and reads the matching price
 * column from a product variant. normalize trims the input and classifies it as missing,
 * recognized or unrecognized. The Result keeps the untouched raw text next to the trimmed text.
 * price then picks the variant field for a recognized tier, and canonicalValue gives the "Price X"
 * spelling that normalize compares against to flag alias encodings.
 */
package com.mirafen.pos.pricing;

import com.mirafen.pos.sync.persistence.entity.ProductEntities.ProductVariantEntity;

import java.math.BigDecimal;
import java.util.Locale;

/** Normalizes observed catalog encodings to A-I without replacing the raw value. */
public final class PriceGroupNormalizer {

    public enum Tier {
        A,
        B,
        C,
        D,
        E,
        F,
        G,
        H,
        I
    }

    public enum Status {
        RECOGNIZED,
        MISSING,
        UNRECOGNIZED
    }

    public static final class Result {
        public final String rawValue;
        public final String normalizedInput;
        public final Tier tier;
        public final Status status;
        /**
         * True when the tier was recognized through a spelling other than the canonical "Price X"
         * form; false for missing and unrecognized input.
         */
        public final boolean alias;

        private Result(
                String rawValue,
                String normalizedInput,
                Tier tier,
                Status status,
                boolean alias
        ) {
            this.rawValue = rawValue;
            this.normalizedInput = normalizedInput;
            this.tier = tier;
            this.status = status;
            this.alias = alias;
        }

        public boolean isRecognized() { return status == Status.RECOGNIZED; }

        /**
         * Yields null when tier is null, which is the case for missing and unrecognized results.
         */
        public String canonicalValue() { return PriceGroupNormalizer.canonicalValue(tier); }
    }

    private PriceGroupNormalizer() {}

    public static Result normalize(String rawValue) {
        String value = trimToNull(rawValue);
        if (value == null) {
            return new Result(rawValue, null, null, Status.MISSING, false);
        }

        String lower = value.toLowerCase(Locale.US);
        // "0" is read as tier A and is always flagged as an alias.
        if ("0".equals(lower)) {
            return new Result(rawValue, value, Tier.A, Status.RECOGNIZED, true);
        }
        // A single letter a to i in either case, e.g. "c", maps straight to its tier as an alias;
        // any other single character, such as "7", falls through and ends up unrecognized.
        if (lower.length() == 1) {
            Tier tier = tier(lower.charAt(0));
            if (tier != null) {
                return new Result(rawValue, value, tier, Status.RECOGNIZED, true);
            }
        }
        // Matching uses the lowercased text and trims the suffix, so "PRICE b" and "price  B" both
        // reach tier B; only the exact "Price B" spelling is canonical, and both of those examples
        // are aliases.
        if (lower.startsWith("price ")) {
            String suffix = lower.substring("price ".length()).trim();
            if (suffix.length() == 1) {
                Tier tier = tier(suffix.charAt(0));
                if (tier != null) {
                    boolean canonical = value.equals(canonicalValue(tier));
                    return new Result(rawValue, value, tier, Status.RECOGNIZED, !canonical);
                }
            }
        }
        return new Result(rawValue, value, null, Status.UNRECOGNIZED, false);
    }

    public static BigDecimal price(ProductVariantEntity variant, Tier tier) {
        if (variant == null || tier == null) {
            return null;
        }
        switch (tier) {
            case A: return variant.priceA;
            case B: return variant.priceB;
            case C: return variant.priceC;
            case D: return variant.priceD;
            case E: return variant.priceE;
            case F: return variant.priceF;
            case G: return variant.priceG;
            case H: return variant.priceH;
            case I: return variant.priceI;
            default: return null;
        }
    }

    public static String canonicalValue(Tier tier) {
        return tier == null ? null : "Price " + tier.name();
    }

    /**
     * Uppercases first and accepts only A through I, so the valueOf lookup cannot throw for a
     * character that passes the range check.
     */
    private static Tier tier(char candidate) {
        char tier = Character.toUpperCase(candidate);
        if (tier < 'A' || tier > 'I') {
            return null;
        }
        return Tier.valueOf(Character.toString(tier));
    }

    /**
     * Null or all-whitespace text becomes null; anything else loses its surrounding whitespace.
     */
    private static String trimToNull(String value) {
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }
}
