/*
 * Zero-argument function that captures five values and a kind byte. When invoked, it forwards them
 * to one of twenty-one screen helpers, kinds 0 to 19 plus a default, chosen by kind. The values
 * are stored untyped in fields named first through fifth, and each branch casts them back to the
 * types its helper takes. The constructor used and the kind must therefore agree, or invoke fails
 * with ClassCastException. The field names do not fix argument order, since several helpers take
 * third or fifth before first.
 */
package unnamed;

import android.content.Context;

import androidx.compose.animation.core.FiniteAnimationSpec;
import androidx.compose.foundation.ScrollState;
import androidx.compose.material3.DrawerState;
import androidx.compose.material3.NavigationDrawerKt;
import androidx.compose.material3.SheetState;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.unit.Density;

import com.zenvaria.tv.data.model.CatalogConfig;
import com.zenvaria.tv.data.model.SportsReminder;
import com.zenvaria.tv.data.repository.SportsPreferencesRepository;
import com.zenvaria.tv.ui.components.DragHandleReorderColumnKt;
import com.zenvaria.tv.ui.components.DragHandleReorderState;
import com.zenvaria.tv.ui.components.YouTubeTrailerModalKt;
import com.zenvaria.tv.ui.screens.home.HomeFocusState;
import com.zenvaria.tv.ui.screens.home.HomeScreenKt;
import com.zenvaria.tv.ui.screens.home.NetflixHomeContent;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.PlayerUiState;
import com.zenvaria.tv.ui.screens.player.PlayerViewModel;
import com.zenvaria.tv.ui.screens.player.engine.PlayerEngine;
import com.zenvaria.tv.ui.screens.player.mobile.ArvioMobilePlayerKt;
import com.zenvaria.tv.ui.screens.player.tv.ArvioTvPlayerKt;
import com.zenvaria.tv.ui.screens.settings.KidsCatalogApprovalUi;
import com.zenvaria.tv.ui.screens.settings.PlaybackCompatibilityDialogKt;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsViewModel;
import com.zenvaria.tv.ui.screens.tv.TvScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.ChannelMenuState;
import com.zenvaria.tv.ui.screens.tv.live.EnrichedChannel;
import com.zenvaria.tv.ui.screens.tv.live.EpgGridFocusMode;
import com.zenvaria.tv.ui.screens.tv.live.EpgGridKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.SportsGuidePaneKt;
import com.zenvaria.tv.ui.screens.tv.live.SportsReminderBannerKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class SwitchingSupplier implements ZeroArgFunction {
    public final byte kind;
    public final Object first;
    public final Object fifth;
    public final Object fourth;
    public final Object second;
    public final Object third;

    /**
     * Fixes kind 20, which reaches the default branch and trailerModalAction. There first, the
     * only plain State, is passed last.
     */
    public SwitchingSupplier(MutableState third, MutableState second, MutableState fourth, MutableState fifth, State first) {
        this.kind = (byte) 20;
        this.third = third;
        this.second = second;
        this.fourth = fourth;
        this.fifth = fifth;
        this.first = first;
    }

    /**
     * Generic form with MutableState in third, fourth and fifth, which fits kinds such as 5, 6,
     * 13, 14 and 19. kind is stored as given.
     */
    public SwitchingSupplier(MutableState third, Object first, Object second, MutableState fourth, MutableState fifth, byte kind) {
        this.kind = kind;
        this.third = third;
        this.first = first;
        this.second = second;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    /**
     * Fixes kind 2; the parameters appear in the order configureReorderState takes them, so first
     * is passed last.
     */
    public SwitchingSupplier(DragHandleReorderState second, ArrayList third, ScrollState fourth, LinkedHashMap fifth, State first) {
        this.kind = (byte) 2;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.first = first;
    }

    /**
     * Fixes kind 4; the parameters appear in the order restoreRowFocus takes them, so fifth is
     * passed third.
     */
    public SwitchingSupplier(HomeFocusState first, List second, NetflixHomeContent fifth, MutableState third, MutableLongState fourth) {
        this.kind = (byte) 4;
        this.first = first;
        this.second = second;
        this.fifth = fifth;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Generic form where only third is typed; the other values are checked only when invoke casts
     * them.
     */
    public SwitchingSupplier(Object first, MutableState third, Object second, Object fourth, Object fifth, byte kind) {
        this.kind = kind;
        this.first = first;
        this.third = third;
        this.second = second;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    /**
     * Generic form that requires fifth to be a ContentFunction and third a MutableState; kind is
     * stored as given.
     */
    public SwitchingSupplier(Object first, Object second, Object fourth, ContentFunction fifth, MutableState third, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.fourth = fourth;
        this.fifth = fifth;
        this.third = third;
    }

    /**
     * Fully untyped form; each value is cast only when invoke runs the branch for kind.
     */
    public SwitchingSupplier(Object first, Object second, Object third, Object fourth, Object fifth, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final Object invoke() {
        byte kind = this.kind;
        // Every branch passes all five values, so each field is read once up front.
        Object first = this.first;
        Object fifth = this.fifth;
        Object fourth = this.fourth;
        Object second = this.second;
        Object third = this.third;
        switch (kind) {
            case 0:
                return ArvioMobilePlayerKt.onSeekDragStart((State) first, (MutableState) third, (State) second, (MutableLongState) fourth, (MutableLongState) fifth);
            case 1:
                return ArvioTvPlayerKt.focusPanelAction((CoroutineScope) first, (MutableIntState) second, (MutableState) third, (MutableIntState) fourth, (FocusRequester) fifth);
            case 2:
                return DragHandleReorderColumnKt.configureReorderState((DragHandleReorderState) second, (ArrayList) third, (ScrollState) fourth, (LinkedHashMap) fifth, (State) first);
            case 3:
                return EpgGridKt.onEpgChannelFocus((EpgGridFocusMode) first, (Function1) second, (EnrichedChannel) third, (ZeroArgFunction) fourth, (FocusRequester) fifth);
            case 4:
                return HomeScreenKt.restoreRowFocus((HomeFocusState) first, (List) second, (NetflixHomeContent) fifth, (MutableState) third, (MutableLongState) fourth);
            case 5:
                // Kinds 5, 8, 11, 13, 14, 17 and 19 pass the values in the order first, third,
                // second, fourth, fifth.
                return LiveTvScreenKt.onChannelSelected((EnrichedChannel) first, (MutableState) third, (MutableState) second, (MutableState) fourth, (MutableState) fifth);
            case 6:
                // Kinds 6 and 16 put third first, followed by first, second, fourth and fifth.
                return LiveTvScreenKt.onChannelMenuAction((MutableState) third, (ChannelMenuState) first, (HashMap) second, (MutableState) fourth, (MutableState) fifth);
            case 7:
                return NavigationDrawerKt.p((DrawerState) first, (Density) second, (FiniteAnimationSpec) third, (FiniteAnimationSpec) fourth, (FiniteAnimationSpec) fifth);
            case 8:
                return PlaybackCompatibilityDialogKt.runCompatibilityCheck((CoroutineScope) first, (MutableState) third, (Context) second, (String) fourth, (MutableState) fifth);
            case 9:
                // Kinds 9 and 18 pass the values in field order, first through fifth.
                return PlayerScreenKt.syncPlaybackPosition((PlayerUiState) first, (PlayerEngine) second, (PlayerViewModel) third, (MutableLongState) fourth, (MutableLongState) fifth);
            case 10:
                // Kinds 10 and 12 move third to the end, after fourth and fifth.
                return PlayerScreenKt.onPlayerOverlayAction((PlayerUiState) first, (PlayerEngine) second, (PlayerViewModel) fourth, (ComposableItemContent) fifth, (MutableState) third);
            case 11:
                return SettingsScreenKt.dismissSheetAction((ZeroArgFunction) first, (MutableState) third, (CoroutineScope) second, (SheetState) fourth, (ZeroArgFunction) fifth);
            case 12:
                return SettingsScreenKt.toggleSetAction((Set) first, (Set) second, (Function1) fourth, (Function1) fifth, (MutableState) third);
            case 13:
                return SettingsScreenKt.viewModelDialogAction((SettingsViewModel) first, (MutableState) third, (MutableState) second, (MutableState) fourth, (MutableState) fifth);
            case 14:
                return SettingsScreenKt.catalogConfigAction((CatalogConfig) first, (MutableState) third, (MutableState) second, (MutableState) fourth, (MutableState) fifth);
            case 15:
                return SettingsScreenKt.kidsCatalogApprovalAction((SettingsViewModel) first, (KidsCatalogApprovalUi) second, (MutableState) third, (MutableState) fourth, (MutableState) fifth);
            case 16:
                // first must be a ColorStop array and second an int array here; the other three
                // are MutableState.
                return SportsGuidePaneKt.resetFilters((MutableState) third, (ColorStop[]) first, (int[]) second, (MutableState) fourth, (MutableState) fifth);
            case 17:
                return SportsGuidePaneKt.addonSourceSelection((CoroutineScope) first, (MutableState) third, (List) second, (Function2) fourth, (MutableState) fifth);
            case 18:
                return SportsReminderBannerKt.finishAction((SportsReminder) first, (CoroutineScope) second, (MutableState) third, (MutableState) fourth, (SportsPreferencesRepository) fifth);
            case 19:
                return TvScreenKt.tvScreenAction((ZeroArgFunction) first, (MutableState) third, (MutableState) second, (MutableState) fourth, (MutableState) fifth);
            default:
                // Reached by kind 20 and by any byte not listed above, including negative values.
                return YouTubeTrailerModalKt.trailerModalAction((MutableState) third, (MutableState) second, (MutableState) fourth, (MutableState) fifth, (State) first);
        }
    }
}
