/*
 * Adapts a captured Function1 callback into a two-argument function. invoke always passes the
 * callback first, then the two arguments cast to the types the target chosen by kind expects, and
 * returns that target's result.
 */
package unnamed;

import androidx.compose.foundation.lazy.grid.LazyGridIntervalContent;
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Updater;

import com.zenvaria.tv.data.model.IptvProgram;
import com.zenvaria.tv.navigation.AppNavigationKt;
import com.zenvaria.tv.ui.screens.music.MusicScreenKt;
import com.zenvaria.tv.ui.screens.music.TvMusicScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.EnrichedChannel;
import com.zenvaria.tv.ui.screens.tv.live.EpgGridKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DelegatingFunction22 implements Function2 {
    /**
     * Values 0 to 5 select a case; every other value uses Updater.a.
     */
    public final byte kind;
    public final Function1 callback;

    public DelegatingFunction22(Function1 function1, byte b) {
        this.kind = b;
        this.callback = function1;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return AppNavigationKt.handleRouteArgs(this.callback, (String) obj, (String) obj2);
            case 1:
                return EpgGridKt.onProgramSelected(this.callback, (EnrichedChannel) obj, (IptvProgram) obj2);
            case 2:
                // Cases 2 and 3 unbox the second argument, so a null there raises
                // NullPointerException.
                return LazyGridIntervalContent.e(this.callback, (LazyGridItemSpanScope) obj, ((Integer) obj2).intValue());
            case 3:
                return MusicScreenKt.musicFieldKeyboard(this.callback, (Composer) obj, ((Integer) obj2).intValue());
            case 4:
                return TvMusicScreenKt.handleItemAction(this.callback, (String) obj, (NoArgFunction) obj2);
            case 5:
                // Case 5 and the default take the same arguments and differ only in calling
                // Updater.b rather than Updater.a.
                return Updater.b(this.callback, obj, (c08) obj2);
            default:
                return Updater.a(this.callback, obj, (c08) obj2);
        }
    }
}
