/*
 * Wraps one of two row composables as a three-argument function of row scope, composer and change
 * flags, and passes a captured long key to the chosen one.
 */
package unnamed;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;

import com.zenvaria.tv.ui.screens.music.MusicScreenKt;

import kotlin.jvm.functions.Function3;

public final class MusicRowLambda implements Function3 {
    public final byte kind;
    public final long key;

    public MusicRowLambda(byte kind, long key) {
        this.kind = kind;
        this.key = key;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        byte kind = this.kind;
        // All three arguments are cast before dispatch, so a wrong argument type fails here for
        // both kinds.
        RowScope scope = (RowScope) obj;
        Composer composer = (Composer) obj2;
        int intValue = ((Integer) obj3).intValue();
        // kind 0 renders playlistRow; every other value renders myMusicRowContent.
        switch (kind) {
            case 0:
                return MusicScreenKt.playlistRow(this.key, scope, composer, intValue);
            default:
                return MusicScreenKt.myMusicRowContent(this.key, scope, composer, intValue);
        }
    }
}
