/*
 * A zero-argument callback that hands a stored one-argument function to one of eighteen screen
 * handlers, chosen by the kind byte. Kinds 0 to 3 go to stream integration actions, 4 to 9 to TV
 * player panel actions, and 10 onward to watchlist filter, sort, clear and back handlers. Each
 * handler receives the function itself, not its result, so each instance pairs one action with a
 * shared function.
 */
package unnamed;

import com.zenvaria.tv.ui.screens.player.tv.TvPlayerPanelsKt;
import com.zenvaria.tv.ui.screens.settings.StreamIntegrationsScreenKt;
import com.zenvaria.tv.ui.screens.watchlist.WatchlistScreenKt;

import kotlin.jvm.functions.Function1;

public final class ZeroArgDispatch implements ZeroArgFunction {
    /**
     * Any value of 17 or more falls through to the back handler.
     */
    public final byte kind;
    public final Function1 function;

    public ZeroArgDispatch(Function1 function1, byte b) {
        this.kind = b;
        this.function = function1;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            // Integration screen actions: add, edit, remove and dismiss the dialog.
            case 0:
                return StreamIntegrationsScreenKt.onAddIntegrationClick(this.function);
            case 1:
                return StreamIntegrationsScreenKt.onEditIntegrationClick(this.function);
            case 2:
                return StreamIntegrationsScreenKt.onRemoveIntegrationClick(this.function);
            case 3:
                return StreamIntegrationsScreenKt.onDismissDialog(this.function);
            // Player panels for audio, subtitles, speed, quality and sources, then closing the
            // panel.
            case 4:
                return TvPlayerPanelsKt.onAudioTrackPanel(this.function);
            case 5:
                return TvPlayerPanelsKt.onSubtitlePanel(this.function);
            case 6:
                return TvPlayerPanelsKt.onSpeedPanel(this.function);
            case 7:
                return TvPlayerPanelsKt.onQualityPanel(this.function);
            case 8:
                return TvPlayerPanelsKt.onSourcesPanel(this.function);
            case 9:
                return TvPlayerPanelsKt.onClosePanel(this.function);
            // Watchlist actions: three filters, then three sorts, then clearing the filters.
            case 10:
                return WatchlistScreenKt.onFilterAll(this.function);
            case 11:
                return WatchlistScreenKt.onFilterMovies(this.function);
            case 12:
                return WatchlistScreenKt.onFilterShows(this.function);
            case 13:
                return WatchlistScreenKt.onSortRecent(this.function);
            case 14:
                return WatchlistScreenKt.onSortTitle(this.function);
            case 15:
                return WatchlistScreenKt.onSortRating(this.function);
            case 16:
                return WatchlistScreenKt.onClearFilters(this.function);
            default:
                return WatchlistScreenKt.onBackPressed(this.function);
        }
    }
}
