/*
 * Three-argument Compose item function that carries an item id and a SnapshotStateList. It casts
 * its arguments to LazyItemScope, Composer and Integer. Kind 0 calls
 * MobilePlayerPanelsKt.panelItemContent and every other kind calls panelRowContent, both given the
 * id, the list, the scope, the composer and the changed int.
 */
package unnamed;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;

import kotlin.jvm.functions.Function3;

public final class LazyPanelLambda implements Function3 {
    public final byte kind;
    public final long id;
    public final SnapshotStateList items;

    /**
     * The caller picks the kind byte; only 0 selects item content, and any other value selects row
     * content.
     */
    public LazyPanelLambda(long itemId, SnapshotStateList list, byte b) {
        this.kind = b;
        this.id = itemId;
        this.items = list;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                LazyItemScope lazyItemScope = (LazyItemScope) obj;
                Composer composer = (Composer) obj2;
                // Unboxing obj3 throws if the caller passes null instead of an Integer.
                int i = (Integer) obj3;
                return MobilePlayerPanelsKt.panelItemContent(this.id, this.items, lazyItemScope, composer, i);
            default:
                LazyItemScope lazyItemScope2 = (LazyItemScope) obj;
                Composer composer2 = (Composer) obj2;
                int iM = (Integer) obj3;
                return MobilePlayerPanelsKt.panelRowContent(this.id, this.items, lazyItemScope2, composer2, iM);
        }
    }
}
