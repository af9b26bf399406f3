/*
 * Defers building a music list or grid until the lazy layout hands over its scope. invoke receives
 * a LazyListScope or LazyGridScope and passes it, with the captured values, to one of three
 * content builders chosen by kind. The slots are typed Object because their contents depend on the
 * kind: requester holds a MusicTrack for kind 0, a FocusRequester for kind 1 and MusicCollections
 * for kind 2.
 */
package unnamed;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.foundation.lazy.grid.LazyGridScope;
import androidx.compose.ui.focus.FocusRequester;

import com.zenvaria.tv.music.MusicCollections;
import com.zenvaria.tv.music.MusicPlaybackState;
import com.zenvaria.tv.music.MusicTrack;
import com.zenvaria.tv.ui.screens.music.MusicActions;
import com.zenvaria.tv.ui.screens.music.MusicExtrasKt;
import com.zenvaria.tv.ui.screens.music.TvMusicScreenKt;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class MusicScreenLambda implements Function1 {
    public final byte kind;
    public final Object requester;
    public final Object list;
    public final long timestamp;
    public final Object state;
    public final MusicActions actions;

    /**
     * Fixes kind 1 and puts each argument in the slot that case 1 reads.
     */
    public MusicScreenLambda(List list, MusicPlaybackState state, FocusRequester requester, long timestamp, MusicActions musicActions) {
        this.kind = 1;
        this.list = list;
        this.state = state;
        this.requester = requester;
        this.timestamp = timestamp;
        this.actions = musicActions;
    }

    /**
     * Takes the kind from the last argument. The caller must supply values of the types the chosen
     * case casts to, or invoke fails with ClassCastException.
     */
    public MusicScreenLambda(Object obj, Object obj2, long j, Object obj3, MusicActions musicActions, byte b) {
        this.kind = b;
        this.requester = obj;
        this.list = obj2;
        this.timestamp = j;
        this.state = obj3;
        this.actions = musicActions;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return MusicExtrasKt.musicCatalogPile((MusicTrack) this.requester, (List) this.list, this.timestamp, (MusicPlaybackState) this.state, this.actions, (LazyListScope) obj);
            case 1:
                return TvMusicScreenKt.musicQueuePane((List) this.list, (MusicPlaybackState) this.state, (FocusRequester) this.requester, this.timestamp, this.actions, (LazyListScope) obj);
            // Every kind other than 0 and 1 lands here, reading list as a Map, state as a
            // Function2 and the argument as a LazyGridScope.
            default:
                return TvMusicScreenKt.musicLibraryPile((MusicCollections) this.requester, (Map) this.list, this.timestamp, (Function2) this.state, this.actions, (LazyGridScope) obj);
        }
    }
}
