/*
 * Packs the arguments of one of six composable calls into a single Function2, so the Compose
 * runtime can call it later with a Composer and a changed Integer. Each constructor stores its
 * arguments in the same untyped fields, each in its own layout, and sets kind. The exception is
 * the Modifier, Function2, Object and MutableInteractionSource constructor, which takes kind from
 * its caller. invoke switches on kind, casts the fields back to the types of that layout, and
 * forwards them with flags, changedFlags, the composer and the unboxed Integer.
 */
package unnamed;

import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.material3.IconButtonKt;
import androidx.compose.material3.IconToggleButtonColors;
import androidx.compose.material3.SwitchColors;
import androidx.compose.material3.SwitchKt;
import androidx.compose.material3.TooltipKt;
import androidx.compose.material3.TooltipState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.window.PopupPositionProvider;

import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.CategorySidebarKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ComposeSlotLambda implements Function2 {
    /**
     * Selects how invoke reads the fields and which function it calls: 0 CategorySidebarKt, 1
     * IconButtonKt.a, 2 SettingsScreenKt, 3 SwitchKt.b, 4 the androidx.tv Switch, and any other
     * value TooltipKt.h.
     */
    public final byte kind;
    /**
     * Holds a ContentSlot for kinds 0 and 2, a Modifier for kinds 1, 3 and 4, and a
     * PopupPositionProvider for the default branch.
     */
    public final Object first;
    /**
     * Holds a ContentSlot for kind 0, the title String for kind 2, IconToggleButtonColors for kind
     * 1, a Function2 for kinds 3 and 4, and a Function3 for the default branch.
     */
    public final Object second;
    /**
     * Holds a ContentSlot for kind 0, the subtitle for kind 2, a MutableInteractionSource for kind
     * 1, a material3 or androidx.tv SwitchColors for kind 3 or 4, and a TooltipState otherwise.
     */
    public final Object third;
    /**
     * Holds a Function1 for kinds 0, 1, 3 and 4, the label String for kind 2, and a Modifier for
     * the default branch.
     */
    public final Object function;
    public final boolean flag;
    public final boolean enabled;
    /**
     * Holds a FocusRequester for kind 0, a Function3 for kind 2, a Function2 for kind 1 and the
     * default branch, and a MutableInteractionSource for kinds 3 and 4.
     */
    public final Object requesterOrLambda;
    /**
     * Goes to every callee unchanged except in kind 4, which first sets bit 0 and passes the
     * result through updateChangedFlags.
     */
    public final int flags;
    public final int changedFlags;

    public ComposeSlotLambda(ContentSlot first, boolean flag, ContentSlot second, ContentSlot third, Function1 function, FocusRequester requester, boolean enabled, int flags, int changedFlags) {
        this.kind = (byte) 0;
        this.first = first;
        this.flag = flag;
        this.second = second;
        this.third = third;
        this.function = function;
        this.requesterOrLambda = requester;
        this.enabled = enabled;
        this.flags = flags;
        this.changedFlags = changedFlags;
    }

    public ComposeSlotLambda(String title, String subtitle, boolean flag, ContentSlot slot, boolean enabled, String label, Function3 content, int flags, int changedFlags) {
        this.kind = (byte) 2;
        this.second = title;
        this.third = subtitle;
        this.flag = flag;
        this.first = slot;
        this.enabled = enabled;
        this.function = label;
        this.requesterOrLambda = content;
        this.flags = flags;
        this.changedFlags = changedFlags;
    }

    /**
     * This is the only constructor that takes kind from its caller. The kind 3 and kind 4 branches
     * of invoke read this layout, and they differ only in whether third is cast to the material3
     * or the androidx.tv SwitchColors.
     */
    public ComposeSlotLambda(boolean flag, Function1 function, Modifier modifier, Function2 lambda, boolean enabled, Object third, MutableInteractionSource source, int flags, int changedFlags, byte kind) {
        this.kind = kind;
        this.flag = flag;
        this.function = function;
        this.first = modifier;
        this.second = lambda;
        this.enabled = enabled;
        this.third = third;
        this.requesterOrLambda = source;
        this.flags = flags;
        this.changedFlags = changedFlags;
    }

    public ComposeSlotLambda(boolean flag, Function1 function, Modifier modifier, boolean enabled, IconToggleButtonColors colors, MutableInteractionSource source, Function2 lambda, int flags, int changedFlags) {
        this.kind = (byte) 1;
        this.flag = flag;
        this.function = function;
        this.first = modifier;
        this.enabled = enabled;
        this.second = colors;
        this.third = source;
        this.requesterOrLambda = lambda;
        this.flags = flags;
        this.changedFlags = changedFlags;
    }

    /**
     * Sets kind 5, which invoke handles in its default branch, along with any other kind value
     * that no case matches.
     */
    public ComposeSlotLambda(PopupPositionProvider provider, Function3 content, TooltipState state, Modifier modifier, boolean flag, boolean enabled, Function2 lambda, int flags, int changedFlags) {
        this.kind = (byte) 5;
        this.first = provider;
        this.second = content;
        this.third = state;
        this.function = modifier;
        this.flag = flag;
        this.enabled = enabled;
        this.requesterOrLambda = lambda;
        this.flags = flags;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        byte kind = this.kind;
        Object rawRequester = this.requesterOrLambda;
        Object rawFunction = this.function;
        Object rawThird = this.third;
        Object rawSecond = this.second;
        Object rawFirst = this.first;
        // Each case must read the fields in the layout its constructor wrote. For example, kind 2
        // stored the ContentSlot in first and the title in second, so casting first to String
        // would throw ClassCastException.
        switch (kind) {
            case 0: {
                ContentSlot first = (ContentSlot) rawFirst;
                ContentSlot second = (ContentSlot) rawSecond;
                ContentSlot third = (ContentSlot) rawThird;
                Function1 function = (Function1) rawFunction;
                FocusRequester requester = (FocusRequester) rawRequester;
                Composer composer = (Composer) composerArg;
                int intValue = (Integer) changedArg;
                Object result = CategorySidebarKt.recomposeCategorySidebar(first, flag, second, third, function, requester, enabled, flags, changedFlags, composer, intValue);
                return result;
            }
            case 1: {
                Function1 function = (Function1) rawFunction;
                Modifier modifier = (Modifier) rawFirst;
                IconToggleButtonColors colors = (IconToggleButtonColors) rawSecond;
                MutableInteractionSource source = (MutableInteractionSource) rawThird;
                Function2 lambda = (Function2) rawRequester;
                Composer composer = (Composer) composerArg;
                int intValue = (Integer) changedArg;
                Object result = IconButtonKt.a(flag, function, modifier, enabled, colors, source, lambda, flags, changedFlags, composer, intValue);
                return result;
            }
            case 2: {
                String title = (String) rawSecond;
                String subtitle = (String) rawThird;
                ContentSlot slot = (ContentSlot) rawFirst;
                String label = (String) rawFunction;
                Function3 content = (Function3) rawRequester;
                Composer composer = (Composer) composerArg;
                int intValue = (Integer) changedArg;
                Object result = SettingsScreenKt.recomposeSettingsItem(title, subtitle, flag, slot, enabled, label, content, flags, changedFlags, composer, intValue);
                return result;
            }
            case 3: {
                Function1 function = (Function1) rawFunction;
                Modifier modifier = (Modifier) rawFirst;
                Function2 lambda = (Function2) rawSecond;
                SwitchColors colors = (SwitchColors) rawThird;
                MutableInteractionSource source = (MutableInteractionSource) rawRequester;
                Composer composer = (Composer) composerArg;
                int intValue = (Integer) changedArg;
                Object result = SwitchKt.b(flag, function, modifier, lambda, enabled, colors, source, flags, changedFlags, composer, intValue);
                return result;
            }
            case 4: {
                Function1 function = (Function1) rawFunction;
                Modifier modifier = (Modifier) rawFirst;
                Function2 lambda = (Function2) rawSecond;
                androidx.tv.material3.SwitchColors tvColors = (androidx.tv.material3.SwitchColors) rawThird;
                MutableInteractionSource source = (MutableInteractionSource) rawRequester;
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                float size = androidx.tv.material3.SwitchKt.a;
                // Sets bit 0 of flags and routes the value through the Compose runtime's
                // updateChangedFlags. Switch receives it right after composer, followed by
                // changedFlags.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                androidx.tv.material3.SwitchKt.Switch(flag, function, modifier, lambda, enabled, tvColors, source, composer, updateChangedFlags, changedFlags);
                // Switch is called only for its effect, so this branch returns UnitValue.INSTANCE
                // itself, while every other branch returns whatever its callee returned.
                return UnitValue.INSTANCE;
            }
            default: {
                PopupPositionProvider provider = (PopupPositionProvider) rawFirst;
                Function3 content = (Function3) rawSecond;
                TooltipState state = (TooltipState) rawThird;
                Modifier modifier = (Modifier) rawFunction;
                Function2 lambda = (Function2) rawRequester;
                Composer composer = (Composer) composerArg;
                int intValue = (Integer) changedArg;
                Object result = TooltipKt.h(provider, content, state, modifier, flag, enabled, lambda, flags, changedFlags, composer, intValue);
                return result;
            }
        }
    }
}
