/*
 * A single Function3 stands in for many three-argument lambdas: the kind byte picks one target
 * function, the three captured fields become its leading arguments, and the three call-time
 * arguments are cast and appended after them. Each case returns whatever its target returns. Most
 * targets receive a scope, a Composer and an Integer at call time; kinds 0, 1 and 7 differ.
 */
package unnamed;

import androidx.compose.animation.AnimatedVisibilityScope;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.FlowRowScope;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.material3.DragHandleKt;
import androidx.compose.material3.DragHandleSizes;
import androidx.compose.material3.carousel.CarouselItemScopeImpl;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.graphics.Path;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.layout.Measurable;
import androidx.compose.ui.layout.MeasureScope;
import androidx.compose.ui.unit.Constraints;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;
import androidx.tv.material3.WideButtonKt;

import com.zenvaria.tv.data.model.SportsGameDetails;
import com.zenvaria.tv.ui.components.MediaContextMenuKt;
import com.zenvaria.tv.ui.screens.music.MusicActions;
import com.zenvaria.tv.ui.screens.music.MusicUiState;
import com.zenvaria.tv.ui.screens.music.TvMusicScreenKt;
import com.zenvaria.tv.ui.screens.news.NewsSettingsDialogsKt;
import com.zenvaria.tv.ui.screens.settings.KidsListApprovalDialogKt;
import com.zenvaria.tv.ui.screens.settings.KidsListApprovalUi;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsUiState;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvGroupHomeKt;
import com.zenvaria.tv.ui.screens.tv.live.MultiviewPickerKt;
import com.zenvaria.tv.ui.screens.tv.live.SportsGuidePaneKt;
import com.zenvaria.tv.ui.screens.watchlist.WatchlistScreenKt;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ComposableLambdaDispatcher implements Function3 {
    /**
     * Selects the target in invoke: values 0 to 12 have explicit cases, and any other value,
     * including 13 or a negative byte, falls through to the default WideButtonKt.b call.
     */
    public final byte kind;
    /**
     * Captured arguments, passed first in the order arg0, arg1, arg2. Their expected types depend
     * on kind and are checked only by the casts in invoke, so a mismatch throws ClassCastException
     * when the lambda is called, not when it is built.
     */
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;

    /**
     * The byte comes last in the parameter list even though it is the first field, so callers pass
     * the three captured values first and then the kind.
     */
    public ComposableLambdaDispatcher(Object obj1, Object obj2, Object obj3, byte b) {
        this.kind = b;
        this.arg0 = obj1;
        this.arg1 = obj2;
        this.arg2 = obj3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0: {
                // Kind 0 takes no Composer: the call-time arguments are a Path, a Size and a
                // LayoutDirection, placed after the captured scope, Shape and Density.
                return CarouselItemScopeImpl.a(
                        (CarouselItemScopeImpl) this.arg0,
                        (Shape) this.arg1,
                        (Density) this.arg2,
                        (Path) obj,
                        (Size) obj2,
                        (LayoutDirection) obj3
                );
            }
            case 1: {
                // Kind 1 is a measuring call: MeasureScope, Measurable and Constraints arrive at
                // call time, after the captured DragHandleSizes and the two states.
                return DragHandleKt.f(
                        (DragHandleSizes) this.arg0,
                        (State) this.arg1,
                        (MutableState) this.arg2,
                        (MeasureScope) obj,
                        (Measurable) obj2,
                        (Constraints) obj3
                );
            }
            case 2: {
                // Kinds 2, 3, 5, 10, 11 and 12 are all invoked with a LazyItemScope, a Composer
                // and an Integer; only their captured values and targets differ.
                return KidsListApprovalDialogKt.approvalListItem(
                        (ZeroArgFunction) this.arg0,
                        (KidsListApprovalUi) this.arg1,
                        (FocusRequester) this.arg2,
                        (LazyItemScope) obj,
                        (Composer) obj2,
                        (Integer) obj3
                );
            }
            case 3: {
                return LiveTvGroupHomeKt.groupListItem(
                        (List) this.arg0,
                        (String) this.arg1,
                        (Function1) this.arg2,
                        (LazyItemScope) obj,
                        (Composer) obj2,
                        (Integer) obj3
                );
            }
            case 4: {
                // Kind 4 expects an AnimatedVisibilityScope as its first call-time argument
                // instead of a lazy-list scope.
                return MediaContextMenuKt.animatedMenuContent(
                        (String) this.arg0,
                        (List) this.arg1,
                        (ZeroArgFunction) this.arg2,
                        (AnimatedVisibilityScope) obj,
                        (Composer) obj2,
                        (Integer) obj3
                );
            }
            case 5: {
                return MultiviewPickerKt.pickerListItem(
                        (State) this.arg0,
                        (MutableState) this.arg1,
                        (MutableState) this.arg2,
                        (LazyItemScope) obj,
                        (Composer) obj2,
                        (Integer) obj3
                );
            }
            case 6: {
                // Kind 6 expects a FlowRowScope at call time, with the captured list, focus
                // requester and callback ahead of it.
                return NewsSettingsDialogsKt.flowRowOptions(
                        (List) this.arg0,
                        (FocusRequester) this.arg1,
                        (Function1) this.arg2,
                        (FlowRowScope) obj,
                        (Composer) obj2,
                        (Integer) obj3
                );
            }
            case 7: {
                // Kind 7 is the only case whose first call-time argument is passed uncast, and its
                // second argument is cast to Integer rather than Composer, so the caller must
                // supply two Integers after the item.
                return SettingsScreenKt.mapEntryItem(
                        (Map) this.arg0,
                        (Function1) this.arg1,
                        (Function1) this.arg2,
                        obj,
                        (Integer) obj2,
                        (Integer) obj3
                );
            }
            case 8: {
                // Kind 8 runs inside a ColumnScope, with the captured settings state and two
                // two-argument callbacks in front.
                return SettingsScreenKt.settingsColumnContent(
                        (SettingsUiState) this.arg0,
                        (Function2) this.arg1,
                        (Function2) this.arg2,
                        (ColumnScope) obj,
                        (Composer) obj2,
                        (Integer) obj3
                );
            }
            case 9: {
                // Kind 9 runs inside a RowScope and captures the game details plus two strings.
                return SportsGuidePaneKt.gameDetailsRow(
                        (SportsGameDetails) this.arg0,
                        (String) this.arg1,
                        (String) this.arg2,
                        (RowScope) obj,
                        (Composer) obj2,
                        (Integer) obj3
                );
            }
            case 10: {
                return SportsGuidePaneKt.guideListItem(
                        (Modifier) this.arg0,
                        (String) this.arg1,
                        (List) this.arg2,
                        (LazyItemScope) obj,
                        (Composer) obj2,
                        (Integer) obj3
                );
            }
            case 11: {
                return TvMusicScreenKt.musicListItem(
                        (MusicUiState) this.arg0,
                        (Map) this.arg1,
                        (MusicActions) this.arg2,
                        (LazyItemScope) obj,
                        (Composer) obj2,
                        (Integer) obj3
                );
            }
            case 12: {
                return WatchlistScreenKt.watchlistItem(
                        (ComposableItemContent) this.arg0,
                        (String) this.arg1,
                        (List) this.arg2,
                        (LazyItemScope) obj,
                        (Composer) obj2,
                        (Integer) obj3
                );
            }
            // Every kind outside 0 to 12 reaches this call, so an out-of-range byte routes here
            // instead of throwing.
            default: {
                return WideButtonKt.b(
                        (Function2) this.arg0,
                        (Function2) this.arg1,
                        (Function2) this.arg2,
                        (RowScope) obj,
                        (Composer) obj2,
                        (Integer) obj3
                );
            }
        }
    }

}
