/*
 * Zero-argument action bound to one music view model: opcode 0 toggles playback, 1 skips to the
 * next track and any other value skips to the previous one, each called afresh on every invoke.
 */
package unnamed;

import com.zenvaria.tv.ui.screens.music.MusicViewModel;
import com.zenvaria.tv.ui.screens.music.TvMusicScreenKt;

/**
 * Music screen action; the opcode selects which action runs.
 */
public final class MusicScreenCallback implements ZeroArgFunction {
    public final byte opcode;
    public final MusicViewModel model;

    public MusicScreenCallback(MusicViewModel model, byte opcode) {
        this.opcode = opcode;
        this.model = model;
    }

    @Override
    public final Object invoke() {
        switch (opcode) {
            case 0:
                return TvMusicScreenKt.togglePlayback(model);
            case 1:
                return TvMusicScreenKt.skipToNext(model);
            default:
                return TvMusicScreenKt.skipToPrevious(model);
        }
    }
}
