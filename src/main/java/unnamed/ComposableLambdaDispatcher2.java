/*
 * Packs one of eleven composable calls into a single three-argument function object. The
 * constructor records a kind byte, three stored values and a flag. Later, invoke casts the stored
 * values to the types that kind needs and forwards them, with its own three arguments, to the
 * matching UI function. The first invoke argument varies by kind: a Modifier, String,
 * AnimatedVisibilityScope, LazyItemScope, ColumnScope or SportsGuideEvent. The second is the
 * Composer and the third an Integer unboxed to int. Kinds 0 to 9 have their own branch, and every
 * other value goes to the channel overlay.
 */
package unnamed;

import androidx.compose.animation.AnimatedVisibilityScope;
import androidx.compose.foundation.ClickableKt;
import androidx.compose.foundation.OverscrollEffect;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.foundation.selection.ToggleableKt;
import androidx.compose.foundation.text.TextFieldScrollKt;
import androidx.compose.foundation.text.TextFieldScrollerPosition;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shadow;
import androidx.compose.ui.semantics.Role;
import androidx.compose.ui.state.ToggleableState;
import androidx.tv.material3.SurfaceImplKt;

import com.zenvaria.tv.data.model.IptvChannel;
import com.zenvaria.tv.data.model.IptvProgram;
import com.zenvaria.tv.data.model.MediaItem;
import com.zenvaria.tv.data.model.Subtitle;
import com.zenvaria.tv.ui.components.MediaContextMenuKt;
import com.zenvaria.tv.ui.screens.details.DetailsScreenKt;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsViewModel;
import com.zenvaria.tv.ui.screens.tv.TvScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.LivePlayerControlsKt;
import com.zenvaria.tv.ui.screens.tv.live.SportsGuideEvent;
import com.zenvaria.tv.ui.screens.tv.live.SportsHubKt;
import com.zenvaria.tv.ui.screens.tv.live.SportsScoreLine;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class ComposableLambdaDispatcher2 implements Function3 {
    /**
     * Selects the branch in invoke. Any value other than 0 to 9, including negatives since byte is
     * signed, reaches the default branch.
     */
    public final byte kind;
    /**
     * arg, extra and payload have no fixed type. Each kind reads them back with its own casts, so
     * a value stored under the wrong kind fails with ClassCastException only when invoke runs, not
     * at construction.
     */
    public final Object arg;
    /**
     * Passed unchanged as the boolean parameter of every target call, at a position that differs
     * per kind.
     */
    public final boolean flag;
    public final Object extra;
    public final Object payload;

    /**
     * This constructor and the two generic ones that follow differ only in parameter order. Each
     * stores arg, extra and payload the same way and takes the kind from the caller, who must
     * supply values matching that kind's casts.
     */
    public ComposableLambdaDispatcher2(Object obj, boolean z, Object obj2, Object obj3, byte b) {
        this.kind = b;
        this.arg = obj;
        this.flag = z;
        this.extra = obj2;
        this.payload = obj3;
    }

    public ComposableLambdaDispatcher2(Object obj, Object obj2, Object obj3, boolean z, byte b) {
        this.kind = b;
        this.arg = obj;
        this.extra = obj2;
        this.payload = obj3;
        this.flag = z;
    }

    /**
     * Fixes kind 3. It stores the slot in payload, the String in arg and the handler in extra,
     * which are exactly the fields case 3 casts them back from.
     */
    public ComposableLambdaDispatcher2(ContentSlot contentSlot, boolean z, String str, ContextMenuHandler contextMenuHandler) {
        this.kind = (byte) 3;
        this.payload = contentSlot;
        this.flag = z;
        this.arg = str;
        this.extra = contextMenuHandler;
    }

    /**
     * Fixes kind 1, matching case 1's reads: the item comes from arg, the state from extra and the
     * shadow from payload.
     */
    public ComposableLambdaDispatcher2(MediaItem mediaItem, MutableState mutableState, boolean z, Shadow shadow) {
        this.kind = (byte) 1;
        this.arg = mediaItem;
        this.extra = mutableState;
        this.flag = z;
        this.payload = shadow;
    }

    /**
     * Fixes kind 6. The event sits in extra and the score line in payload, while invoke supplies a
     * second SportsGuideEvent as its first argument.
     */
    public ComposableLambdaDispatcher2(SportsGuideEvent sportsGuideEvent, SportsScoreLine sportsScoreLine, boolean z, String str) {
        this.kind = (byte) 6;
        this.extra = sportsGuideEvent;
        this.payload = sportsScoreLine;
        this.flag = z;
        this.arg = str;
    }

    /**
     * Fixes kind 7. The first ContentSlot goes to payload and the second to extra, and case 7
     * passes them to the surface call in that order.
     */
    public ComposableLambdaDispatcher2(boolean z, MutableInteractionSource mutableInteractionSource, ContentSlot contentSlot, ContentSlot contentSlot2) {
        this.kind = (byte) 7;
        this.flag = z;
        this.arg = mutableInteractionSource;
        this.payload = contentSlot;
        this.extra = contentSlot2;
    }

    public ComposableLambdaDispatcher2(boolean z, Object obj, Object obj2, Object obj3, byte b) {
        this.kind = b;
        this.flag = z;
        this.arg = obj;
        this.extra = obj2;
        this.payload = obj3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // Copies the fields into locals once for all branches. A null third argument throws on
        // unboxing before any target runs.
        byte b = this.kind;
        Object obj4 = this.payload;
        Object obj5 = this.extra;
        Object obj6 = this.arg;
        switch (b) {
            case 0:
                String str = (String) obj6;
                Role role = (Role) obj5;
                ContentSlot contentSlot = (ContentSlot) obj4;
                return ClickableKt.c(this.flag, str, role, contentSlot, (Modifier) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 1:
                MediaItem mediaItem = (MediaItem) obj6;
                MutableState mutableState = (MutableState) obj5;
                Shadow shadow = (Shadow) obj4;
                return DetailsScreenKt.detailsTitleContent(mediaItem, mutableState, this.flag, shadow, (String) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 2:
                String str2 = (String) obj6;
                String str3 = (String) obj5;
                MutableState mutableState2 = (MutableState) obj4;
                return LivePlayerControlsKt.buildBufferingContent(str2, str3, mutableState2, this.flag, (AnimatedVisibilityScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 3:
                ContentSlot contentSlot2 = (ContentSlot) obj4;
                String str4 = (String) obj6;
                ContextMenuHandler contextMenuHandler = (ContextMenuHandler) obj5;
                boolean z = this.flag;
                return MediaContextMenuKt.contextMenuContent(contentSlot2, z, str4, contextMenuHandler, (AnimatedVisibilityScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 4:
                Subtitle subtitle = (Subtitle) obj6;
                Function1 function1 = (Function1) obj5;
                ContentSlot contentSlot3 = (ContentSlot) obj4;
                return MobilePlayerPanelsKt.subtitleItem(subtitle, this.flag, function1, contentSlot3, (LazyItemScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 5:
                SettingsViewModel settingsViewModel = (SettingsViewModel) obj6;
                State state = (State) obj5;
                MutableState mutableState3 = (MutableState) obj4;
                return SettingsScreenKt.settingsSectionContent(this.flag, settingsViewModel, state, mutableState3, (ColumnScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 6:
                SportsGuideEvent sportsGuideEvent = (SportsGuideEvent) obj5;
                SportsScoreLine sportsScoreLine = (SportsScoreLine) obj4;
                String str5 = (String) obj6;
                SportsGuideEvent sportsGuideEvent2 = (SportsGuideEvent) obj;
                // Example: an instance built from event E, score S, flag true and text T, then
                // invoked with event F, composer c and 5, calls SportsHero2(E, S, true, T, F, c,
                // 5).
                return SportsHubKt.SportsHero2(sportsGuideEvent, sportsScoreLine, this.flag, str5, sportsGuideEvent2, (Composer) obj2, ((Integer) obj3).intValue());
            case 7:
                MutableInteractionSource mutableInteractionSource = (MutableInteractionSource) obj6;
                ContentSlot contentSlot4 = (ContentSlot) obj4;
                ContentSlot contentSlot5 = (ContentSlot) obj5;
                boolean z2 = this.flag;
                return SurfaceImplKt.a(z2, mutableInteractionSource, contentSlot4, contentSlot5, (Modifier) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 8:
                TextFieldScrollerPosition textFieldScrollerPosition = (TextFieldScrollerPosition) obj6;
                OverscrollEffect overscrollEffect = (OverscrollEffect) obj5;
                MutableInteractionSource mutableInteractionSource2 = (MutableInteractionSource) obj4;
                return TextFieldScrollKt.b(textFieldScrollerPosition, this.flag, overscrollEffect, mutableInteractionSource2, (Modifier) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 9:
                ToggleableState toggleableState = (ToggleableState) obj6;
                Role role2 = (Role) obj5;
                ContentSlot contentSlot6 = (ContentSlot) obj4;
                return ToggleableKt.a(toggleableState, this.flag, role2, contentSlot6, (Modifier) obj, (Composer) obj2, ((Integer) obj3).intValue());
            // Reached for kind 10 and any other unlisted byte. The channel is read from arg and
            // the two programs from extra and then payload.
            default:
                IptvChannel iptvChannel = (IptvChannel) obj6;
                IptvProgram iptvProgram = (IptvProgram) obj5;
                IptvProgram iptvProgram2 = (IptvProgram) obj4;
                boolean z3 = this.flag;
                return TvScreenKt.channelProgramOverlay(iptvChannel, iptvProgram, iptvProgram2, z3, (AnimatedVisibilityScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
        }
    }
}
