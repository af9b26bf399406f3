/*
 * Packs thirty unrelated lambda bodies into one Function1 class. The constructor captures two
 * values and a kind, and invoke casts both captures and its single argument to the types the
 * selected target declares, calls it and returns its result. Kinds 0 to 28 each have their own
 * case, and every other byte value takes the default seekable-transition branch. Targets span
 * search screen callbacks, text selection menus, settings bindings, sports guide filtering,
 * Stalker page loading, TMDB result mapping and drawing or animation helpers. Nothing checks that
 * the captures fit the kind, so a mismatch surfaces only as a ClassCastException when invoke runs.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.EditText;

import androidx.compose.animation.core.AnimationScope;
import androidx.compose.animation.core.AnimationSpec;
import androidx.compose.animation.core.SeekableTransitionState;
import androidx.compose.animation.core.SuspendAnimationKt;
import androidx.compose.animation.core.Transition;
import androidx.compose.animation.core.TransitionKt;
import androidx.compose.animation.core.TwoWayConverter;
import androidx.compose.foundation.contextmenu.ContextMenuScope;
import androidx.compose.foundation.contextmenu.ContextMenuState;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.foundation.style.StyleOuterNode;
import androidx.compose.foundation.text.TextFieldPressGestureFilterKt;
import androidx.compose.foundation.text.TextLinkScope;
import androidx.compose.foundation.text.contextmenu.builder.TextContextMenuBuilderScope;
import androidx.compose.foundation.text.selection.Selection;
import androidx.compose.foundation.text.selection.SelectionContainerKt;
import androidx.compose.foundation.text.selection.SelectionManager;
import androidx.compose.foundation.text.selection.SelectionManagerKt;
import androidx.compose.foundation.text.selection.SelectionManager_androidKt;
import androidx.compose.material3.AnalogTimePickerState;
import androidx.compose.material3.SearchBarState;
import androidx.compose.material3.TimePickerColors;
import androidx.compose.material3.TimePickerKt;
import androidx.compose.material3.TooltipScopeImpl;
import androidx.compose.material3.internal.TextFieldImplKt;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.saveable.serialization.SerializableSaverKt;
import androidx.compose.runtime.snapshots.SnapshotStateList$Companion$CREATOR$1;
import androidx.compose.ui.draw.CacheDrawScope;
import androidx.compose.ui.graphics.ColorProducer;
import androidx.compose.ui.graphics.GraphicsLayerScope;
import androidx.compose.ui.graphics.Outline;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.node.TraversableNode;
import androidx.compose.ui.platform.Clipboard;
import androidx.compose.ui.text.AnnotatedString;

import com.zenvaria.tv.data.api.StalkerApi;
import com.zenvaria.tv.data.model.CatalogConfig;
import com.zenvaria.tv.data.model.MediaItem;
import com.zenvaria.tv.data.model.SportsEventArtwork;
import com.zenvaria.tv.data.repository.YouTubeCollection;
import com.zenvaria.tv.ui.screens.search.SearchScreenKt;
import com.zenvaria.tv.ui.screens.search.SearchViewModel;
import com.zenvaria.tv.ui.screens.settings.InputField;
import com.zenvaria.tv.ui.screens.settings.SettingsPreferenceWriter;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsUiState;
import com.zenvaria.tv.ui.screens.settings.SettingsViewModel;
import com.zenvaria.tv.ui.screens.tv.live.SportsGuideEvent;
import com.zenvaria.tv.ui.screens.tv.live.SportsGuidePaneKt;
import com.zenvaria.tv.ui.screens.tv.live.SportsMySportsKt;
import com.lagradost.cloudstream3.Episode;
import com.lagradost.cloudstream3.MovieSearchResponse;
import com.lagradost.cloudstream3.TvSeriesSearchResponse;
import com.lagradost.cloudstream3.metaproviders.TmdbProvider;
import com.uwetrottmann.tmdb2.entities.BaseMovie;
import com.uwetrottmann.tmdb2.entities.BaseTvShow;
import com.uwetrottmann.tmdb2.entities.TvEpisode;

import j$.time.LocalDate;
import j$.time.ZoneId;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

// Function1 that passes two captured values and its argument to one of several lambda bodies, chosen by kind.
public final class FunctionDispatcher implements Function1 {
    /**
     * As a byte, kind ranges from -128 to 127; only 0 to 28 pick a named case, so negative values
     * and values from 29 up all reach the default.
     */
    public final byte kind;
    /**
     * Positional captures whose types depend on kind; for kind 16, first is the StalkerApi and
     * second is the String passed to loadPage.
     */
    public final Object first;
    public final Object second;

    public FunctionDispatcher(Object first, Object second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object arg1) {
        byte kind = this.kind;
        Object second = this.second;
        Object first = this.first;

        switch (kind) {
            case 0: {
                return ((SearchBarState.Companion) (Object) null).b((AnimationSpec) first, (AnimationSpec) second, (List) arg1);
            }
            case 1: {
                return SearchScreenKt.onMediaItemClick((SearchViewModel) first, (Function2) second, (MediaItem) arg1);
            }
            case 2: {
                // For example, new FunctionDispatcher(viewModel, queryState, (byte)
                // 2).invoke("abc") becomes SearchScreenKt.onQueryChange(viewModel, queryState,
                // "abc").
                return SearchScreenKt.onQueryChange((SearchViewModel) first, (MutableState) second, (String) arg1);
            }
            case 3: {
                return SelectionContainerKt.l((CoroutineScope) first, (Clipboard) second, (AnnotatedString) arg1);
            }
            case 4: {
                // Cases 4 to 6 all capture the SelectionManager first, and their arguments are a
                // selection, a context menu scope or a text context menu builder scope,
                // respectively.
                return SelectionManager.b((SelectionManager) first, (Function1) second, (Selection) arg1);
            }
            case 5: {
                return SelectionManagerKt.b((SelectionManager) first, (ContextMenuState) second, (ContextMenuScope) arg1);
            }
            case 6: {
                return SelectionManager_androidKt.h((SelectionManager) first, (Context) second, (TextContextMenuBuilderScope) arg1);
            }
            case 7: {
                return SerializableSaverKt.a((qn3) first, (SaverConfiguration) second, (Bundle) arg1);
            }
            case 8: {
                // Case 8 casts second only to Object, so any value can be captured there and
                // reaches writePreference unchanged.
                return SettingsPreferenceWriter.writePreference((Function2) first, (Object) second, (SettingsUiState) arg1);
            }
            case 9: {
                // Cases 9, 10 and 14 take the Boolean toggle state as the argument; case 9
                // captures the UI state first, while cases 10 and 14 capture the callback first.
                return SettingsScreenKt.onSettingToggled((SettingsUiState) first, (Function2) second, (Boolean) arg1);
            }
            case 10: {
                return SettingsScreenKt.onKeyedSettingToggled((Function2) first, (String) second, (Boolean) arg1);
            }
            case 11: {
                return SettingsScreenKt.bindInputField((InputField) first, (String) second, (EditText) arg1);
            }
            case 12: {
                return SettingsScreenKt.onCatalogVideoSelected((SettingsViewModel) first, (CatalogConfig) second, (YouTubeCollection.Video) arg1);
            }
            case 13: {
                // Here the Parcel and ClassLoader are the captures, and only the Integer changes
                // from call to call.
                return SnapshotStateList$Companion$CREATOR$1.a((Parcel) first, (ClassLoader) second, (Integer) arg1);
            }
            case 14: {
                return SportsGuidePaneKt.onGuideEventFocusChanged((Function2) first, (SportsGuideEvent) second, (Boolean) arg1);
            }
            case 15: {
                // Case 15 captures the zone and the date to compare against, and receives a
                // SportsEventArtwork as the argument.
                return SportsMySportsKt.matchesArtworkDate((ZoneId) first, (LocalDate) second, (SportsEventArtwork) arg1);
            }
            case 16: {
                // Case 16 captures the API instance and a String, and takes the Integer argument
                // as the third value for loadPage.
                return StalkerApi.loadPage((StalkerApi) first, (String) second, (Integer) arg1);
            }
            case 17: {
                return StyleOuterNode.a((DummyHolder) first, (StyleOuterNode) second, (TraversableNode) arg1);
            }
            case 18: {
                return SuspendAnimationKt.c((Function2) first, (TwoWayConverter) second, (AnimationScope) arg1);
            }
            case 19: {
                // Cases 19 and 20 both pair a colour producer with a shape: either a ready Outline
                // drawn in a DrawScope or a Shape used from a CacheDrawScope.
                return TextFieldImplKt.c((Outline) first, (ColorProducer) second, (DrawScope) arg1);
            }
            case 20: {
                return TextFieldImplKt.h((Shape) first, (ColorProducer) second, (CacheDrawScope) arg1);
            }
            case 21: {
                // Cases 21, 28 and the default receive a DisposableEffectScope as their argument,
                // so they serve as disposable-effect bodies.
                return TextFieldPressGestureFilterKt.a((MutableState) first, (MutableInteractionSource) second, (DisposableEffectScope) arg1);
            }
            case 22: {
                return TextLinkScope.d((TextLinkScope) first, (AnnotatedString.Range) second, (GraphicsLayerScope) arg1);
            }
            case 23: {
                return TimePickerKt.G((AnalogTimePickerState) first, (TimePickerColors) second, (ContentDrawScope) arg1);
            }
            case 24: {
                // Cases 24 to 26 capture a TMDB entity first and the TmdbProvider second, and
                // receive the matching Episode, TV series search response or movie search
                // response.
                return TmdbProvider.a((TvEpisode) first, (TmdbProvider) second, (Episode) arg1);
            }
            case 25: {
                return TmdbProvider.c((BaseTvShow) first, (TmdbProvider) second, (TvSeriesSearchResponse) arg1);
            }
            case 26: {
                return TmdbProvider.b((BaseMovie) first, (TmdbProvider) second, (MovieSearchResponse) arg1);
            }
            case 27: {
                return TooltipScopeImpl.a((Function2) first, (TooltipScopeImpl) second, (CacheDrawScope) arg1);
            }
            case 28: {
                return Transition.b((CoroutineScope) first, (Transition) second, (DisposableEffectScope) arg1);
            }
            // Kind 29 lands here; unlike cases 3 and 28, the CoroutineScope is the second capture,
            // after the SeekableTransitionState.
            default: {
                return TransitionKt.c((SeekableTransitionState) first, (CoroutineScope) second, (DisposableEffectScope) arg1);
            }
        }
    }
}
