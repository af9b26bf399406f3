/*
 * Binds one MusicTrack to a one-argument function. Kind 0 passes the argument as a MusicTaste to
 * MusicRepository.applyTasteForTrack, and any other kind passes it as MusicCollections to
 * MusicViewModel.applyCollectionsForTrack, returning that call's result.
 */
package unnamed;

import com.zenvaria.tv.music.MusicCollections;
import com.zenvaria.tv.music.MusicRepository;
import com.zenvaria.tv.music.MusicTaste;
import com.zenvaria.tv.music.MusicTrack;
import com.zenvaria.tv.ui.screens.music.MusicViewModel;

import kotlin.jvm.functions.Function1;

public final class MusicTrackCallback implements Function1 {
    public final byte kind;
    public final MusicTrack track;

    public MusicTrackCallback(MusicTrack musicTrack, byte b) {
        this.kind = b;
        this.track = musicTrack;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.kind) {
            case 0:
                return MusicRepository.applyTasteForTrack(this.track, (MusicTaste) p0);
            default:
                return MusicViewModel.applyCollectionsForTrack(this.track, (MusicCollections) p0);
        }
    }
}
