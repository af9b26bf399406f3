/*
 * Packs three different deferred calls into one callable object. Each constructor fixes a selector
 * and stores its arguments in five untyped slots plus a boolean. invoke reads the selector and
 * casts the slots back to the types that constructor stored. Selector 0 forwards to
 * LiveTvScreenKt.onProgramClick, 1 to PlayerScreenKt.onCastClick, and 2 to StyleOuterNode.d.
 */
package unnamed;

import androidx.compose.foundation.style.ResolvedStyle;
import androidx.compose.foundation.style.StyleOuterNode;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.unit.Density;
import androidx.media3.exoplayer.ExoPlayer;

import com.zenvaria.tv.cast.CastManager;
import com.zenvaria.tv.data.model.IptvProgram;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.engine.PlayerEngine;
import com.zenvaria.tv.ui.screens.tv.TvViewModel;
import com.zenvaria.tv.ui.screens.tv.live.EnrichedChannel;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreenKt;

import kotlinx.coroutines.CoroutineScope;

public final class ComposeLambda5 implements ContentSlot {
    /**
     * Only the constructors set this, to 0, 1 or 2. The casts in invoke are correct only for the
     * slot layout of the matching constructor.
     */
    public final byte selector;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final boolean flag;
    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0: {
                return LiveTvScreenKt.onProgramClick((EnrichedChannel)this.first, (IptvProgram)this.second, (CoroutineScope)this.third, (TvViewModel)this.fourth, this.flag, (MutableState)this.fifth);
            }
            case 1: {
                // The slot order here differs from the parameter order. fifth holds the
                // constructor's first MutableState and fourth holds the second, so this line and
                // the cast-click constructor must change together.
                return PlayerScreenKt.onCastClick((boolean)this.flag, (CastManager)this.first, (PlayerEngine)this.second, (ExoPlayer)this.third, (MutableState)this.fifth, (MutableState)this.fourth);
            }
        }
        // Reached for selector 2 and for any other value. The casts assume the style constructor
        // filled the slots.
        return StyleOuterNode.d((ResolvedStyle)this.first, (StyleOuterNode)this.second, (Density)this.third, (ResolvedStyle)this.fourth, (StateHolder)this.fifth, this.flag);
    }

    public ComposeLambda5(ResolvedStyle resolvedStyle, StyleOuterNode styleOuterNode, Density density, ResolvedStyle resolvedStyle2, StateHolder stateHolder, boolean bl) {
        this.selector = 2;
        this.first = resolvedStyle;
        this.second = styleOuterNode;
        this.third = density;
        this.fourth = resolvedStyle2;
        this.fifth = stateHolder;
        this.flag = bl;
    }

    /**
     * In the program-click variant, the flag is passed before the state, matching onProgramClick's
     * parameter order rather than slot order.
     */
    public ComposeLambda5(EnrichedChannel enrichedChannel, IptvProgram iptvProgram, CoroutineScope coroutineScope, TvViewModel tvViewModel, boolean bl, MutableState mutableState) {
        this.selector = 0;
        this.first = enrichedChannel;
        this.second = iptvProgram;
        this.third = coroutineScope;
        this.fourth = tvViewModel;
        this.flag = bl;
        this.fifth = mutableState;
    }

    public ComposeLambda5(boolean bl, CastManager castManager, PlayerEngine playerEngine, ExoPlayer exoPlayer, MutableState mutableState, MutableState mutableState2) {
        this.selector = 1;
        this.flag = bl;
        this.first = castManager;
        this.second = playerEngine;
        this.third = exoPlayer;
        this.fifth = mutableState;
        this.fourth = mutableState2;
    }

}
