/*
 * Packs thirty three-argument callbacks into one class: each instance holds two captured objects
 * and a kind byte, and invoke casts them and the three call arguments to the chosen target's
 * parameter types. Most targets take a layout or lazy scope, a Composer and an Integer, and build
 * rows, columns, lazy items, animated overlays and toasts. A few take other shapes: measure blocks
 * receive a MeasureScope, Measurable and Constraints, one path builder receives a Path, Size and
 * LayoutDirection, and span and reorder handlers receive two Integers. Kind and captured types
 * must agree, since a mismatch only fails as a ClassCastException at call time.
 */
package unnamed;

import android.text.Spannable;

import androidx.compose.animation.AnimatedVisibilityScope;
import androidx.compose.animation.core.Animatable;
import androidx.compose.foundation.Indication;
import androidx.compose.foundation.IndicationKt;
import androidx.compose.foundation.contextmenu.ContextMenuColors;
import androidx.compose.foundation.contextmenu.ContextMenuUiKt;
import androidx.compose.foundation.interaction.InteractionSource;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.BoxWithConstraintsScope;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.FlowRowScope;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.foundation.text.TextFieldPressGestureFilterKt;
import androidx.compose.foundation.text.selection.SelectionMagnifierKt;
import androidx.compose.material3.SearchBarKt;
import androidx.compose.material3.TabRowKt$ScrollableTabRowImpl$1$scope$1$1;
import androidx.compose.material3.TabRowKt$TabRowImpl$1$scope$1$1;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.graphics.Path;
import androidx.compose.ui.graphics.Shadow;
import androidx.compose.ui.layout.Measurable;
import androidx.compose.ui.layout.MeasureScope;
import androidx.compose.ui.text.SpanStyle;
import androidx.compose.ui.text.platform.extensions.SpannableExtensions_androidKt;
import androidx.compose.ui.unit.Constraints;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;
import androidx.tv.material3.ButtonKt;

import com.zenvaria.tv.data.model.SportsPastMatch;
import com.zenvaria.tv.data.model.SportsStandingRow;
import com.zenvaria.tv.data.news.ExtractedArticle;
import com.zenvaria.tv.music.MusicCollections;
import com.zenvaria.tv.ui.components.AppUpdateModalKt;
import com.zenvaria.tv.ui.components.DragHandleReorderColumnKt;
import com.zenvaria.tv.ui.components.ToastKt;
import com.zenvaria.tv.ui.components.ToastType;
import com.zenvaria.tv.ui.screens.collections.CollectionDetailsScreenKt;
import com.zenvaria.tv.ui.screens.collections.CollectionFolderRowsMobileKt;
import com.zenvaria.tv.ui.screens.collections.ServiceHomePage;
import com.zenvaria.tv.ui.screens.collections.ServiceHomeViewModel;
import com.zenvaria.tv.ui.screens.details.DetailsScreenKt;
import com.zenvaria.tv.ui.screens.home.NetflixHomeKt;
import com.zenvaria.tv.ui.screens.music.MusicActions;
import com.zenvaria.tv.ui.screens.music.MusicScreenKt;
import com.zenvaria.tv.ui.screens.music.SpotifyImportResult;
import com.zenvaria.tv.ui.screens.news.NewsReaderKt;
import com.zenvaria.tv.ui.screens.news.NewsReaderState;
import com.zenvaria.tv.ui.screens.player.mobile.ArvioMobilePlayerKt;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.BilingualSettingsEntryKt;
import com.zenvaria.tv.ui.screens.plugin.PluginScreenKt;
import com.zenvaria.tv.ui.screens.plugin.PluginViewModel;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsUiState;
import com.zenvaria.tv.ui.screens.tv.live.MultiviewPickerKt;
import com.zenvaria.tv.ui.screens.tv.live.SportsGuidePaneKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class ComposeDispatch3 implements Function3 {
    /**
     * Chooses the case; 0 through 28 are explicit and all other values reach the toast default.
     */
    public final byte kind;
    /**
     * Captured object passed first to most targets; only kind 23 passes it second.
     */
    public final Object extra;
    /**
     * Captured object passed second to most targets; kind 23 passes it first as the String.
     */
    public final Object payload;

    /**
     * Fixed to kind 23, whose case passes the payload String first and the extra List second,
     * matching this constructor's parameter types.
     */
    public ComposeDispatch3(String payload, List extra) {
        this.kind = 23;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2, Object arg3) {
        byte kind = this.kind;
        Object payload = this.payload;
        Object extra = this.extra;
        switch (kind) {
            case 0:
                // Composable-content shape: the captured list and int state first, then the
                // FlowRowScope receiver, the Composer and the Integer Compose passes alongside it.
                return AppUpdateModalKt.flowRowOptions((List) extra, (MutableIntState) payload, (FlowRowScope) arg1, (Composer) arg2, (Integer) arg3);
            case 1:
                return ArvioMobilePlayerKt.createAnimatedOverlayContent((ZeroArgFunction) extra, (MutableState) payload, (AnimatedVisibilityScope) arg1, (Composer) arg2, (Integer) arg3);
            case 2:
                return BilingualSettingsEntryKt.buildSettingsRowContent((MutableState) extra, (State) payload, (ColumnScope) arg1, (Composer) arg2, (Integer) arg3);
            case 3:
                // Captured padding and a three-argument content function come before the BoxScope,
                // Composer and Integer.
                return ButtonKt.b((PaddingValues) extra, (Function3) payload, (BoxScope) arg1, (Composer) arg2, (Integer) arg3);
            case 4:
                // Payload is cast to Integer here, so kind 4 needs a boxed int captured rather
                // than a state object.
                return CollectionDetailsScreenKt.collectionRowItems((ArrayList) extra, (Integer) payload, (RowScope) arg1, (Composer) arg2, (Integer) arg3);
            case 5:
                return CollectionFolderRowsMobileKt.emptyFolderContent((ServiceHomePage) extra, (ServiceHomeViewModel) payload, (LazyItemScope) arg1, (Composer) arg2, (Integer) arg3);
            case 6:
                return ContextMenuUiKt.e((Function1) extra, (ContextMenuColors) payload, (ColumnScope) arg1, (Composer) arg2, (Integer) arg3);
            case 7:
                return DetailsScreenKt.detailsFlowRowItems((List) extra, (Shadow) payload, (FlowRowScope) arg1, (Composer) arg2, (Integer) arg3);
            case 8:
                // Not a composable slot: arg1 is forwarded uncast and arg2 and arg3 must both be
                // Integers.
                return DragHandleReorderColumnKt.dispatchDrop((Map) extra, (State) payload, arg1, (Integer) arg2, (Integer) arg3);
            case 9:
                // Modifier shape, shared with kinds 19 and 28: the captured pair first, then a
                // Modifier, Composer and Integer.
                return IndicationKt.b((Indication) extra, (InteractionSource) payload, (Modifier) arg1, (Composer) arg2, (Integer) arg3);
            case 10:
                return MobilePlayerPanelsKt.stateListPanelItem((String) extra, (SnapshotStateList) payload, (LazyItemScope) arg1, (Composer) arg2, (Integer) arg3);
            case 11:
                return MobilePlayerPanelsKt.clickablePanelItem((String) extra, (ZeroArgFunction) payload, (LazyItemScope) arg1, (Composer) arg2, (Integer) arg3);
            case 12:
                return MultiviewPickerKt.buildGroupChip((MutableState) extra, (MutableState) payload, (LazyItemScope) arg1, (Composer) arg2, (Integer) arg3);
            case 13:
                return MusicScreenKt.spotifyImportItem((SpotifyImportResult) extra, (MusicActions) payload, (LazyItemScope) arg1, (Composer) arg2, (Integer) arg3);
            case 14:
                return MusicScreenKt.MyMusicCollections((MusicCollections) extra, (MusicActions) payload, (LazyItemScope) arg1, (Composer) arg2, (Integer) arg3);
            case 15:
                // Measure shape shared with kinds 26 and 27: both captured values are State
                // objects and the call arguments are MeasureScope, Measurable and Constraints.
                return NetflixHomeKt.measureMorphSize((State) extra, (State) payload, (MeasureScope) arg1, (Measurable) arg2, (Constraints) arg3);
            case 16:
                return NewsReaderKt.loadingStatus((NewsReaderState) extra, (ExtractedArticle) payload, (LazyItemScope) arg1, (Composer) arg2, (Integer) arg3);
            case 17:
                return PluginScreenKt.pluginListColumn((List) extra, (PluginViewModel) payload, (ColumnScope) arg1, (Composer) arg2, (Integer) arg3);
            case 18:
                // Only case taking a Path, Size and LayoutDirection; the captured Density and
                // Animatable come first.
                return SearchBarKt.m((Density) extra, (Animatable) payload, (Path) arg1, (Size) arg2, (LayoutDirection) arg3);
            case 19:
                return SelectionMagnifierKt.a((ZeroArgFunction) extra, (Function1) payload, (Modifier) arg1, (Composer) arg2, (Integer) arg3);
            case 20:
                return SettingsScreenKt.settingsColumnContent((SettingsUiState) extra, (ZeroArgFunction) payload, (ColumnScope) arg1, (Composer) arg2, (Integer) arg3);
            case 21:
                // Takes a SpanStyle and two Integers after the captured Spannable and content
                // callback.
                return SpannableExtensions_androidKt.a((Spannable) extra, (ComposableItemContent) payload, (SpanStyle) arg1, (Integer) arg2, (Integer) arg3);
            case 22:
                return SportsGuidePaneKt.standingRowItem((Modifier) extra, (SportsStandingRow) payload, (LazyItemScope) arg1, (Composer) arg2, (Integer) arg3);
            case 23:
                // Payload and extra swap positions here: the String is passed before the List.
                return SportsGuidePaneKt.gameInfoRowContent((String) payload, (List) extra, (RowScope) arg1, (Composer) arg2, (Integer) arg3);
            case 24:
                return SportsGuidePaneKt.eventArtworkBox((ComposableLambda) extra, (Density) payload, (BoxWithConstraintsScope) arg1, (Composer) arg2, (Integer) arg3);
            case 25:
                return SportsGuidePaneKt.SportsGameInfoItem((Modifier) extra, (SportsPastMatch) payload, (LazyItemScope) arg1, (Composer) arg2, (Integer) arg3);
            case 26:
                // Kinds 26 and 27 call the same-named method on two distinct tab-row scope
                // classes, each receiving its own scope object as payload.
                return TabRowKt$ScrollableTabRowImpl$1$scope$1$1.a((ComposableItemContent) extra, (TabRowKt$ScrollableTabRowImpl$1$scope$1$1) payload, (MeasureScope) arg1, (Measurable) arg2, (Constraints) arg3);
            case 27:
                return TabRowKt$TabRowImpl$1$scope$1$1.a((ComposableItemContent) extra, (TabRowKt$TabRowImpl$1$scope$1$1) payload, (MeasureScope) arg1, (Measurable) arg2, (Constraints) arg3);
            case 28:
                return TextFieldPressGestureFilterKt.b((Function1) extra, (MutableInteractionSource) payload, (Modifier) arg1, (Composer) arg2, (Integer) arg3);
            default:
                // Kind 29 and every unlisted byte value show the toast content.
                return ToastKt.toastContent((ToastType) extra, (String) payload, (AnimatedVisibilityScope) arg1, (Composer) arg2, (Integer) arg3);
        }
    }

    /**
     * General constructor; a kind 23 instance built here must capture a String as payload and a
     * List as extra.
     */
    public ComposeDispatch3(Object extra, Object payload, byte kind) {
        this.kind = kind;
        this.extra = extra;
        this.payload = payload;
    }
}
