/*
 * Single-argument function object that carries one long value. Depending on kind, invoke passes
 * that value with the argument to one of eleven static helpers, or, for kind 3, stores it on a
 * Collector. The argument is cast to the type the chosen branch expects, so a kind paired with the
 * wrong argument type fails with ClassCastException.
 */
package unnamed;

import androidx.compose.foundation.text.AndroidCursorHandle_androidKt;
import androidx.compose.foundation.text.CoreTextFieldKt;
import androidx.compose.ui.draw.CacheDrawScope;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import androidx.media3.session.MediaController;

import com.zenvaria.tv.data.model.IptvProgram;
import com.zenvaria.tv.data.repository.IptvEpgIndex;
import com.zenvaria.tv.data.repository.IptvRepository;
import com.zenvaria.tv.music.MusicPlayer;
import com.zenvaria.tv.recording.LiveRecording;
import com.zenvaria.tv.recording.LiveRecordingService;
import com.zenvaria.tv.ui.screens.player.preview.SeekPreviewCoverage;
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher;
import com.zenvaria.tv.ui.screens.tv.live.FullscreenGuideOverlayKt;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class SwitchFunction implements Function1 {

    /**
     * Picks the branch in invoke. Values above 10, and negative values, fall to the default
     * SubtitleSyncMatcher branch.
     */
    public final byte kind;
    public final long value;

    public SwitchFunction(byte b, long j) {
        this.kind = b;
        this.value = j;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return AndroidCursorHandle_androidKt.f(this.value, (CacheDrawScope) obj);
            case 1:
                return CoreTextFieldKt.a(this.value, (SemanticsPropertyReceiver) obj);
            case 2:
                return FullscreenGuideOverlayKt.selectProgram(this.value, (IptvProgram) obj);
            // Kind 3 stores the value under HeartbeatStorage.KEY on the collector and returns null
            // instead of a helper result.
            case 3:
                ((Collector) obj).put(HeartbeatStorage.KEY, this.value);
                return null;
            case 4:
                return IptvEpgIndex.checkProgram(this.value, (IptvProgram) obj);
            case 5:
                return IptvRepository.filterProgram(this.value, (IptvProgram) obj);
            case 6:
                return IptvRepository.filterChannel(this.value, (ChannelItem) obj);
            case 7:
                return IptvRepository.filterEntry(this.value, (Map.Entry) obj);
            case 8:
                return LiveRecordingService.setRecordFromTime(this.value, (LiveRecording) obj);
            case 9:
                return MusicPlayer.seekToCommand(this.value, (MediaController) obj);
            // Kind 10 needs a boxed Long argument; any other type fails at the cast before
            // isIndexInRange runs.
            case 10:
                return SeekPreviewCoverage.isIndexInRange(this.value, (Long) obj);
            default:
                return SubtitleSyncMatcher.matchItem(this.value, (ChannelItem) obj);
        }
    }
}
