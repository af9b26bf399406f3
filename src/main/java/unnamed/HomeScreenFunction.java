/*
 * Adapts one single-argument entry point to thirty targets: invoke switches on the kind fixed at
 * construction, casts the argument to the type the chosen target takes and returns that target's
 * result unchanged. Instances hold no state beyond kind, so one instance per kind can be reused
 * for any number of calls.
 */
package unnamed;

import androidx.compose.ui.draw.CacheDrawScope;
import androidx.compose.ui.graphics.GraphicsLayerScope;

import com.zenvaria.tv.data.model.CalendarRelease;
import com.zenvaria.tv.data.model.Category;
import com.zenvaria.tv.data.model.MediaItem;
import com.zenvaria.tv.recording.HlsRecordingPlaylistKt;
import com.zenvaria.tv.ui.screens.home.HomeComingUpKt;
import com.zenvaria.tv.ui.screens.home.HomeFocusState;
import com.zenvaria.tv.ui.screens.home.HomeScreenKt;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Single-argument function whose behaviour is selected by {@code kind}; each
 * kind forwards the argument to one of the screen's static functions.
 */
public final class HomeScreenFunction implements Function1 {
    /**
     * Fixed at construction; 0 to 28 each select their own case, and every other byte value,
     * including 29 and negatives, reaches the default branch.
     */
    public final byte kind;

    public HomeScreenFunction(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p) {
        // Each branch casts p before calling, so a non-null argument of the wrong type for the
        // selected kind fails with ClassCastException before reaching the target.
        switch (kind) {
            case 0: return HlsRecordingPlaylistKt.isNonEmpty((String) p);
            case 1: return HomeComingUpKt.releaseKey((CalendarRelease) p);
            case 2: return HomeComingUpKt.releaseContentType((CalendarRelease) p);
            case 3: return HomeFocusState.restoreFromList((List) p);
            case 4: return HomeScreenKt.onSearchQueryChange((String) p);
            case 5: return HomeScreenKt.onNavigateToRoute((String) p);
            case 6: return HomeScreenKt.applyHeroLayer((GraphicsLayerScope) p);
            case 7: return HomeScreenKt.drawHeroGradient((CacheDrawScope) p);
            case 8: return HomeScreenKt.onProfileSwitch((String) p);
            case 9: return HomeScreenKt.onItemClick((MediaItem) p);
            case 10: return HomeScreenKt.onRowsUpdated((List) p);
            case 11: return HomeScreenKt.onItemFocus((MediaItem) p);
            case 12: return HomeScreenKt.onItemLongClick((MediaItem) p);
            case 13: return HomeScreenKt.onPlayItem((MediaItem) p);
            case 14: return HomeScreenKt.onOpenCollection((String) p);
            case 15: return HomeScreenKt.onContinueWatchingUpdated((List) p);
            case 16: return HomeScreenKt.onAddToList((MediaItem) p);
            case 17: return HomeScreenKt.onGenreClick((String) p);
            case 18: return HomeScreenKt.onOpenDetails((MediaItem) p);
            case 19: return HomeScreenKt.onTabChange((String) p);
            case 20: return HomeScreenKt.onRemoveFromContinueWatching((MediaItem) p);
            case 21: return HomeScreenKt.onWatchlistUpdated((List) p);
            case 22: return HomeScreenKt.onPlayTrailer((String) p);
            case 23: return HomeScreenKt.onMarkWatched((MediaItem) p);
            case 24: return HomeScreenKt.onHeroBackdropLoaded((String) p);
            case 25: return HomeScreenKt.itemKey((MediaItem) p);
            case 26: return HomeScreenKt.onCategoriesUpdated((List) p);
            case 27: return HomeScreenKt.categoryKey((Category) p);
            case 28: return HomeScreenKt.onServiceSelect((String) p);
            // The default target is onOpenLink, so any unlisted kind treats its argument as a
            // String.
            default: return HomeScreenKt.onOpenLink((String) p);
        }
    }
}
