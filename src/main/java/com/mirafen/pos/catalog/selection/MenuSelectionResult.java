package com.mirafen.pos.catalog.selection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Outcome of a menu-selection read or mutation. */
public final class MenuSelectionResult {

    public final MenuSelectionSnapshot snapshot;
    /** True when the published selector snapshot changed. */
    public final boolean changed;
    /**
     * True only when the caller positively determined that a non-empty selection cannot
     * refer to a queryable, active local catalog. A false value is not an availability
     * proof and must not imply that the selected menu exists.
     */
    public final boolean unavailable;
    public final String source;
    /** Human-readable reconciliation notes. */
    public final List<String> diagnostics;

    public MenuSelectionResult(
            MenuSelectionSnapshot snapshot,
            boolean changed,
            boolean unavailable,
            String source,
            List<String> diagnostics) {
        this.snapshot = snapshot;
        this.changed = changed;
        this.unavailable = unavailable;
        this.source = source;
        // Copied and made read-only, so later edits to the caller's list never show. Null becomes
        // an empty list.
        this.diagnostics = diagnostics == null
                ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<String>(diagnostics));
    }

    /**
     * For any read or no-op: not changed, not unavailable and no diagnostics.
     */
    public static MenuSelectionResult retained(MenuSelectionSnapshot snapshot, String source) {
        return new MenuSelectionResult(snapshot, false, false, source, Collections.<String>emptyList());
    }
}
