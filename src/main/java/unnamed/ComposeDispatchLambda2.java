/*
 * Holds two captured objects, a boolean and a word of change flags, and when invoked with a
 * Composer and an Integer forwards them to one of fifteen target functions for kinds 0 to 14, or
 * to WideButtonDefaults.Background for any other kind. Each branch casts payload and extra to the
 * types its own target expects and places enabled and changedFlags where that target wants them.
 * Nothing checks the kind against the stored objects at construction, so a mismatch shows up only
 * as a ClassCastException when invoke runs.
 */
package unnamed;

import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.foundation.text.selection.AndroidSelectionHandles_androidKt;
import androidx.compose.foundation.text.selection.TextFieldSelectionManager;
import androidx.compose.foundation.text.selection.TextFieldSelectionManagerKt;
import androidx.compose.material3.LabelKt;
import androidx.compose.material3.TooltipState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shadow;
import androidx.compose.ui.text.style.ResolvedTextDirection;
import androidx.tv.material3.WideButtonDefaults;

import com.zenvaria.tv.data.model.CastMember;
import com.zenvaria.tv.data.model.Episode;
import com.zenvaria.tv.data.model.SportsFollow;
import com.zenvaria.tv.data.model.StreamSource;
import com.zenvaria.tv.ui.components.ContextAction;
import com.zenvaria.tv.ui.components.ContextMenuKt;
import com.zenvaria.tv.ui.components.IptvPlaylistModalKt;
import com.zenvaria.tv.ui.screens.details.DetailsScreenKt;
import com.zenvaria.tv.ui.screens.home.NetflixHomeKt;
import com.zenvaria.tv.ui.screens.news.NewsReaderKt;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.ChannelContextMenuKt;
import com.zenvaria.tv.ui.screens.tv.live.ChannelMenuAction;
import com.zenvaria.tv.ui.screens.tv.live.SportsGuidePaneKt;
import com.zenvaria.tv.ui.screens.tv.live.SportsTeamPageDialogKt;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/*
 * Recomposition callback; kind selects which composable is restarted with the captured arguments.
 */
public final class ComposeDispatchLambda2 implements Function2 {

    /**
     * Selects the branch in invoke. Values 0 to 14 each have a case, and every other byte value,
     * negatives included, falls to the default branch.
     */
    public final byte kind;

    /**
     * Every target receives this flag, but its position in the argument list varies from branch to
     * branch. A new branch must place it where its own target expects it.
     */
    public final boolean enabled;

    /**
     * First captured object; its runtime type depends on kind. For example, it is a Modifier for
     * kind 0, a List for kind 3 and a String for kinds 9, 10 and 12.
     */
    public final Object payload;

    /**
     * Second captured object, cast per branch. It is mostly a ZeroArgFunction callback, but kind 3
     * stores a Shadow here, kind 9 a Function3 and kind 12 a List.
     */
    public final Object extra;

    /**
     * Cases 0 to 14 pass this to their targets unchanged; only the default branch alters it before
     * use.
     */
    public final int changedFlags;

    /**
     * Fixes kind at 5, which routes invoke to IptvPlaylistModalKt.recomposePlaylistModal. The
     * callback is stored in extra and the Function3 in payload, matching the casts that case 5
     * makes.
     */
    public ComposeDispatchLambda2(boolean z, ZeroArgFunction zeroArgFunction, Function3 function3, int i) {
        this.kind = 5;
        this.enabled = z;
        this.extra = zeroArgFunction;
        this.payload = function3;
        this.changedFlags = i;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        // Every branch casts p0 to Composer. Branches 0 to 14 also unbox p1, which throws
        // NullPointerException if p1 is null, while the default branch never reads p1.
        switch (this.kind) {
            case 0: {
                Modifier modifier = (Modifier) this.payload;
                ZeroArgFunction callback = (ZeroArgFunction) this.extra;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                return AndroidSelectionHandles_androidKt.d(modifier, callback, this.enabled, this.changedFlags, composer, intValue);
            }
            case 1: {
                ChannelMenuAction action = (ChannelMenuAction) this.payload;
                ZeroArgFunction callback = (ZeroArgFunction) this.extra;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                return ChannelContextMenuKt.recomposeMenuActionItem(action, this.enabled, callback, this.changedFlags, composer, intValue);
            }
            case 2: {
                ContextAction action = (ContextAction) this.payload;
                ZeroArgFunction callback = (ZeroArgFunction) this.extra;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                return ContextMenuKt.recomposeContextActionItem(action, this.enabled, callback, this.changedFlags, composer, intValue);
            }
            case 3: {
                List list = (List) this.payload;
                Shadow shadow = (Shadow) this.extra;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                // In cases 0, 3, 9, 10 and 12, enabled comes after both captured objects; in cases
                // 1, 2, 4, 7, 8 and 13, it sits between payload and extra.
                return DetailsScreenKt.recomposeShadowedList(list, this.enabled, shadow, this.changedFlags, composer, intValue);
            }
            case 4: {
                CastMember member = (CastMember) this.payload;
                ZeroArgFunction callback = (ZeroArgFunction) this.extra;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                return DetailsScreenKt.recomposeCastMemberItem(member, this.enabled, callback, this.changedFlags, composer, intValue);
            }
            case 5: {
                ZeroArgFunction callback = (ZeroArgFunction) this.extra;
                Function3 function = (Function3) this.payload;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                // Here enabled comes first, followed by the callback from extra and then the
                // function from payload, the reverse of how case 5 stores them. Cases 6, 11 and 14
                // also lead with enabled.
                return IptvPlaylistModalKt.recomposePlaylistModal(this.enabled, callback, function, this.changedFlags, composer, intValue);
            }
            case 6: {
                TooltipState state = (TooltipState) this.payload;
                MutableInteractionSource interactionSource = (MutableInteractionSource) this.extra;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                return LabelKt.c(this.enabled, state, interactionSource, this.changedFlags, composer, intValue);
            }
            case 7: {
                StreamSource source = (StreamSource) this.payload;
                ZeroArgFunction callback = (ZeroArgFunction) this.extra;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                return MobilePlayerPanelsKt.recomposeStreamSourceItem(source, this.enabled, callback, this.changedFlags, composer, intValue);
            }
            case 8: {
                Episode episode = (Episode) this.payload;
                ZeroArgFunction callback = (ZeroArgFunction) this.extra;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                return MobilePlayerPanelsKt.recomposeEpisodeItem(episode, this.enabled, callback, this.changedFlags, composer, intValue);
            }
            case 9: {
                String text = (String) this.payload;
                Function3 function = (Function3) this.extra;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                return NetflixHomeKt.recomposeTitledSection(text, function, this.enabled, this.changedFlags, composer, intValue);
            }
            case 10: {
                String text = (String) this.payload;
                String text2 = (String) this.extra;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                return NewsReaderKt.recomposeTextBlock(text, text2, this.enabled, this.changedFlags, composer, intValue);
            }
            case 11: {
                Function1 function = (Function1) this.payload;
                ZeroArgFunction callback = (ZeroArgFunction) this.extra;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                return SettingsScreenKt.recomposeToggleSetting(this.enabled, function, callback, this.changedFlags, composer, intValue);
            }
            case 12: {
                String text = (String) this.payload;
                List list = (List) this.extra;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                return SportsGuidePaneKt.recomposeLabeledList(text, list, this.enabled, this.changedFlags, composer, intValue);
            }
            case 13: {
                SportsFollow follow = (SportsFollow) this.payload;
                ZeroArgFunction callback = (ZeroArgFunction) this.extra;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                return SportsTeamPageDialogKt.recomposeFollowItem(follow, this.enabled, callback, this.changedFlags, composer, intValue);
            }
            case 14: {
                ResolvedTextDirection direction = (ResolvedTextDirection) this.payload;
                TextFieldSelectionManager manager = (TextFieldSelectionManager) this.extra;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                return TextFieldSelectionManagerKt.c(this.enabled, direction, manager, this.changedFlags, composer, intValue);
            }
            default: {
                // Reached for kind 15 and for any other value outside 0 to 14. Payload must hold a
                // WideButtonDefaults, because Background is called on it as an instance method.
                WideButtonDefaults defaults = (WideButtonDefaults) this.payload;
                MutableInteractionSource interactionSource = (MutableInteractionSource) this.extra;
                Composer composer = (Composer) p0;
                WideButtonDefaults instance = WideButtonDefaults.a;
                // Sets bit 0 of the captured flags before updateChangedFlags adjusts them. For
                // example, a changedFlags of 6 becomes 7 before the call.
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                defaults.Background(this.enabled, interactionSource, composer, updatedFlags);
                // Returns the shared UnitResult.INSTANCE, whereas every other branch returns
                // whatever its target returns.
                return UnitResult.INSTANCE;
            }
        }
    }

    /**
     * This and the next two constructors differ only in parameter order. Each stores the same four
     * values plus the kind byte as given, so any of them can build any branch, provided payload
     * and extra get the types that branch casts to.
     */
    public ComposeDispatchLambda2(Object obj, Object obj2, boolean z, int i, byte b) {
        this.kind = b;
        this.payload = obj;
        this.extra = obj2;
        this.enabled = z;
        this.changedFlags = i;
    }

    /**
     * Same storage as the constructor above, with enabled taken between the two objects.
     */
    public ComposeDispatchLambda2(Object obj, boolean z, Object obj2, int i, byte b) {
        this.kind = b;
        this.payload = obj;
        this.enabled = z;
        this.extra = obj2;
        this.changedFlags = i;
    }

    /**
     * Same storage again, with enabled taken first.
     */
    public ComposeDispatchLambda2(boolean z, Object obj, Object obj2, int i, byte b) {
        this.kind = b;
        this.enabled = z;
        this.payload = obj;
        this.extra = obj2;
        this.changedFlags = i;
    }
}
