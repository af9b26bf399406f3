/*
 * Wraps one of four Compose content calls as a three-argument function that a scope later calls
 * with a receiver scope, a Composer and a boxed Integer. Each constructor records a kind and
 * stores its captured values in param0 to param3. invoke switches on kind, casts those slots back
 * to the types that constructor stored, and forwards them with the three call arguments to a
 * MusicScreenKt or TvMusicScreenKt function, returning its result. The slot each constructor
 * writes must match the cast in the matching case, or invoke fails with a ClassCastException.
 */
package unnamed;

import androidx.compose.animation.AnimatedVisibilityScope;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import com.zenvaria.tv.music.MusicCollections;
import com.zenvaria.tv.music.MusicPlaybackState;
import com.zenvaria.tv.ui.screens.music.MusicActions;
import com.zenvaria.tv.ui.screens.music.MusicPage;
import com.zenvaria.tv.ui.screens.music.MusicScreenKt;
import com.zenvaria.tv.ui.screens.music.MusicUiState;
import com.zenvaria.tv.ui.screens.music.TvMusicScreenKt;

import kotlin.jvm.functions.Function3;

public final class ArtistHeaderLambda implements Function3 {
    /**
     * Set only by the constructors, to a value from 0 to 3; it picks the branch in invoke.
     */
    public final byte kind;
    /**
     * The one long capture, passed unchanged as a plain long in every branch.
     */
    public final long param0;
    public final Object param1;
    public final Object param2;
    public final Object param3;

    /**
     * Kind 0 captures the UI state and two mutable states for a single lazy list item.
     */
    public ArtistHeaderLambda(long j, MusicUiState musicUiState, MutableState mutableState, MutableState mutableState2) {
        this.kind = 0;
        this.param0 = j;
        this.param1 = musicUiState;
        this.param2 = mutableState;
        this.param3 = mutableState2;
    }

    public ArtistHeaderLambda(MusicCollections musicCollections, MusicPage.Artist artist, long j, MusicActions musicActions) {
        this.kind = 2;
        this.param1 = musicCollections;
        this.param2 = artist;
        this.param0 = j;
        this.param3 = musicActions;
    }

    /**
     * Kind 3 stores the actions in param2 and the slot in param3, the reverse of kind 1. This
     * overload differs from the next only by the type of its last parameter.
     */
    public ArtistHeaderLambda(MusicPlaybackState musicPlaybackState, long j, MusicActions musicActions, ContentSlot contentSlot) {
        this.kind = 3;
        this.param1 = musicPlaybackState;
        this.param0 = j;
        this.param2 = musicActions;
        this.param3 = contentSlot;
    }

    /**
     * Kind 1 keeps the MutableState in param2 and the actions in param3.
     */
    public ArtistHeaderLambda(MusicPlaybackState musicPlaybackState, long j, MusicActions musicActions, MutableState mutableState) {
        this.kind = 1;
        this.param1 = musicPlaybackState;
        this.param0 = j;
        this.param3 = musicActions;
        this.param2 = mutableState;
    }

    @Override
    public final Object invoke(Object p0, Object p1, Object p2) {
        // The default branch serves kind 3. p0 must be the scope type each branch casts to, and p2
        // a boxed Integer that is unboxed before the call.
        switch (this.kind) {
            case 0:
                MusicUiState musicUiState = (MusicUiState) this.param1;
                MutableState mutableState = (MutableState) this.param2;
                MutableState mutableState2 = (MutableState) this.param3;
                LazyItemScope lazyItemScope = (LazyItemScope) p0;
                Composer composer = (Composer) p1;
                int itemChanged = ((Integer) p2).intValue();
                return MusicScreenKt.myMusicViewItem(this.param0, musicUiState, mutableState, mutableState2, lazyItemScope, composer, itemChanged);
            case 1:
                MusicPlaybackState musicPlaybackState = (MusicPlaybackState) this.param1;
                MusicActions musicActions = (MusicActions) this.param3;
                MutableState mutableState3 = (MutableState) this.param2;
                AnimatedVisibilityScope animatedVisibilityScope = (AnimatedVisibilityScope) p0;
                Composer composer2 = (Composer) p1;
                int playerChanged = ((Integer) p2).intValue();
                return MusicScreenKt.fullPlayerBody(musicPlaybackState, this.param0, musicActions, mutableState3, animatedVisibilityScope, composer2, playerChanged);
            case 2:
                MusicCollections musicCollections = (MusicCollections) this.param1;
                MusicPage.Artist artist = (MusicPage.Artist) this.param2;
                MusicActions musicActions2 = (MusicActions) this.param3;
                RowScope rowScope = (RowScope) p0;
                Composer composer3 = (Composer) p1;
                int artistChanged = ((Integer) p2).intValue();
                return MusicScreenKt.artistPageSection(musicCollections, artist, this.param0, musicActions2, rowScope, composer3, artistChanged);
            default:
                MusicPlaybackState musicPlaybackState2 = (MusicPlaybackState) this.param1;
                MusicActions musicActions3 = (MusicActions) this.param2;
                ContentSlot xk = (ContentSlot) this.param3;
                AnimatedVisibilityScope animatedVisibilityScope2 = (AnimatedVisibilityScope) p0;
                Composer composer4 = (Composer) p1;
                int barChanged = ((Integer) p2).intValue();
                return TvMusicScreenKt.playerBar(musicPlaybackState2, this.param0, musicActions3, xk, animatedVisibilityScope2, composer4, barChanged);
        }
    }
}
