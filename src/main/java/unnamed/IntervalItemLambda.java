/*
 * Adapts stored item content and an index to the three-argument Compose lambda shape of scope,
 * Composer and changed flags. That shape is used by lazy grids, lazy lists and the TV carousel.
 * The variant byte chooses the target: 0 for the grid, 1 for the list, and anything else for the
 * carousel. invoke casts the scope, and in the last branch the content, to the types that target
 * expects, so the variant must match what the caller supplies.
 */
package unnamed;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.foundation.lazy.LazyListIntervalContent;
import androidx.compose.foundation.lazy.grid.LazyGridIntervalContent;
import androidx.compose.foundation.lazy.grid.LazyGridItemScope;
import androidx.compose.runtime.Composer;
import androidx.tv.material3.CarouselKt;

import kotlin.jvm.functions.Function3;

public final class IntervalItemLambda implements Function3 {
    // Selects which item content this lambda forwards to
    public final byte variant;
    public final Object content;
    public final int index;

    /**
     * Use 0 or 1 here, since those branches cast content to ComposableItemContent.
     */
    public IntervalItemLambda(ComposableItemContent composableItemContent, int index, byte variant) {
        this.variant = variant;
        this.content = composableItemContent;
        this.index = index;
    }

    /**
     * Fixes variant 2, so invoke takes the carousel branch, which casts content to
     * CarouselItemContent.
     */
    public IntervalItemLambda(int index, CarouselItemContent carouselItemContent) {
        this.variant = (byte) 2;
        this.content = carouselItemContent;
        this.index = index;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object scope, Object composer, Object changed) {
        switch (this.variant) {
            case 0:
                LazyGridItemScope lazyGridItemScope = (LazyGridItemScope) scope;
                // changed must be a boxed Integer; it is unboxed before the call.
                return LazyGridIntervalContent.c((ComposableItemContent) this.content, this.index, lazyGridItemScope, (Composer) composer, ((Integer) changed).intValue());
            case 1:
                LazyItemScope lazyItemScope = (LazyItemScope) scope;
                return LazyListIntervalContent.a((ComposableItemContent) this.content, this.index, lazyItemScope, (Composer) composer, ((Integer) changed).intValue());
            default:
                BoxScope boxScope = (BoxScope) scope;
                // The carousel target takes the index before the content, unlike the grid and list
                // targets.
                return CarouselKt.a(this.index, (CarouselItemContent) this.content, boxScope, (Composer) composer, ((Integer) changed).intValue());
        }
    }
}
