/*
 * Stores the arguments of one of about a dozen composable calls and replays that call when Compose
 * invokes it with a Composer and a boxed change mask. Four generic Object slots, a boolean and two
 * ints hold the arguments. Each constructor puts its arguments into the slots that the matching
 * invoke case casts back. The kind byte picks the case, so every constructor and the case it feeds
 * must agree on both slot placement and argument order.
 */
package unnamed;

import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.material3.DrawerState;
import androidx.compose.material3.LabelKt;
import androidx.compose.material3.NavigationDrawerKt;
import androidx.compose.material3.RangeSliderState;
import androidx.compose.material3.SliderColors;
import androidx.compose.material3.SliderDefaults;
import androidx.compose.material3.SliderPositions;
import androidx.compose.material3.SliderState;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.zenvaria.tv.ui.components.StreamSelectorKt;
import com.zenvaria.tv.ui.screens.music.TvMusicScreenKt;
import com.zenvaria.tv.ui.screens.player.PlayerUiState;
import com.zenvaria.tv.ui.screens.player.PlayerViewModel;
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.EmbeddedSubtitleStore;
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.SmartBilingualControllerKt;
import com.zenvaria.tv.ui.screens.profile.ProfileSelectionActions;
import com.zenvaria.tv.ui.screens.profile.ProfileSelectionScreenKt;
import com.zenvaria.tv.ui.screens.profile.ProfileUiState;
import com.zenvaria.tv.ui.screens.profile.ProfileViewModel;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.StalkerCategoryTab;
import com.zenvaria.tv.ui.screens.tv.live.MultiviewOverlayKt;
import com.zenvaria.tv.ui.screens.tv.live.MultiviewTile;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ComposeLambdaAdapter implements Function2 {
    /**
     * The meaning of these four slots depends on kind. Changing where a constructor stores an
     * argument requires the same change in the matching cast in invoke.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object callback;
    public final boolean enabled;
    /**
     * Two int arguments forwarded untouched. In most cases they follow enabled in the call, but
     * kind 1 splits them around the tile config and kind 10 puts enabled between them.
     */
    public final int flagA;
    public final int flagB;
    // Selects which composable is re-invoked in invoke()
    public final byte kind;

    /**
     * Shared by the slider kinds 6, 7 and 8. The state is typed Object because it may be a
     * SliderState, SliderPositions or RangeSliderState. It goes into third and the modifier into
     * second, matching the casts in those cases.
     */
    public ComposeLambdaAdapter(SliderDefaults sliderDefaults, Object sliderState, Modifier modifier, SliderColors sliderColors, boolean enabled, int flagA, int flagB, byte kind) {
        this.kind = kind;
        this.first = sliderDefaults;
        this.third = sliderState;
        this.second = modifier;
        this.callback = sliderColors;
        this.enabled = enabled;
        this.flagA = flagA;
        this.flagB = flagB;
    }

    /**
     * General constructor for kinds 3, 4, 9 and the default branch. The caller picks the kind and
     * must pass objects matching that case's casts. For example, kind 3 needs a ProfileViewModel,
     * a Function1 and two ContentSlots.
     */
    public ComposeLambdaAdapter(Object first, Object second, Object third, ContentSlot contentSlot, boolean enabled, int flagA, int flagB, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.callback = contentSlot;
        this.enabled = enabled;
        this.flagA = flagA;
        this.flagB = flagB;
    }

    /**
     * Fixes kind 10 for the stream list. Here flagA comes before enabled, the same order the
     * stream-list restart call uses.
     */
    public ComposeLambdaAdapter(LazyListState lazyListState, List list, List list2, int flagA, boolean enabled, int flagB, Function1 function1) {
        this.kind = 10;
        this.first = lazyListState;
        this.second = list;
        this.third = list2;
        this.flagA = flagA;
        this.enabled = enabled;
        this.flagB = flagB;
        this.callback = function1;
    }

    /**
     * Fixes kind 1. The tile config goes into second and the second Function2 into third, which
     * case 1 passes as the last function argument.
     */
    public ComposeLambdaAdapter(MultiviewTile multiviewTile, boolean enabled, int flagA, MultiviewTileConfig multiviewTileConfig, Function2 function2, Function2 function22, int flagB) {
        this.kind = 1;
        this.first = multiviewTile;
        this.enabled = enabled;
        this.flagA = flagA;
        this.second = multiviewTileConfig;
        this.callback = function2;
        this.third = function22;
        this.flagB = flagB;
    }

    /**
     * Fixes kind 0. The arguments keep their order, and case 0 passes them back in that same
     * order.
     */
    public ComposeLambdaAdapter(Function3 function3, Modifier modifier, MutableInteractionSource mutableInteractionSource, boolean enabled, Function2 function2, int flagA, int flagB) {
        this.kind = 0;
        this.first = function3;
        this.second = modifier;
        this.third = mutableInteractionSource;
        this.enabled = enabled;
        this.callback = function2;
        this.flagA = flagA;
        this.flagB = flagB;
    }

    /**
     * Fixes kind 2. The first Function2 is stored in callback and the drawer state in first. Case
     * 2 puts callback back at the front of the call to restore the original order.
     */
    public ComposeLambdaAdapter(Function2 function2, Modifier modifier, DrawerState drawerState, boolean enabled, Function2 function22, int flagA, int flagB) {
        this.kind = 2;
        this.callback = function2;
        this.second = modifier;
        this.first = drawerState;
        this.enabled = enabled;
        this.third = function22;
        this.flagA = flagA;
        this.flagB = flagB;
    }

    /**
     * Fixes kind 5. The second tab is stored in third and the modifier in second; case 5 reorders
     * them back to tab, tab, enabled, callback, modifier.
     */
    public ComposeLambdaAdapter(StalkerCategoryTab stalkerCategoryTab, StalkerCategoryTab stalkerCategoryTab2, boolean enabled, Function1 function1, Modifier modifier, int flagA, int flagB) {
        this.kind = 5;
        this.first = stalkerCategoryTab;
        this.third = stalkerCategoryTab2;
        this.enabled = enabled;
        this.callback = function1;
        this.second = modifier;
        this.flagA = flagA;
        this.flagB = flagB;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object changed) {
        byte kind = this.kind;
        Object callback = this.callback;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        // In every case, the boxed changed mask is unboxed and passed after the Composer. A kind
        // whose slots hold the wrong types fails with ClassCastException at the first cast.
        switch (kind) {
            case 0:
                return LabelKt.a((Function3) first, (Modifier) second, (MutableInteractionSource) third, this.enabled, (Function2) callback, this.flagA, this.flagB, (Composer) composer, ((Integer) changed).intValue());
            case 1:
                return MultiviewOverlayKt.multiviewTileRestart((MultiviewTile) first, this.enabled, this.flagA, (MultiviewTileConfig) second, (Function2) callback, (Function2) third, this.flagB, (Composer) composer, ((Integer) changed).intValue());
            case 2:
                return NavigationDrawerKt.g((Function2) callback, (Modifier) second, (DrawerState) first, this.enabled, (Function2) third, this.flagA, this.flagB, (Composer) composer, ((Integer) changed).intValue());
            case 3:
                return ProfileSelectionScreenKt.profileSelectionScreenRestart((ProfileViewModel) first, (Function1) second, (ContentSlot) third, (ContentSlot) callback, this.enabled, this.flagA, this.flagB, (Composer) composer, ((Integer) changed).intValue());
            case 4:
                return ProfileSelectionScreenKt.profileSelectionContentRestart((ProfileUiState) first, (ProfileSelectionActions) second, (Function1) third, (ContentSlot) callback, this.enabled, this.flagA, this.flagB, (Composer) composer, ((Integer) changed).intValue());
            case 5:
                return SettingsScreenKt.stalkerCategoryTabsRestart((StalkerCategoryTab) first, (StalkerCategoryTab) third, this.enabled, (Function1) callback, (Modifier) second, this.flagA, this.flagB, (Composer) composer, ((Integer) changed).intValue());
            case 6:
                return SliderDefaults.f((SliderDefaults) first, (SliderState) third, (Modifier) second, (SliderColors) callback, this.enabled, this.flagA, this.flagB, (Composer) composer, ((Integer) changed).intValue());
            case 7:
                return SliderDefaults.w((SliderDefaults) first, (SliderPositions) third, (Modifier) second, (SliderColors) callback, this.enabled, this.flagA, this.flagB, (Composer) composer, ((Integer) changed).intValue());
            case 8:
                return SliderDefaults.u((SliderDefaults) first, (RangeSliderState) third, (Modifier) second, (SliderColors) callback, this.enabled, this.flagA, this.flagB, (Composer) composer, ((Integer) changed).intValue());
            case 9:
                return SmartBilingualControllerKt.smartBilingualControllerRestart((PlayerViewModel) first, (PlayerUiState) second, (EmbeddedSubtitleStore) third, (ContentSlot) callback, this.enabled, this.flagA, this.flagB, (Composer) composer, ((Integer) changed).intValue());
            case 10:
                return StreamSelectorKt.streamListRestart((LazyListState) first, (List) second, (List) third, this.flagA, this.enabled, this.flagB, (Function1) callback, (Composer) composer, ((Integer) changed).intValue());
            // Kinds 11 and above, and any negative byte, land here and cast first and second to
            // String. The slider and fixed-kind constructors cannot store Strings there, so only
            // the general constructor can feed this branch correctly.
            default:
                return TvMusicScreenKt.musicSectionRestart((String) first, (String) second, (List) third, (ContentSlot) callback, this.enabled, this.flagA, this.flagB, (Composer) composer, ((Integer) changed).intValue());
        }
    }
}
