/*
 * Wraps one boolean and forwards it, with the scope, Composer and changed flags Compose passes in,
 * to one of four screen composables chosen by the variant byte. Variant 0 picks the music item, 1
 * the profile item, 2 the programme info row, and anything else the skeleton loader. Each branch
 * casts the scope to a different type, so a variant must only be used where that scope is
 * supplied.
 */
package unnamed;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.BoxWithConstraintsScope;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;

import com.zenvaria.tv.ui.components.SkeletonLoaderKt;
import com.zenvaria.tv.ui.screens.music.MusicScreenKt;
import com.zenvaria.tv.ui.screens.profile.ProfileSelectionScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.ProgrammeInfoKt;

import kotlin.jvm.functions.Function3;

public final class ScopedComposableLambda implements Function3 {
    // Selects which composable this lambda forwards to
    public final byte variant;
    public final boolean flag;

    public ScopedComposableLambda(byte variant, boolean flag) {
        this.variant = variant;
        this.flag = flag;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object scope, Object composer, Object changed) {
        switch (this.variant) {
            case 0:
                LazyItemScope lazyItemScope = (LazyItemScope) scope;
                // changed must be a boxed Integer; any other value throws ClassCastException.
                return MusicScreenKt.lazyItemContent(this.flag, lazyItemScope, (Composer) composer, ((Integer) changed).intValue());
            case 1:
                // Unlike the other targets, this one takes the scope first and the flag second.
                return ProfileSelectionScreenKt.profileItem((BoxScope) scope, this.flag, (Composer) composer, ((Integer) changed).intValue());
            case 2:
                RowScope rowScope = (RowScope) scope;
                return ProgrammeInfoKt.rowContent(this.flag, rowScope, (Composer) composer, ((Integer) changed).intValue());
            default:
                BoxWithConstraintsScope boxWithConstraintsScope = (BoxWithConstraintsScope) scope;
                return SkeletonLoaderKt.skeletonLoader(this.flag, boxWithConstraintsScope, (Composer) composer, ((Integer) changed).intValue());
        }
    }
}
