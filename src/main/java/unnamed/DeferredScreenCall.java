/*
 * Stores three untyped values and a kind tag, and on invoke passes them as the three arguments of
 * one static function chosen by the tag. A single class can then stand for many different
 * parameterless actions: each caller builds it with the values its target needs and the matching
 * kind. Types are checked only when invoke casts the stored values. A value that does not fit the
 * chosen target's parameter therefore fails with ClassCastException at call time, not at
 * construction. Nothing is cached, and every invoke repeats the call.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.compose.animation.core.AnimationSpec;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.ColumnScopeInstance;
import androidx.compose.foundation.text.TextLinkScope;
import androidx.compose.material3.AnalogTimePickerState;
import androidx.compose.material3.SearchBarKt;
import androidx.compose.material3.SearchBarValue;
import androidx.compose.material3.TimePickerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.runtime.composer.gapbuffer.GapAnchor;
import androidx.compose.runtime.composer.gapbuffer.SlotWriter;
import androidx.compose.runtime.composer.gapbuffer.changelist.OperationErrorContext;
import androidx.compose.runtime.composer.gapbuffer.changelist.OperationKt;
import androidx.compose.ui.focus.FocusManager;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.platform.ClipboardManager;
import androidx.compose.ui.platform.SoftwareKeyboardController;
import androidx.compose.ui.platform.UriHandler;
import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.unit.Density;
import androidx.media3.exoplayer.ExoPlayer;

import com.zenvaria.tv.data.model.CatalogConfig;
import com.zenvaria.tv.data.model.IptvChannel;
import com.zenvaria.tv.data.model.SportsAddonEvent;
import com.zenvaria.tv.data.repository.IptvPlaylistEntry;
import com.zenvaria.tv.data.repository.SkipInterval;
import com.zenvaria.tv.data.repository.SportsAddonStream;
import com.zenvaria.tv.data.repository.StalkerPortalEntry;
import com.zenvaria.tv.data.repository.wetrakr.WeTrakrDeviceCode;
import com.zenvaria.tv.domain.model.PluginRepository;
import com.zenvaria.tv.music.MusicPlaybackService;
import com.zenvaria.tv.music.MusicPlaylist;
import com.zenvaria.tv.ui.components.YouTubeTrailerModalKt;
import com.zenvaria.tv.ui.screens.music.MusicActions;
import com.zenvaria.tv.ui.screens.music.MusicScreenKt;
import com.zenvaria.tv.ui.screens.music.MusicSourcesKt;
import com.zenvaria.tv.ui.screens.music.MusicSourcesViewModel;
import com.zenvaria.tv.ui.screens.music.MusicViewModel;
import com.zenvaria.tv.ui.screens.music.TvMusicScreenKt;
import com.zenvaria.tv.ui.screens.news.NewsReaderKt;
import com.zenvaria.tv.ui.screens.player.PlayerExitTransition;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.PlayerUiState;
import com.zenvaria.tv.ui.screens.player.PlayerViewModel;
import com.zenvaria.tv.ui.screens.plugin.PluginScreenKt;
import com.zenvaria.tv.ui.screens.plugin.PluginViewModel;
import com.zenvaria.tv.ui.screens.search.SearchScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsViewModel;
import com.zenvaria.tv.ui.screens.tv.TvScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.RecordingsDialogKt;
import com.zenvaria.tv.ui.screens.tv.live.SportsGuidePaneKt;
import com.zenvaria.tv.ui.screens.watchlist.WatchlistScreenKt;
import com.zenvaria.tv.updater.UpdateStatus;

import java.io.File;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Implements ZeroArgFunction, so an instance can be passed wherever a callback without arguments
 * is expected.
 */
public final class DeferredScreenCall implements ZeroArgFunction {
    /**
     * Picks the target in invoke: each of 0 through 28 names one target. Any other value,
     * including negatives because byte is signed, runs the trailer modal action.
     */
    public final byte kind;
    /**
     * Always passed as the target's first argument, and the kind decides its expected type: a Uri
     * for kind 0, a File for kind 11, a SoftwareKeyboardController for kinds 13 and 28.
     */
    public final Object first;
    /**
     * Passed second and typed per kind in the same way as first.
     */
    public final Object second;
    /**
     * Passed third and typed per kind in the same way as first.
     */
    public final Object third;

    /**
     * Kind comes last, after the three values in the order the target receives them. For example,
     * (file, stateA, stateB, 11) later calls RecordingsDialogKt.onPlayRecording(file, stateA,
     * stateB).
     */
    public DeferredScreenCall(final Object first, final Object second, final Object third, final byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        // Every case reads first, second and third in that order, so values swapped at
        // construction land in the wrong parameters.
        switch (this.kind) {
            case 0: {
                return MusicPlaybackService.uriPlaybackAction((Uri) this.first, (MusicPlaybackService) this.second, (MultiviewTileConfig) this.third);
            }
            // Kinds 1 and 2 both begin with MusicActions and MusicPlaylist. Kind 1 wants a
            // MutableState third, and kind 2 wants a List.
            case 1: {
                return MusicScreenKt.playlistPageRemoveAction((MusicActions) this.first, (MusicPlaylist) this.second, (MutableState) this.third);
            }
            case 2: {
                return MusicScreenKt.mutableListAction((MusicActions) this.first, (MusicPlaylist) this.second, (List) this.third);
            }
            case 3: {
                // Kind 3 expects the callback in second place and the state third.
                return MusicSourcesKt.onBackPressedInSources((MusicSourcesViewModel) this.first, (ZeroArgFunction) this.second, (MutableState) this.third);
            }
            case 4: {
                return NewsReaderKt.openUrlInBrowser((ColumnScopeInstance) this.first, (Context) this.second, (String) this.third);
            }
            case 5: {
                return OperationKt.a((GapAnchor) this.first, (SlotWriter) this.second, (OperationErrorContext) this.third);
            }
            // Kinds 6 to 8 all go to PlayerScreenKt. Kinds 6 and 7 both need the PlayerViewModel,
            // but kind 6 takes it third and kind 7 takes it first.
            case 6: {
                return PlayerScreenKt.playerSkipIntervalAction((SkipInterval) this.first, (ExoPlayer) this.second, (PlayerViewModel) this.third);
            }
            case 7: {
                return PlayerScreenKt.handleExitTransition((PlayerViewModel) this.first, (PlayerExitTransition) this.second, (MutableState) this.third);
            }
            case 8: {
                return PlayerScreenKt.handleTrackClick((PlayerUiState) this.first, (ComposableItemContent) this.second, (MutableState) this.third);
            }
            case 9: {
                return PluginScreenKt.pluginScreenRouteA((PluginViewModel) this.first, (Function1) this.second, (MutableState) this.third);
            }
            case 10: {
                return PluginScreenKt.pluginScreenRouteB((PluginViewModel) this.first, (PluginRepository) this.second, (MutableState) this.third);
            }
            // Kinds 11, 13, 17, 19 and 27 each take two MutableState values in a row. Both have
            // the same type, so the casts cannot catch them being swapped at construction.
            case 11: {
                return RecordingsDialogKt.onPlayRecording((File) this.first, (MutableState) this.second, (MutableState) this.third);
            }
            case 12: {
                return SearchBarKt.v((SearchBarValue) this.first, (AnimationSpec) this.second, (AnimationSpec) this.third);
            }
            case 13: {
                return SearchScreenKt.searchKeyboardAction((SoftwareKeyboardController) this.first, (MutableState) this.second, (MutableState) this.third);
            }
            // Kind 14 takes two ZeroArgFunction values after the status. As with the paired
            // states, the casts do not check their order.
            case 14: {
                return SettingsScreenKt.settingsUpdateAction((UpdateStatus) this.first, (ZeroArgFunction) this.second, (ZeroArgFunction) this.third);
            }
            // Kinds 15 and 16 share a shape, a Function1 and a State followed by an entry. They
            // differ only in the entry type: IptvPlaylistEntry for 15, StalkerPortalEntry for 16.
            case 15: {
                return SettingsScreenKt.iptvEntryAction((Function1) this.first, (State) this.second, (IptvPlaylistEntry) this.third);
            }
            case 16: {
                return SettingsScreenKt.stalkerEntryAction((Function1) this.first, (State) this.second, (StalkerPortalEntry) this.third);
            }
            case 17: {
                return SettingsScreenKt.catalogConfigAction((CatalogConfig) this.first, (MutableState) this.second, (MutableState) this.third);
            }
            case 18: {
                return SettingsScreenKt.deviceCodeAction((ClipboardManager) this.first, (WeTrakrDeviceCode) this.second, (Context) this.third);
            }
            case 19: {
                return SettingsScreenKt.settingsStateAction((State) this.first, (MutableState) this.second, (MutableState) this.third);
            }
            // Kinds 17 and 20 both carry a CatalogConfig, first for kind 17 and second for kind 20
            // after the SettingsViewModel.
            case 20: {
                return SettingsScreenKt.settingsViewModelAction((SettingsViewModel) this.first, (CatalogConfig) this.second, (MutableState) this.third);
            }
            case 21: {
                return SportsGuidePaneKt.SportsGuideColumnFocus((ZeroArgFunction) this.first, (ColumnScope) this.second, (FocusRequester) this.third);
            }
            case 22: {
                return SportsGuidePaneKt.onAddonStreamClick((Function2) this.first, (SportsAddonEvent) this.second, (SportsAddonStream) this.third);
            }
            case 23: {
                return TextLinkScope.e((TextLinkScope) this.first, (AnnotatedString.Range) this.second, (UriHandler) this.third);
            }
            case 24: {
                return TimePickerKt.d((AnalogTimePickerState) this.first, (Density) this.second, (MutableState) this.third);
            }
            // Kinds 2 and 25 share the playlist-then-List shape, but kind 25 begins with a
            // MusicViewModel instead of MusicActions.
            case 25: {
                return TvMusicScreenKt.musicViewModelAction((MusicViewModel) this.first, (MusicPlaylist) this.second, (List) this.third);
            }
            case 26: {
                return TvMusicScreenKt.musicActionsState((ZeroArgFunction) this.first, (MusicActions) this.second, (MutableState) this.third);
            }
            case 27: {
                return TvScreenKt.liveChannelAction((IptvChannel) this.first, (MutableState) this.second, (MutableState) this.third);
            }
            case 28: {
                return WatchlistScreenKt.watchlistKeyboardAction((SoftwareKeyboardController) this.first, (FocusManager) this.second, (MutableState) this.third);
            }
            // Reached by kind 29 and by every value outside 0 to 28. It expects a String, a
            // Context and a ZeroArgFunction, so a stray kind whose values have other types fails
            // at these casts.
            default: {
                return YouTubeTrailerModalKt.trailerModalAction((String) this.first, (Context) this.second, (ZeroArgFunction) this.third);
            }
        }
    }
}
