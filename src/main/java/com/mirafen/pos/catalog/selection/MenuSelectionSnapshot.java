package com.mirafen.pos.catalog.selection;

import java.util.Objects;

/** Selected menu paired with the revision that selected it. */
public final class MenuSelectionSnapshot {
    /** {@code null} when no specific menu id is selected. */
    public final String selectedMenuId;
    /** Non-negative decimal string; {@code "0"} when nothing has been stored yet. */
    public final String revision;

    /**
     * A revision is required, but a null menu id is allowed and means no specific menu is
     * selected.
     */
    public MenuSelectionSnapshot(String selectedMenuId, String revision) {
        this.selectedMenuId = selectedMenuId;
        this.revision = Objects.requireNonNull(revision, "revision");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof MenuSelectionSnapshot)) return false;
        MenuSelectionSnapshot that = (MenuSelectionSnapshot) object;
        // The constructor makes revision non-null, so it is compared directly while the menu id
        // may be null.
        return Objects.equals(selectedMenuId, that.selectedMenuId) && revision.equals(that.revision);
    }

    @Override
    public int hashCode() {
        return Objects.hash(selectedMenuId, revision);
    }
}
