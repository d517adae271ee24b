package com.mirafen.pos.pricing;

/** Distinguishes data that is missing from data that exists but cannot be trusted. */
public enum ResolutionStatus {
    RESOLVED,
    OPEN_PRICE_REQUIRED,
    MISSING_INPUT,
    NOT_FOUND,
    UNAVAILABLE,
    /**
     * Set by variant selection when there is no single active default.
     */
    AMBIGUOUS,
    UNSUPPORTED,
    CONTRACT_UNRESOLVED
}
