/*
 * Single-argument function that holds a fixed index and a kind byte. invoke passes the index
 * together with the argument, cast to the type the chosen helper expects. Kinds 1 to 7 each pick
 * their own helper, and any other kind except 0, negative bytes included, treats the argument as a
 * Category.
 */
package unnamed;

import androidx.compose.material3.DatePickerKt;
import androidx.media3.session.MediaController;

import com.zenvaria.tv.data.model.Category;
import com.zenvaria.tv.data.repository.IptvRepository;
import com.zenvaria.tv.data.repository.WatchHistoryEntry;
import com.zenvaria.tv.music.MusicCollections;
import com.zenvaria.tv.music.MusicPlayer;
import com.zenvaria.tv.music.MusicPlaylist;
import com.zenvaria.tv.ui.screens.details.EpisodePlaybackProgressKt;
import com.zenvaria.tv.ui.screens.home.NetflixHomeKt;

import kotlin.jvm.functions.Function1;

public final class SwitchingFunction implements Function1 {
    public final byte kind;
    public final int index;

    public SwitchingFunction(int index, byte kind) {
        this.kind = kind;
        this.index = index;
    }

    @Override
    public final Object invoke(Object value) {
        byte kind = this.kind;
        int index = this.index;
        switch (kind) {
            case 0:
                ((Integer) value).intValue();
                throw new IndexOutOfBoundsException(PreferenceEditorKt.concat("Collection doesn't contain element at index ", index, '.'));
            case 1:
                // An argument of the wrong type for the chosen kind fails with ClassCastException
                // before any helper runs.
                return DatePickerKt.q(index, (Integer) value);
            case 2:
                return DatePickerKt.u(index, (Integer) value);
            case 3:
                return EpisodePlaybackProgressKt.matchesEpisodeEntry(index, (WatchHistoryEntry) value);
            case 4:
                return IptvRepository.matchesIptvItem(index, (IptvItem) value);
            case 5:
                return MusicCollections.removeTrackFromPlaylist(index, (MusicPlaylist) value);
            case 6:
                return MusicPlayer.removeFromQueueCommand(index, (MediaController) value);
            case 7:
                return MusicPlayer.skipToCommand(index, (MediaController) value);
            default:
                return NetflixHomeKt.billboardItemOf(index, (Category) value);
        }
    }
}
