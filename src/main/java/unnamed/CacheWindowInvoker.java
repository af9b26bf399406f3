/*
 * Holds a cache window plus an index and offset, and defers a lazy-layout call on them until
 * invoke() is called.
 */
package unnamed;

import androidx.compose.foundation.lazy.LazyListStateKt;
import androidx.compose.foundation.lazy.grid.LazyGridStateKt;
import androidx.compose.foundation.lazy.layout.LazyLayoutCacheWindow;

public final class CacheWindowInvoker implements ContentSlot {
    public final byte variant;
    public final LazyLayoutCacheWindow cacheWindow;
    public final int index;
    public final int offset;

    public CacheWindowInvoker(LazyLayoutCacheWindow lazyLayoutCacheWindow, int index, int offset, byte kind) {
        this.variant = kind;
        this.cacheWindow = lazyLayoutCacheWindow;
        this.index = index;
        this.offset = offset;
    }

    @Override
    public final Object invoke() {
        // Variant 0 goes to the grid call in LazyGridStateKt. Every other byte value, not just 1,
        // goes to the list call in LazyListStateKt. Both receive the same stored window, index and
        // offset.
        switch (this.variant) {
            case 0: {
                int index = this.index;
                int offset = this.offset;
                return LazyGridStateKt.a(this.cacheWindow, index, offset);
            }
            default: {
                int index = this.index;
                int offset = this.offset;
                return LazyListStateKt.b(this.cacheWindow, index, offset);
            }
        }
    }
}
