/*
 * Compose restart callback that re-invokes a music screen composable with the values captured at
 * construction. Kind 0 forwards everything to TvMusicScreenKt.musicSectionRestart and every other
 * kind to musicRowRestart, appending the Composer and the Integer given to invoke.
 */
package unnamed;

import androidx.compose.runtime.Composer;

import com.zenvaria.tv.ui.screens.music.MusicActions;
import com.zenvaria.tv.ui.screens.music.TvMusicScreenKt;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function2;

public final class MusicScreenComposable implements Function2 {

    public final byte kind;

    // Captured closure fields.
    public final List tracks;
    public final String changed;
    public final MusicActions defaultFlags;
    public final Map itemMap;
    public final Function2 content;
    public final Function2 extraContent;
    public final int changedBits;
    public final int defaultBits;

    /**
     * Parameters are stored by position, not by name: the first fills tracks, the second fills
     * changed, the third defaultFlags, the fourth itemMap and the fifth content.
     */
    public MusicScreenComposable(List changed, String tracks, MusicActions changedInternal, Map activeTrackId,
                                 Function2 defaultFlags, Function2 extraContent, int changedBits, int defaultBits, byte kind) {
        this.kind = kind;
        this.tracks = changed;
        this.changed = tracks;
        this.defaultFlags = changedInternal;
        this.itemMap = activeTrackId;
        this.content = defaultFlags;
        this.extraContent = extraContent;
        this.changedBits = changedBits;
        this.defaultBits = defaultBits;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        switch (this.kind) {
            case 0: {
                Composer composer = (Composer) o;
                // The second argument is unboxed, so it must be a non-null Integer.
                int value = (Integer) o2;
                return TvMusicScreenKt.musicSectionRestart(this.tracks, this.changed, this.defaultFlags, this.itemMap, this.content, this.extraContent, this.changedBits, this.defaultBits, composer, value);
            }
            default: {
                Composer composer = (Composer) o;
                int value = (Integer) o2;
                return TvMusicScreenKt.musicRowRestart(this.tracks, this.changed, this.defaultFlags, this.itemMap, this.content, this.extraContent, this.changedBits, this.defaultBits, composer, value);
            }
        }
    }
}
