package com.mirafen.pos.catalog;

/** Synthetic Combo link IDs are negative and derived from the menu ID. */
public final class ComboProductLink {
    private ComboProductLink() {}

    /**
     * The result is always negative, so isSynthetic accepts it. menuId(encode(5, p)) returns 5,
     * since 5 maps to -6.
     */
    public static long encode(long menuId, long productId) {
        if (menuId < 0L || menuId == Long.MAX_VALUE) {
            throw new IllegalArgumentException("Combo menu ID is out of range");
        }
        return -menuId - 1L;
    }
    public static boolean isSynthetic(long value) { return value < 0L; }
    public static long menuId(long syntheticId) { return -syntheticId - 1L; }
}
