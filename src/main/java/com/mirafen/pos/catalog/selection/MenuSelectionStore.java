/*
 * Persists the selected menu id and its revision counter in a private SharedPreferences file, and
 * lets callers bump the revision, apply an update only if it is newer, or force an overwrite.
 * Every public method holds one static LOCK, reads the stored pair through readLocked and writes
 * through persistLocked, so read-modify-write sequences in this process cannot interleave. Values
 * are canonicalized both when read and when written: menu ids become Long decimal strings and
 * revisions become BigInteger strings. Malformed input raises IllegalArgumentException.
 */
package com.mirafen.pos.catalog.selection;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;

/**
 * Selection/revision store.
 *
 * <p>{@link SharedPreferences#edit()}+{@code commit()} replaces both fields in a single
 * synchronous write.</p>
 */
public final class MenuSelectionStore {
    private static final String PREFS_NAME = "POS_MENU_SELECTION";
    private static final String KEY_SELECTED_MENU_ID = "selectedMenuId";
    private static final String KEY_REVISION = "revision";
    /**
     * Static rather than per instance, so separately constructed stores that use the same
     * preferences file still serialize against each other.
     */
    private static final Object LOCK = new Object();

    private final SharedPreferences preferences;

    public MenuSelectionStore(Context context) {
        this(context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }

    /**
     * Package-private so a SharedPreferences instance can be injected directly instead of resolved
     * from a Context.
     */
    MenuSelectionStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public MenuSelectionSnapshot get() {
        synchronized (LOCK) {
            return readLocked();
        }
    }

    /** Committed synchronously before callers see success. */
    public void reset() {
        synchronized (LOCK) {
            // Clearing removes both keys, so later reads fall back to a null menu id and revision
            // "0".
            if (!preferences.edit().clear().commit()) {
                throw new IllegalStateException("Failed to reset menu selection");
            }
        }
    }

    /**
     * The current revision is advanced with arbitrary precision so it never wraps.
     */
    public MenuSelectionSnapshot incrementAndSet(String selectedMenuId) {
        synchronized (LOCK) {
            MenuSelectionSnapshot current = readLocked();
            // With "41" stored the new revision is "42"; with nothing stored, "0" becomes "1".
            BigInteger next = revision(current.revision).add(BigInteger.ONE);
            MenuSelectionSnapshot snapshot = new MenuSelectionSnapshot(
                    canonicalMenuId(selectedMenuId),
                    next.toString());
            persistLocked(snapshot);
            return snapshot;
        }
    }

    /** Only moves the device forward in revision order. */
    public ApplyResult applyIfNewer(String selectedMenuId, String revision) {
        synchronized (LOCK) {
            MenuSelectionSnapshot current = readLocked();
            MenuSelectionSnapshot incoming = canonicalSnapshot(selectedMenuId, revision);
            // An equal revision is rejected. If incoming is "5" and current is "5", nothing is
            // written and previous and current both hold the stored snapshot; only a strictly
            // greater revision is persisted.
            if (revision(incoming.revision).compareTo(revision(current.revision)) <= 0) {
                return new ApplyResult(current, current, false);
            }
            persistLocked(incoming);
            return new ApplyResult(current, incoming, true);
        }
    }

    /**
     * Hard-overwrites local selection/revision regardless of revision order.
     */
    public ApplyResult overwriteAuthoritative(String selectedMenuId, String revision) {
        synchronized (LOCK) {
            MenuSelectionSnapshot current = readLocked();
            MenuSelectionSnapshot authoritative = canonicalSnapshot(selectedMenuId, revision);
            persistLocked(authoritative);
            // Both snapshots are canonical, so incoming " 007" and "007" equal a stored "7" and
            // "7", and applied reports false even though the write still happens.
            return new ApplyResult(current, authoritative, !current.equals(authoritative));
        }
    }

    private MenuSelectionSnapshot readLocked() {
        String menuId = preferences.getString(KEY_SELECTED_MENU_ID, null);
        // A missing revision reads as "0". A corrupt stored value makes every read throw
        // IllegalArgumentException from revision().
        String revision = preferences.getString(KEY_REVISION, "0");
        return canonicalSnapshot(menuId, revision);
    }

    private void persistLocked(MenuSelectionSnapshot snapshot) {
        SharedPreferences.Editor editor = preferences.edit();
        // Removing the key for a null id makes the next read return null instead of a stored
        // string.
        if (snapshot.selectedMenuId == null) {
            editor.remove(KEY_SELECTED_MENU_ID);
        } else {
            editor.putString(KEY_SELECTED_MENU_ID, snapshot.selectedMenuId);
        }
        editor.putString(KEY_REVISION, snapshot.revision);
        // commit() is synchronous. A false result becomes an exception, so callers never get back
        // a snapshot that was not stored.
        if (!editor.commit()) {
            throw new IllegalStateException("Failed to persist menu selection");
        }
    }

    private static MenuSelectionSnapshot canonicalSnapshot(String selectedMenuId, String revision) {
        return new MenuSelectionSnapshot(canonicalMenuId(selectedMenuId), revision(revision).toString());
    }

    private static String canonicalMenuId(String selectedMenuId) {
        if (selectedMenuId == null) return null;
        String trimmed = selectedMenuId.trim();
        if (trimmed.isEmpty()) {
            throw new IllegalArgumentException("menuId must be null or a Java Long decimal string");
        }
        try {
            // The round trip through Long normalizes the id: "+12" and "0012" both become "12".
            // Values outside the Long range throw.
            return Long.toString(Long.parseLong(trimmed));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("menuId must be null or a Java Long decimal string", e);
        }
    }

    private static BigInteger revision(String revision) {
        if (revision == null || revision.trim().isEmpty()) {
            throw new IllegalArgumentException("revision must be a non-negative decimal string");
        }
        try {
            // Signs and leading zeros are accepted ("+3" gives 3). "-0" passes because its signum
            // is 0; any other negative value is rejected below.
            BigInteger value = new BigInteger(revision.trim());
            if (value.signum() < 0) {
                throw new IllegalArgumentException("revision must be a non-negative decimal string");
            }
            return value;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("revision must be a non-negative decimal string", e);
        }
    }

    /**
     * previous is the snapshot read before the call; current is what is stored once the call
     * returns.
     */
    public static final class ApplyResult {
        public final MenuSelectionSnapshot previous;
        public final MenuSelectionSnapshot current;
        public final boolean applied;

        ApplyResult(MenuSelectionSnapshot previous, MenuSelectionSnapshot current, boolean applied) {
            this.previous = previous;
            this.current = current;
            this.applied = applied;
        }
    }
}
