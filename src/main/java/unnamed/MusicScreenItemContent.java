/*
 * Supplies the content lambda for one music search result in a lazy list. It takes the item scope,
 * composer and an Integer from the caller and forwards them, with the stored result, actions, map
 * and content function, to one of three TvMusicScreenKt item functions. The variant byte, fixed at
 * construction, decides which function is called.
 */
package unnamed;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;

import com.zenvaria.tv.music.MusicSearchResult;
import com.zenvaria.tv.ui.screens.music.MusicActions;
import com.zenvaria.tv.ui.screens.music.TvMusicScreenKt;

import java.util.Map;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class MusicScreenItemContent implements Function3 {
    public final byte variant;
    public final MusicActions actions;
    public final Function2 contentFunction;
    public final Map map;
    public final MusicSearchResult result;

    /**
     * This constructor always sets variant 0, so its instances always render through resultItem.
     */
    public MusicScreenItemContent(MusicSearchResult musicSearchResult, Map map, Function2 function2, MusicActions musicActions) {
        this.variant = (byte) 0;
        this.result = musicSearchResult;
        this.map = map;
        this.contentFunction = function2;
        this.actions = musicActions;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // The three arguments must be a LazyItemScope, a Composer and an Integer, or the casts
        // throw ClassCastException. Variant 0 calls resultItem, 1 calls resultRowItem, and any
        // other value calls resultCardItem.
        switch (this.variant) {
            case 0:
                LazyItemScope lazyItemScope = (LazyItemScope) obj;
                Composer composer = (Composer) obj2;
                int intValue = ((Integer) obj3).intValue();
                MusicSearchResult musicSearchResult = this.result;
                MusicActions musicActions = this.actions;
                return TvMusicScreenKt.resultItem(musicSearchResult, musicActions, this.map, this.contentFunction, lazyItemScope, composer, intValue);
            case 1:
                LazyItemScope lazyItemScope2 = (LazyItemScope) obj;
                Composer composer2 = (Composer) obj2;
                int intValue2 = ((Integer) obj3).intValue();
                MusicSearchResult musicSearchResult2 = this.result;
                MusicActions musicActions2 = this.actions;
                return TvMusicScreenKt.resultRowItem(musicSearchResult2, musicActions2, this.map, this.contentFunction, lazyItemScope2, composer2, intValue2);
            default:
                LazyItemScope lazyItemScope3 = (LazyItemScope) obj;
                Composer composer3 = (Composer) obj2;
                int intValue3 = ((Integer) obj3).intValue();
                MusicSearchResult musicSearchResult3 = this.result;
                MusicActions musicActions3 = this.actions;
                return TvMusicScreenKt.resultCardItem(musicSearchResult3, musicActions3, this.map, this.contentFunction, lazyItemScope3, composer3, intValue3);
        }
    }

    /**
     * Unlike the other constructor, this one takes actions before the map and lets the caller
     * choose the variant.
     */
    public MusicScreenItemContent(MusicSearchResult musicSearchResult, MusicActions musicActions, Map map, Function2 function2, byte kind) {
        this.variant = kind;
        this.result = musicSearchResult;
        this.actions = musicActions;
        this.map = map;
        this.contentFunction = function2;
    }
}
