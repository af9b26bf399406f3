/*
 * Adapts a list-item composable to a three-argument function for a lazy list. Each instance stores
 * an index, a callback and a kind. invoke unpacks the item scope, the composer and the change
 * flags, then calls either the panel item builder or the profile item builder.
 */
package unnamed;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;

import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;
import com.zenvaria.tv.ui.screens.profile.ProfileDialogsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class LazyItemDispatchFunction implements Function3 {
    public final byte kind;
    public final int index;
    public final Function1 callback;

    /**
     * Index-first argument order selects kind 1, the profile item; the callback-first constructor
     * below selects kind 0, the panel item.
     */
    public LazyItemDispatchFunction(int index, Function1 callback) {
        this.kind = 1;
        this.index = index;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        byte kind = this.kind;
        LazyItemScope item = (LazyItemScope) obj;
        Composer $composer = (Composer) obj2;
        // The third argument must be a boxed Integer; it is unboxed into the change flags passed
        // on.
        int $changed = ((Integer) obj3).intValue();
        switch (kind) {
            case 0:
                return MobilePlayerPanelsKt.panelListItem(index, callback, item, $composer, $changed);
            // Every kind except 0 falls here, and only kind 1 is set by a constructor.
            default:
                return ProfileDialogsKt.profileListItem(index, callback, item, $composer, $changed);
        }
    }

    public LazyItemDispatchFunction(Function1 callback, int index) {
        this.kind = 0;
        this.callback = callback;
        this.index = index;
    }
}
