/*
 * Interprets the integer modifier-group type codes 0, 1 and 2 as ingredient, command and combo.
 * The checks treat null and unknown codes as false, and snapshotName returns null for them.
 */
package com.mirafen.pos.catalog;

public final class ModifierGroupType {
    public static final int COMMAND = 1;
    public static final int COMBO = 2;
    public static final int INGREDIENT = 0;

    private ModifierGroupType() {}

    public static boolean isSupported(Integer type) {
        return type != null && (type == INGREDIENT || type == COMMAND);
    }

    /**
     * Combo groups are offered but not supported, so isOffered is the wider of the two checks.
     */
    public static boolean isOffered(Integer type) {
        return isSupported(type) || (type != null && type == COMBO);
    }

    public static boolean affectsPrice(Integer type) {
        return type != null && type == INGREDIENT;
    }

    public static String snapshotName(Integer type) {
        if (type == null) return null;
        switch (type) {
            case INGREDIENT: return "Ingredient";
            case COMMAND: return "Command";
            case COMBO: return "Combo";
            default: return null;
        }
    }
}
