/*
 * Supplies a value on demand, where the byte index fixed at construction picks which factory or
 * stored value invoke returns. Indexes 0 through 28 each map to one branch. Any other value,
 * including a negative byte, falls to the last default branch. Each call runs the chosen factory
 * again, so callers that need one shared result must cache it themselves.
 */
package unnamed;

import androidx.compose.foundation.lazy.layout.LazyLayoutItemAnimation;

import com.zenvaria.tv.data.repository.IptvRepository;
import com.zenvaria.tv.recording.LiveRecordingService;
import com.zenvaria.tv.ui.components.ListPickerMenuKt;
import com.zenvaria.tv.ui.screens.home.LandscapeHomeRowsLayerKt;
import com.zenvaria.tv.ui.screens.player.IptvVodStreamGate;
import com.zenvaria.tv.ui.screens.tv.live.LiveCategoryKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveDrawerWorkspaceKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTokensKt;
import com.zenvaria.tv.ui.screens.watchlist.calendar.LibraryCalendarPaneKt;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.LegacyYouTubePlayerView;

public final class LazyValueProvider implements ZeroArgFunction {
    /**
     * Meaningful range is 0 to 28 plus the default; for example 29 or -1 both reach the default
     * branch.
     */
    public final byte index;

    public LazyValueProvider(byte index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0: {
                // Indexes 0 to 9 call the repository's index factories, one per index, in the
                // order listed.
                return IptvRepository.createChannelIndex();
            }
            case 1: {
                return IptvRepository.createCategoryIndex();
            }
            case 2: {
                return IptvRepository.createEpgIndex();
            }
            case 3: {
                return IptvRepository.createVodIndex();
            }
            case 4: {
                return IptvRepository.createSeriesIndex();
            }
            case 5: {
                return IptvRepository.createFavoritesIndex();
            }
            case 6: {
                return IptvRepository.createHistoryIndex();
            }
            case 7: {
                return IptvRepository.createSearchIndex();
            }
            case 8: {
                return IptvRepository.createPlaylistIndex();
            }
            case 9: {
                return IptvRepository.createProviderIndex();
            }
            case 10: {
                // Each call builds fresh gate state rather than reusing an earlier one.
                return IptvVodStreamGate.newGateState();
            }
            case 11: {
                // Indexes 11 to 15 do not construct anything; they return whatever the holder's
                // static VALUE field contains at the time of the call.
                return DefaultValueHolder.VALUE;
            }
            case 12: {
                return InitialValueHolder.VALUE;
            }
            case 13: {
                return FallbackValueHolder.VALUE;
            }
            case 14: {
                return EmptyValueHolder.VALUE;
            }
            case 15: {
                return PlaceholderValueHolder.VALUE;
            }
            case 16: {
                // Indexes 16 to 28 call initial-state factories in the screen and component code,
                // one per index.
                return LandscapeHomeRowsLayerKt.initialFocusedRow();
            }
            case 17: {
                return LandscapeHomeRowsLayerKt.initialScrollState();
            }
            case 18: {
                return LazyLayoutItemAnimation.a();
            }
            case 19: {
                return LegacyYouTubePlayerView.a();
            }
            case 20: {
                return LibraryCalendarPaneKt.initialSelectedDate();
            }
            case 21: {
                return LibraryCalendarPaneKt.initialVisibleMonth();
            }
            case 22: {
                return ListPickerMenuKt.initialExpandedState();
            }
            case 23: {
                return LiveCategoryKt.initialSelectedCategory();
            }
            case 24: {
                return LiveDrawerWorkspaceKt.initialDrawerState();
            }
            case 25: {
                return LiveDrawerWorkspaceKt.initialFocusState();
            }
            case 26: {
                return LiveDrawerWorkspaceKt.initialScrollPosition();
            }
            case 27: {
                // Index 27 asks the recording service for a new recordings state on every call.
                return LiveRecordingService.createRecordingsState();
            }
            case 28: {
                return LiveTokensKt.defaultLiveTokens();
            }
            default: {
                // Reached for any index outside 0 to 28, so a wrong index silently yields the
                // default live colors instead of failing.
                return LiveTokensKt.defaultLiveColors();
            }
        }
    }
}
