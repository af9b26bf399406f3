/*
 * Compares two Invalidation objects through a static helper; other argument types fail the cast.
 */
package androidx.compose.runtime;

import java.util.Comparator;

public final class d implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return GapComposerKt.a((Invalidation) first, (Invalidation) second);
    }
}
