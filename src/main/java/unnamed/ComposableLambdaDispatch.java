/*
 * Packs twenty three-argument bodies into one Function3 implementation, where each body is a call
 * that also needs up to four values captured when the instance is built. Constructors store those
 * values in the four capture fields and set the type byte, which is either fixed by a dedicated
 * constructor or passed in. invoke then reads all four captures, switches on type, and hands the
 * captures plus its three arguments to one static target. In most cases the arguments are a scope
 * or Modifier, a Composer and an Integer, while type 15 takes three Strings instead. Because
 * constructors fill the fields in different orders, the slot a value lands in must match what the
 * chosen case reads.
 */
package unnamed;

import android.content.Context;

import androidx.compose.animation.AnimatedVisibilityScope;
import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.BoxWithConstraintsScope;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.FlowRowScope;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.foundation.lazy.layout.LazyLayoutKt;
import androidx.compose.foundation.lazy.layout.LazyLayoutMeasurePolicy;
import androidx.compose.foundation.lazy.layout.LazyLayoutPrefetchState;
import androidx.compose.foundation.text.LegacyTextFieldState;
import androidx.compose.foundation.text.TextFieldCursorKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.runtime.saveable.SaveableStateHolder;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.text.input.OffsetMapping;
import androidx.compose.ui.text.input.TextFieldValue;
import androidx.compose.ui.unit.Density;
import androidx.tv.material3.TabRowKt;

import coil.ImageLoader;

import com.zenvaria.tv.data.model.SportsGameDetails;
import com.zenvaria.tv.data.model.StreamSource;
import com.zenvaria.tv.data.news.NewsArticle;
import com.zenvaria.tv.data.news.NewsProvider;
import com.zenvaria.tv.ui.components.MobileDetailsArtworkKt;
import com.zenvaria.tv.ui.components.MobileDetailsArtworkSource;
import com.zenvaria.tv.ui.screens.collections.CollectionDetailsScreenKt;
import com.zenvaria.tv.ui.screens.collections.CollectionSpotlightKt;
import com.zenvaria.tv.ui.screens.music.MusicActions;
import com.zenvaria.tv.ui.screens.music.MusicUiState;
import com.zenvaria.tv.ui.screens.music.TvMusicScreenKt;
import com.zenvaria.tv.ui.screens.news.NewsReaderKt;
import com.zenvaria.tv.ui.screens.news.NewsSettingsDialogsKt;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.PlayerUiState;
import com.zenvaria.tv.ui.screens.player.PlayerViewModel;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsUiState;
import com.zenvaria.tv.ui.screens.settings.SettingsViewModel;
import com.zenvaria.tv.ui.screens.tv.live.GuideFixDialogKt;
import com.zenvaria.tv.ui.screens.tv.live.SportsBroadcasterIndex;
import com.zenvaria.tv.ui.screens.tv.live.SportsBroadcasterIndexKey;
import com.zenvaria.tv.ui.screens.tv.live.SportsGuidePaneKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ComposableLambdaDispatch implements Function3 {

    /**
     * The capture fields are named by slot, not by role: which value each one holds depends on the
     * constructor used, and each case casts them to its own expected types.
     */
    public final Object firstCapture;
    public final Object secondCapture;
    public final Object fourthCapture;
    public final Object thirdCapture;

    // selects which captured body invoke runs
    public final byte type;

    /**
     * Fixes type 13 and stores viewModel in fourthCapture and keyholder in thirdCapture, which is
     * why case 13 passes fourth before third to settingsStateColumnContent.
     */
    public ComposableLambdaDispatch(SettingsUiState uiState, ZeroArgFunction callback, SettingsViewModel viewModel, MutableState keyholder) {
        this.type = 13;
        this.firstCapture = uiState;
        this.secondCapture = callback;
        this.fourthCapture = viewModel;
        this.thirdCapture = keyholder;
    }

    @Override
    public final Object invoke(Object firstArg, Object secondArg, Object thirdArg) {
        // All four captures are loaded up front even though each case uses them in its own order;
        // case 1, for instance, passes first, fourth, third, second.
        Object third = this.thirdCapture;
        Object fourth = this.fourthCapture;
        Object second = this.secondCapture;
        Object first = this.firstCapture;
        switch (this.type) {

            case 0:
                // Type 0 has no dedicated constructor and is built through the general constructor
                // with an ArrayList, a Function1, a MutableState and an Integer in slots one to
                // four.
                return CollectionDetailsScreenKt.collectionColumnContent((ArrayList) first, (Function1) second, (MutableState) third, (Integer) fourth, (ColumnScope) firstArg, (Composer) secondArg, (Integer) thirdArg);

            case 1:
                return CollectionDetailsScreenKt.collectionFlowRowContent((ArrayList) first, (Integer) fourth, (FocusRequester) third, (Function1) second, (FlowRowScope) firstArg, (Composer) secondArg, (Integer) thirdArg);

            case 2:
                return CollectionSpotlightKt.spotlightFlowRowContent((String) first, (Context) second, (String) third, (String) fourth, (FlowRowScope) firstArg, (Composer) secondArg, (Integer) thirdArg);

            case 3:
                // Types 3 and 9 come from the constructor taking a FocusRequester and a Function1,
                // which puts the requester in fourthCapture and the function in secondCapture,
                // matching the order read here.
                return GuideFixDialogKt.automaticOptionItem((String) first, (String) third, (FocusRequester) fourth, (Function1) second, (LazyItemScope) firstArg, (Composer) secondArg, (Integer) thirdArg);

            case 4:
                // Here the first invoke argument is cast to SaveableStateHolder rather than to a
                // layout scope.
                return LazyLayoutKt.a((LazyLayoutPrefetchState) first, (Modifier) second, (LazyLayoutMeasurePolicy) third, (State) fourth, (SaveableStateHolder) firstArg, (Composer) secondArg, (Integer) thirdArg);

            case 5:
                return MobileDetailsArtworkKt.artworkBoxContent((Density) first, (MobileDetailsArtworkSource) second, (Context) third, (ImageLoader) fourth, (BoxWithConstraintsScope) firstArg, (Composer) secondArg, (Integer) thirdArg);

            case 6:
                // Types 6 and 7 share the AnimatedVisibilityScope receiver but read different
                // slots: type 6 wants the Integer from fourthCapture and the dismiss function from
                // thirdCapture, while type 7 wants the StreamSource from thirdCapture and the
                // dismiss function from fourthCapture.
                return MobilePlayerPanelsKt.indexedListPanelContent((List) first, (Integer) fourth, (Function1) second, (ZeroArgFunction) third, (AnimatedVisibilityScope) firstArg, (Composer) secondArg, (Integer) thirdArg);

            case 7:
                return MobilePlayerPanelsKt.sourceListPanelContent((List) first, (StreamSource) third, (Function1) second, (ZeroArgFunction) fourth, (AnimatedVisibilityScope) firstArg, (Composer) secondArg, (Integer) thirdArg);

            case 8:
                return NewsReaderKt.articleReaderItem((NewsArticle) first, (NewsProvider) second, (String) third, (Integer) fourth, (LazyItemScope) firstArg, (Composer) secondArg, (Integer) thirdArg);

            case 9:
                return NewsSettingsDialogsKt.settingsDialogColumnContent((ZeroArgFunction) first, (List) third, (FocusRequester) fourth, (Function1) second, (ColumnScope) firstArg, (Composer) secondArg, (Integer) thirdArg);

            case 10:
                return PlayerScreenKt.playerPanelContent((PlayerUiState) first, (PlayerViewModel) second, (ZeroArgFunction) third, (MutableIntState) fourth, (AnimatedVisibilityScope) firstArg, (Composer) secondArg, (Integer) thirdArg);

            case 11:
                return SettingsScreenKt.settingsBoxContent((FocusRequester) first, (ZeroArgFunction) second, (ZeroArgFunction) third, (MutableIntState) fourth, (BoxScope) firstArg, (Composer) secondArg, (Integer) thirdArg);

            case 12:
                return SettingsScreenKt.settingsActionsColumnContent((SettingsUiState) first, (SettingsViewModel) second, (ZeroArgFunction) third, (ZeroArgFunction) fourth, (ColumnScope) firstArg, (Composer) secondArg, (Integer) thirdArg);

            case 13:
                return SettingsScreenKt.settingsStateColumnContent((SettingsUiState) first, (ZeroArgFunction) second, (SettingsViewModel) fourth, (MutableState) third, (ColumnScope) firstArg, (Composer) secondArg, (Integer) thirdArg);

            case 14:
                return SettingsScreenKt.settingsListColumnContent((List) first, (Function1) second, (Context) third, (Function1) fourth, (ColumnScope) firstArg, (Composer) secondArg, (Integer) thirdArg);

            case 15:
                // Unlike the other cases, the target is an instance method reached through the
                // SportsBroadcasterIndex companion, and all three invoke arguments are Strings
                // rather than a scope, a Composer and an Integer.
                SportsBroadcasterIndex.Companion __companion = SportsBroadcasterIndex.Companion;
                return __companion.indexBroadcasterEntry((SportsBroadcasterIndexKey) first, (HashMap) second, (HashMap) third, (LinkedHashMap) fourth, (String) firstArg, (String) secondArg, (String) thirdArg);

            case 16:
                return SportsGuidePaneKt.SportsGameDetailsItem((Modifier) first, (SportsGameDetails) second, (String) third, (String) fourth, (LazyItemScope) firstArg, (Composer) secondArg, (Integer) thirdArg);

            case 17:
                // The second capture is cast to ComposableItemContent and the fourth to Function3,
                // so the instance must have been built with the general constructor using those
                // types.
                return TabRowKt.b((Function2) first, (ComposableItemContent) second, (MutableState) third, (Function3) fourth, (BoxScope) firstArg, (Composer) secondArg, (Integer) thirdArg);

            case 18:
                // The first invoke argument is a Modifier here instead of a scope.
                return TextFieldCursorKt.b((Brush) first, (LegacyTextFieldState) second, (TextFieldValue) third, (OffsetMapping) fourth, (Modifier) firstArg, (Composer) secondArg, (Integer) thirdArg);

            default:
                // Reached for type 19 and for any byte that no numbered case matches.
                return TvMusicScreenKt.musicLazyItemContent((MusicUiState) first, (MusicActions) second, (Map) third, (Function2) fourth, (LazyItemScope) firstArg, (Composer) secondArg, (Integer) thirdArg);
        }
    }

    /**
     * Takes the type from the caller and stores function in secondCapture and requester in
     * fourthCapture, the slot layout read by cases 3 and 9.
     */
    public ComposableLambdaDispatch(Object first, Object third, FocusRequester requester, Function1 function, byte type) {
        this.type = type;
        this.firstCapture = first;
        this.thirdCapture = third;
        this.fourthCapture = requester;
        this.secondCapture = function;
    }

    /**
     * General constructor: stores the four values in slot order under a caller-chosen type, so the
     * caller must supply them in the order the matching case reads.
     */
    public ComposableLambdaDispatch(Object first, Object second, Object third, Object fourth, byte type) {
        this.type = type;
        this.firstCapture = first;
        this.secondCapture = second;
        this.thirdCapture = third;
        this.fourthCapture = fourth;
    }

    /**
     * Fixes type 1 and places index in fourthCapture and requester in thirdCapture, so case 1 can
     * pass list, Integer, FocusRequester and Function1 in that order.
     */
    public ComposableLambdaDispatch(ArrayList items, Integer index, FocusRequester requester, Function1 function) {
        this.type = 1;
        this.firstCapture = items;
        this.fourthCapture = index;
        this.thirdCapture = requester;
        this.secondCapture = function;
    }

    /**
     * Fixes type 7; the StreamSource lands in thirdCapture and dismiss in fourthCapture.
     */
    public ComposableLambdaDispatch(List items, StreamSource source, Function1 function, ZeroArgFunction dismiss) {
        this.type = 7;
        this.firstCapture = items;
        this.thirdCapture = source;
        this.secondCapture = function;
        this.fourthCapture = dismiss;
    }

    /**
     * Fixes type 6; unlike type 7, dismiss lands in thirdCapture and the Integer in fourthCapture.
     */
    public ComposableLambdaDispatch(List items, Integer index, Function1 function, ZeroArgFunction dismiss) {
        this.type = 6;
        this.firstCapture = items;
        this.fourthCapture = index;
        this.secondCapture = function;
        this.thirdCapture = dismiss;
    }

}
