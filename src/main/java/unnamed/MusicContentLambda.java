/*
 * Adapts two dialog-content composables into a two-argument function of composer and change flags.
 * It carries the list, collections, actions and position those composables need, and the kind byte
 * picks which one runs.
 */
package unnamed;

import androidx.compose.runtime.Composer;

import com.zenvaria.tv.music.MusicCollections;
import com.zenvaria.tv.ui.screens.music.MusicActions;
import com.zenvaria.tv.ui.screens.music.MusicScreenKt;

import java.util.List;

import kotlin.jvm.functions.Function2;

public final class MusicContentLambda implements Function2 {
    /**
     * 0 selects addToPlaylistDialogContent2; any other value selects addToPlaylistDialogContent.
     */
    public final byte kind;
    public final List items;
    public final MusicCollections collections;
    public final MusicActions actions;
    public final int position;

    public MusicContentLambda(List items, MusicCollections collections, MusicActions actions, int position, byte kind) {
        this.kind = kind;
        this.items = items;
        this.collections = collections;
        this.actions = actions;
        this.position = position;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch(this.kind) {
            case 0: {
                Composer composer = (Composer)first;
                // The second argument must be an Integer holding the change flags. It is unboxed,
                // and the captured values are passed along unchanged.
                int changed = ((Integer)second).intValue();
                return MusicScreenKt.addToPlaylistDialogContent2(this.items, this.collections, this.actions, this.position, composer, changed);
            }
            default: {
                Composer composer = (Composer)first;
                int changed = ((Integer)second).intValue();
                return MusicScreenKt.addToPlaylistDialogContent(this.items, this.collections, this.actions, this.position, composer, changed);
            }
        }
    }
}
