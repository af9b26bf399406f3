/*
 * Captures the arguments of a collection grid or row composable so Compose can run it again on
 * recomposition. The invoke method receives the Composer and a boxed change mask, and unboxes the
 * mask. It then passes the Composer, the mask and every captured field to the grid restart routine
 * for kind 0, or to the row restart routine for any other kind.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.focus.FocusRequester;

import com.zenvaria.tv.ui.screens.collections.CollectionDetailsScreenKt;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class CollectionSelectorLambda implements Function2 {
    public final List items;
    public final boolean enabled;
    public final Integer index;
    public final FocusRequester focusRequester;
    public final Function1 onSelect;
    /**
     * Passed unchanged to both restart routines, next to the Composer's own change mask; this
     * class never reads it.
     */
    public final int flags;
    public final byte kind;

    public CollectionSelectorLambda(List items, boolean enabled, Integer index, FocusRequester focusRequester, Function1 onSelect, int flags, byte kind) {
        this.kind = kind;
        this.items = items;
        this.enabled = enabled;
        this.index = index;
        this.focusRequester = focusRequester;
        this.onSelect = onSelect;
        this.flags = flags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                // The changed argument arrives boxed as Object, so it must be an Integer or the
                // unboxing cast throws ClassCastException. Both branches use the same argument
                // order, so a change to one call's order must be made in the other too.
                return CollectionDetailsScreenKt.collectionGridRestart(this.items, this.enabled, this.index, this.focusRequester, this.onSelect, this.flags, (Composer) composer, ((Integer) changed).intValue());
            default:
                return CollectionDetailsScreenKt.collectionRowRestart(this.items, this.enabled, this.index, this.focusRequester, this.onSelect, this.flags, (Composer) composer, ((Integer) changed).intValue());
        }
    }
}
