/*
 * Defers one of six music or bottom-sheet composable calls as a Function2 of composer and changed
 * flags. Four constructors fill the same four Object slots, one long and the flags in different
 * orders; two of them fix kind at 2 and 3, and the other two take it from the caller. invoke
 * copies every field into a local, then the case for kind casts those locals and forwards them,
 * with the composer and the unboxed Integer, to the target. Because slot order differs between
 * constructors, any change to a constructor must be matched in the case that reads it.
 */
package unnamed;

import androidx.compose.animation.core.Animatable;
import androidx.compose.material3.ModalBottomSheetProperties;
import androidx.compose.material3.ModalBottomSheet_androidKt;
import androidx.compose.runtime.Composer;

import com.zenvaria.tv.music.MusicCollections;
import com.zenvaria.tv.music.MusicLibrary;
import com.zenvaria.tv.music.MusicPlaybackState;
import com.zenvaria.tv.music.MusicTrack;
import com.zenvaria.tv.ui.screens.music.MusicActions;
import com.zenvaria.tv.ui.screens.music.MusicScreenKt;
import com.zenvaria.tv.ui.screens.music.MusicSourceStatus;
import com.zenvaria.tv.ui.screens.music.MusicSourcesKt;
import com.zenvaria.tv.ui.screens.music.MusicSourcesViewModel;
import com.zenvaria.tv.ui.screens.music.MusicUiState;
import com.zenvaria.tv.ui.screens.music.TvMusicScreenKt;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

// Adapter for lambda composables; kind selects which composable the captured values are forwarded to.
public final class MusicComposableAdapter implements Function2 {
    /**
     * 0 is the bottom sheet, 1 the source status row, 2 the now-playing panel, 3 the library
     * source row and 4 the TV music content; any other value takes the TV collections rail.
     */
    public final byte kind;
    public final Object first;
    /**
     * The only long slot, forwarded unchanged; every target takes it second except
     * NowPlayingPanel, which takes it fourth.
     */
    public final long seed;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int changedFlags;

    /**
     * Always kind 2: the track goes to second, the playback state to first, the UI state to third
     * and the actions to fourth.
     */
    public MusicComposableAdapter(MusicTrack second, MusicPlaybackState missingTrail, MusicUiState missingPrimary, long durationMs, MusicActions missingCategory, int changedFlags) {
        this.kind = 2;
        this.second = second;
        this.first = missingTrail;
        this.third = missingPrimary;
        this.seed = durationMs;
        this.fourth = missingCategory;
        this.changedFlags = changedFlags;
    }

    /**
     * Its slot order suits kind 0 and the default collections rail, whose fourth slot is the
     * Function2 they both pass last.
     */
    public MusicComposableAdapter(Object selected, long durationMs, Object items, Object sourceAlbums, Function2 trackRowAlbum, int changedFlags, byte kind) {
        this.kind = kind;
        this.second = selected;
        this.seed = durationMs;
        this.first = items;
        this.third = sourceAlbums;
        this.fourth = trackRowAlbum;
        this.changedFlags = changedFlags;
    }

    /**
     * Its slot order suits kinds 1 and 4: the ComposableItemContent goes in third, the Function1
     * in fourth and the ZeroArgFunction in second.
     */
    public MusicComposableAdapter(Object contentColor, long containerColor, ComposableItemContent selected, Function1 items, ZeroArgFunction sourceAlbums, int changedFlags, byte kind) {
        this.kind = kind;
        this.first = contentColor;
        this.seed = containerColor;
        this.third = selected;
        this.fourth = items;
        this.second = sourceAlbums;
        this.changedFlags = changedFlags;
    }

    /**
     * Always kind 3: the library goes to first, the two callbacks to second and third, and the
     * view model to fourth.
     */
    public MusicComposableAdapter(MusicLibrary selected, long durationMs, ZeroArgFunction items, ZeroArgFunction sourceAlbums, MusicSourcesViewModel trackRowAlbum, int changedFlags) {
        this.kind = 3;
        this.first = selected;
        this.seed = durationMs;
        this.second = items;
        this.third = sourceAlbums;
        this.fourth = trackRowAlbum;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        byte musicRailCard = this.kind;
        // Every case uses this mapping: topPadding holds second, bottomPadding holds first,
        // composeAside holds third and observedState holds fourth.
        Object composeAside = this.third;
        Object bottomPadding = this.first;
        Object observedState = this.fourth;
        long labelMinWidth = this.seed;
        Object topPadding = this.second;

        switch (musicRailCard) {
            case 0: {
                // Case 0 passes the ZeroArgFunction first, then the long, then the sheet
                // properties, the Animatable and the Function2.
                ZeroArgFunction magazineRailCard = (ZeroArgFunction) topPadding;
                ModalBottomSheetProperties ui = (ModalBottomSheetProperties) bottomPadding;
                Animatable grid = (Animatable) composeAside;
                Function2 shelf = (Function2) observedState;
                Composer accessibilityText = (Composer) composer;
                int tvWidth = (Integer) flags;
                return ModalBottomSheet_androidKt.d(magazineRailCard, labelMinWidth, ui, grid, shelf, this.changedFlags, accessibilityText, tvWidth);
            }
            case 1: {
                // Cases 1 and 4 read the slots identically and differ only in the first value's
                // type and the composable they call.
                MusicSourceStatus accentColor = (MusicSourceStatus) bottomPadding;
                ComposableItemContent onMenu = (ComposableItemContent) composeAside;
                Function1 sourcesDialogController = (Function1) observedState;
                ZeroArgFunction button = (ZeroArgFunction) topPadding;
                Composer accessibilityText = (Composer) composer;
                int tvWidth = (Integer) flags;
                return MusicScreenKt.SourceStatusRow(accentColor, labelMinWidth, onMenu, sourcesDialogController, button, this.changedFlags, accessibilityText, tvWidth);
            }
            case 2: {
                MusicTrack elapsedMs = (MusicTrack) topPadding;
                MusicPlaybackState playbackState = (MusicPlaybackState) bottomPadding;
                MusicUiState ui = (MusicUiState) composeAside;
                MusicActions grid = (MusicActions) observedState;
                Composer shelf = (Composer) composer;
                int accessibilityText = (Integer) flags;
                // For example, for a panel built with durationMs 180000, the call receives the
                // track, playback state, UI state, 180000, then the actions.
                return MusicScreenKt.NowPlayingPanel(elapsedMs, playbackState, ui, labelMinWidth, grid, this.changedFlags, shelf, accessibilityText);
            }
            case 3: {
                MusicLibrary magazineRailCard = (MusicLibrary) bottomPadding;
                ZeroArgFunction ui = (ZeroArgFunction) topPadding;
                ZeroArgFunction grid = (ZeroArgFunction) composeAside;
                MusicSourcesViewModel shelf = (MusicSourcesViewModel) observedState;
                Composer accessibilityText = (Composer) composer;
                int sourcesDialog = (Integer) flags;
                return MusicSourcesKt.LibrarySourceRow(magazineRailCard, labelMinWidth, ui, grid, shelf, this.changedFlags, accessibilityText, sourcesDialog);
            }
            case 4: {
                MusicUiState accentColor = (MusicUiState) bottomPadding;
                ComposableItemContent onMenu = (ComposableItemContent) composeAside;
                Function1 sourcesDialogController = (Function1) observedState;
                ZeroArgFunction button = (ZeroArgFunction) topPadding;
                Composer accessibilityText = (Composer) composer;
                int tvWidth = (Integer) flags;
                return TvMusicScreenKt.TvMusicContent(accentColor, labelMinWidth, onMenu, sourcesDialogController, button, this.changedFlags, accessibilityText, tvWidth);
            }
            // Reached by kind 5 and by any value other than 0 to 4, all of which must carry the
            // MusicCollections, MusicActions, Map and Function2 slots.
            default: {
                MusicCollections collections = (MusicCollections) topPadding;
                MusicActions ui = (MusicActions) bottomPadding;
                Map grid = (Map) composeAside;
                Function2 shelf = (Function2) observedState;
                Composer accessibilityText = (Composer) composer;
                int tvWidth = (Integer) flags;
                return TvMusicScreenKt.TvCollectionsRail(collections, labelMinWidth, ui, grid, shelf, this.changedFlags, accessibilityText, tvWidth);
            }
        }
    }
}
