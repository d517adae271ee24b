/*
 * Builds a raw Set of four elements by delegating to Set.of.
 */
package com.mirafen.pos.reports;

import java.util.Set;

public final class SetCompat {

    public static Set of(Object e1, Object e2, Object e3, Object e4) {

        return Set.of(e1, e2, e3, e4);
    }
}
