/*
 * Wraps one of four composable calls as a Function2 of composer and changed flags, so the call can
 * be stored and invoked later. Each constructor stores its arguments in the shared content, slot
 * and flag fields and fixes kind. invoke casts those fields back and forwards them, with the
 * composer and the unboxed Integer, to a checkbox, a player panel toggle row, a slider or a
 * tooltip composable. The slot each value lands in differs per constructor, so a constructor and
 * its invoke case must be changed together.
 */
package unnamed;

import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.material3.CheckboxColors;
import androidx.compose.material3.CheckboxKt;
import androidx.compose.material3.SliderColors;
import androidx.compose.material3.SliderKt;
import androidx.compose.material3.SliderState;
import androidx.compose.material3.TooltipKt;
import androidx.compose.material3.TooltipState;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.drawscope.Stroke;
import androidx.compose.ui.window.PopupPositionProvider;

import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ComposeContentAdapter implements Function2 {
    /**
     * Set only by the constructors, to 0 for the checkbox, 1 for the panel toggle row, 2 for the
     * slider or 3 for the tooltip; case 3 is handled by the default branch.
     */
    public final byte kind;
    public final Object content;
    public final Modifier modifier;
    public final boolean enabled;
    public final boolean flag;
    /**
     * The four slots have no fixed type: for example, slot1 is a Stroke for kind 0, the click
     * callback for kind 1, SliderColors for kind 2 and the anchor Function3 for kind 3.
     */
    public final Object slot1;
    public final Object slot2;
    public final Object slot3;
    public final Object slot4;
    /**
     * Both int flag fields pass through unchanged as the two ints just before the composer in
     * every target call.
     */
    public final int changedFlags;
    public final int defaultFlags;

    /**
     * Kind 0: the two strokes go to slot1 and slot3, the colors to slot4 and the interaction
     * source to slot2, and case 0 reads them back in the call order stroke, stroke, modifier,
     * flag, colors, source.
     */
    public ComposeContentAdapter(boolean enabled, Function1 function, Stroke stroke, Stroke stroke2, Modifier modifier, boolean flag, CheckboxColors colors, MutableInteractionSource source, int changedFlags, int defaultFlags) {
        this.kind = 0;
        this.enabled = enabled;
        this.content = function;
        this.slot1 = stroke;
        this.slot3 = stroke2;
        this.modifier = modifier;
        this.flag = flag;
        this.slot4 = colors;
        this.slot2 = source;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    /**
     * Kind 1: the two ZeroArgFunction callbacks go to slot1 and slot3, and the two Function2
     * values go to slot4 then slot2, matching the order in which PanelToggleRow takes them.
     */
    public ComposeContentAdapter(boolean enabled, String text, boolean flag, ZeroArgFunction onClick, ZeroArgFunction onLongClick, Modifier modifier, Function2 content, Function2 trailing, int changedFlags, int defaultFlags) {
        this.kind = 1;
        this.enabled = enabled;
        this.content = text;
        this.flag = flag;
        this.slot1 = onClick;
        this.slot3 = onLongClick;
        this.modifier = modifier;
        this.slot4 = content;
        this.slot2 = trailing;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    /**
     * Kind 3: parameters arrive in the same order TooltipKt.l takes them, and invoke rebuilds the
     * call from content, slot1, slot3, modifier, slot4, enabled, flag and slot2.
     */
    public ComposeContentAdapter(PopupPositionProvider positionProvider, Function3 tooltipAnchor, TooltipState state, Modifier modifier, ZeroArgFunction action, boolean enabled, boolean flag, Function2 content, int changedFlags, int defaultFlags) {
        this.kind = 3;
        this.content = positionProvider;
        this.slot1 = tooltipAnchor;
        this.slot3 = state;
        this.modifier = modifier;
        this.slot4 = action;
        this.enabled = enabled;
        this.flag = flag;
        this.slot2 = content;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    public ComposeContentAdapter(SliderState state, Modifier modifier, boolean enabled, boolean flag, SliderColors colors, MutableInteractionSource source, Function3 startDecor, Function3 endDecor, int changedFlags, int defaultFlags) {
        this.kind = 2;
        this.content = state;
        this.modifier = modifier;
        this.enabled = enabled;
        this.flag = flag;
        this.slot1 = colors;
        this.slot2 = source;
        this.slot3 = startDecor;
        this.slot4 = endDecor;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (this.kind) {
            case 0: {
                Function1 chip = (Function1) this.content;
                Stroke checkboxColors = (Stroke) this.slot1;
                Stroke trailingIcon = (Stroke) this.slot3;
                CheckboxColors interactionSource = (CheckboxColors) this.slot4;
                MutableInteractionSource interactionSource2 = (MutableInteractionSource) this.slot2;
                Composer composed = (Composer) composer;
                // The flags argument is unboxed from Integer, so a non-Integer argument throws
                // ClassCastException and null throws NullPointerException before the composable
                // runs.
                int changedForLambda = (Integer) flags;
                return CheckboxKt.g(this.enabled, chip, checkboxColors, trailingIcon, this.modifier, this.flag, interactionSource, interactionSource2, this.changedFlags, this.defaultFlags, composed, changedForLambda);
            }
            case 1: {
                String checkboxColors = (String) this.content;
                ZeroArgFunction interactionSource = (ZeroArgFunction) this.slot1;
                ZeroArgFunction checkboxColors2 = (ZeroArgFunction) this.slot3;
                Function2 leadingIcon = (Function2) this.slot4;
                Function2 onToggle = (Function2) this.slot2;
                Composer trailingIcon = (Composer) composer;
                int changedPair = (Integer) flags;
                return MobilePlayerPanelsKt.PanelToggleRow(this.enabled, checkboxColors, this.flag, interactionSource, checkboxColors2, this.modifier, leadingIcon, onToggle, this.changedFlags, this.defaultFlags, trailingIcon, changedPair);
            }
            case 2: {
                SliderState text = (SliderState) this.content;
                SliderColors modifier = (SliderColors) this.slot1;
                MutableInteractionSource checkboxColors = (MutableInteractionSource) this.slot2;
                Function3 interactionSource = (Function3) this.slot3;
                Function3 checkboxColors2 = (Function3) this.slot4;
                Composer leadingIcon = (Composer) composer;
                int onToggle = (Integer) flags;
                return SliderKt.a(text, this.modifier, this.enabled, this.flag, modifier, checkboxColors, interactionSource, checkboxColors2, this.changedFlags, this.defaultFlags, leadingIcon, onToggle);
            }
            // Reached only for kind 3, since no constructor sets any other value.
            default: {
                PopupPositionProvider text = (PopupPositionProvider) this.content;
                Function3 modifier = (Function3) this.slot1;
                TooltipState checkboxColors = (TooltipState) this.slot3;
                ZeroArgFunction interactionSource = (ZeroArgFunction) this.slot4;
                Function2 checkboxColors2 = (Function2) this.slot2;
                Composer leadingIcon = (Composer) composer;
                int onToggle = (Integer) flags;
                return TooltipKt.l(text, modifier, checkboxColors, this.modifier, interactionSource, this.enabled, this.flag, checkboxColors2, this.changedFlags, this.defaultFlags, leadingIcon, onToggle);
            }
        }
    }
}
