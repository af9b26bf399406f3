/*
 * Captures six generic slots, a Modifier, a boolean and two flag words, and when invoked with a
 * Composer and an Integer forwards them to one of eight target functions chosen by kind. Each
 * branch casts primary, secondary, tertiary, quaternary, source and extra to its own types, then
 * reorders them with modifier and enabled to fit its target's parameter list. Kinds 0 to 6 have
 * dedicated cases, and every other value, including the 7 set by the score-card constructor,
 * reaches SportsHubKt.recomposeScoreCard. The constructors only fill fields and never call a
 * target, so whether a combination works is decided by the casts in invoke.
 */
package unnamed;

import androidx.compose.foundation.BorderStroke;
import androidx.compose.foundation.gestures.FlingBehavior;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.lazy.LazyDslKt;
import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.material3.CardColors;
import androidx.compose.material3.CardElevation;
import androidx.compose.material3.CardKt;
import androidx.compose.material3.CheckboxColors;
import androidx.compose.material3.CheckboxKt;
import androidx.compose.material3.DatePickerColors;
import androidx.compose.material3.DatePickerFormatter;
import androidx.compose.material3.DatePickerKt;
import androidx.compose.material3.DatePickerState;
import androidx.compose.material3.DateRangePickerKt;
import androidx.compose.material3.DateRangePickerState;
import androidx.compose.material3.IconButtonColors;
import androidx.compose.material3.IconButtonKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.graphics.drawscope.Stroke;
import androidx.compose.ui.state.ToggleableState;

import com.zenvaria.tv.ui.screens.tv.live.GuideSport;
import com.zenvaria.tv.ui.screens.tv.live.SportsHubKt;
import com.zenvaria.tv.ui.screens.tv.live.SportsScoreLine;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/*
 * Recomposition callback; kind selects which composable is restarted with the captured arguments.
 */
public final class ComposeSlotLambda2 implements Function2 {

    /**
     * Branch selector. Values 0 to 6 have dedicated cases, and all others use the default branch.
     */
    public final byte kind;

    /**
     * Holds a ZeroArgFunction for kinds 0, 1 and 4, a picker state for 2 and 3, a LazyListState
     * for 5 and 6, and a String for the default branch.
     */
    public final Object primary;

    /**
     * Holds a Shape for kinds 0 and 4, a ToggleableState for 1, a DatePickerFormatter for 2 and 3,
     * PaddingValues for 5 and 6, and a String otherwise.
     */
    public final Object secondary;

    /**
     * Holds CardColors for kind 0, the first Stroke for 1, DatePickerColors for 2 and 3,
     * IconButtonColors for 4, an Arrangement for 5 and 6, and a String otherwise.
     */
    public final Object tertiary;

    /**
     * Holds CardElevation for kind 0, the second Stroke for 1, a Function2 for 2 and 3, a
     * BorderStroke for 4, an Alignment for 5 and 6, and a String otherwise.
     */
    public final Object quaternary;

    /**
     * Every target receives the modifier, at varying positions: first for kinds 5 and 6, second
     * for 0, 2, 3 and 4, and fifth for kind 1 and the default branch.
     */
    public final Modifier modifier;

    public final boolean enabled;

    /**
     * Holds a Function3 for kind 0, CheckboxColors for 1, a FocusRequester for 2 and 3, a
     * Function2 for 4, a Function1 for 5 and 6, and a GuideSport otherwise.
     */
    public final Object extra;

    /**
     * Holds a MutableInteractionSource for kinds 0, 1 and 4, a Function2 for 2 and 3, a
     * FlingBehavior for 5 and 6, and a SportsScoreLine otherwise.
     */
    public final Object source;

    /**
     * Both flag words go unchanged to every target, placed just before the composer and the
     * unboxed p1.
     */
    public final int changedFlags;

    public final int defaultFlags;

    @Override
    public final Object invoke(Object p0, Object p1) {
        // Every branch casts p0 to Composer and unboxes p1, so a null p1 throws
        // NullPointerException before any target runs.
        switch (this.kind) {
            case 0: {
                ZeroArgFunction callback = (ZeroArgFunction) this.primary;
                Shape shape = (Shape) this.secondary;
                CardColors colors = (CardColors) this.tertiary;
                CardElevation elevation = (CardElevation) this.quaternary;
                MutableInteractionSource interactionSource = (MutableInteractionSource) this.source;
                Function3 function = (Function3) this.extra;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                return CardKt.f(callback, this.modifier, this.enabled, shape, colors, elevation, interactionSource, function, this.changedFlags, this.defaultFlags, composer, intValue);
            }
            case 1: {
                // The state is read from secondary and the callback from primary, yet the target
                // takes the state first. The kind-1 constructor stores them to match this
                // arrangement.
                ToggleableState state = (ToggleableState) this.secondary;
                ZeroArgFunction callback = (ZeroArgFunction) this.primary;
                Stroke stroke = (Stroke) this.tertiary;
                Stroke stroke2 = (Stroke) this.quaternary;
                CheckboxColors colors = (CheckboxColors) this.extra;
                MutableInteractionSource interactionSource = (MutableInteractionSource) this.source;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                return CheckboxKt.c(state, callback, stroke, stroke2, this.modifier, this.enabled, colors, interactionSource, this.changedFlags, this.defaultFlags, composer, intValue);
            }
            case 2: {
                DatePickerState state = (DatePickerState) this.primary;
                DatePickerFormatter formatter = (DatePickerFormatter) this.secondary;
                DatePickerColors colors = (DatePickerColors) this.tertiary;
                Function2 function = (Function2) this.quaternary;
                Function2 function2 = (Function2) this.source;
                FocusRequester requester = (FocusRequester) this.extra;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                // Kinds 2 and 3 share one slot layout and differ only in the state type and the
                // target called, so one constructor serves both.
                return DatePickerKt.D(state, this.modifier, formatter, colors, function, function2, this.enabled, requester, this.changedFlags, this.defaultFlags, composer, intValue);
            }
            case 3: {
                DateRangePickerState state = (DateRangePickerState) this.primary;
                DatePickerFormatter formatter = (DatePickerFormatter) this.secondary;
                DatePickerColors colors = (DatePickerColors) this.tertiary;
                Function2 function = (Function2) this.quaternary;
                Function2 function2 = (Function2) this.source;
                FocusRequester requester = (FocusRequester) this.extra;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                return DateRangePickerKt.e(state, this.modifier, formatter, colors, function, function2, this.enabled, requester, this.changedFlags, this.defaultFlags, composer, intValue);
            }
            case 4: {
                ZeroArgFunction callback = (ZeroArgFunction) this.primary;
                Shape shape = (Shape) this.secondary;
                IconButtonColors colors = (IconButtonColors) this.tertiary;
                BorderStroke stroke = (BorderStroke) this.quaternary;
                MutableInteractionSource interactionSource = (MutableInteractionSource) this.source;
                Function2 function = (Function2) this.extra;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                return IconButtonKt.s(callback, this.modifier, this.enabled, shape, colors, stroke, interactionSource, function, this.changedFlags, this.defaultFlags, composer, intValue);
            }
            case 5: {
                LazyListState state = (LazyListState) this.primary;
                PaddingValues values = (PaddingValues) this.secondary;
                Arrangement.Vertical vertical = (Arrangement.Vertical) this.tertiary;
                Alignment.Horizontal horizontal = (Alignment.Horizontal) this.quaternary;
                FlingBehavior behavior = (FlingBehavior) this.source;
                Function1 function = (Function1) this.extra;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                // Kinds 5 and 6 share a layout, but the orientation of tertiary and quaternary
                // swaps. Kind 5 expects Arrangement.Vertical with Alignment.Horizontal, and kind 6
                // expects the reverse.
                return LazyDslKt.d(this.modifier, state, values, this.enabled, vertical, horizontal, behavior, function, this.changedFlags, this.defaultFlags, composer, intValue);
            }
            case 6: {
                LazyListState state = (LazyListState) this.primary;
                PaddingValues values = (PaddingValues) this.secondary;
                Arrangement.Horizontal horizontal = (Arrangement.Horizontal) this.tertiary;
                Alignment.Vertical vertical = (Alignment.Vertical) this.quaternary;
                FlingBehavior behavior = (FlingBehavior) this.source;
                Function1 function = (Function1) this.extra;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                return LazyDslKt.a(this.modifier, state, values, this.enabled, horizontal, vertical, behavior, function, this.changedFlags, this.defaultFlags, composer, intValue);
            }
            default: {
                // Any kind other than 0 to 6 lands here, so every slot must hold the types cast
                // below. The constructor that fixes kind 7 stores exactly these types.
                String text = (String) this.primary;
                String text2 = (String) this.secondary;
                String text3 = (String) this.tertiary;
                String text4 = (String) this.quaternary;
                SportsScoreLine line = (SportsScoreLine) this.source;
                GuideSport sport = (GuideSport) this.extra;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                return SportsHubKt.recomposeScoreCard(text, text2, text3, text4, this.modifier, this.enabled, line, sport, this.changedFlags, this.defaultFlags, composer, intValue);
            }
        }
    }

    /**
     * Serves kinds 0 and 4: shape goes to secondary, obj to tertiary and obj2 to quaternary. The
     * ClickAction2 stored in extra is cast to Function3 for kind 0 and to Function2 for kind 4, so
     * it must implement whichever interface its kind needs, or invoke throws ClassCastException.
     */
    public ComposeSlotLambda2(ZeroArgFunction zeroArgFunction, Modifier modifier, boolean z, Shape shape, Object obj, Object obj2, MutableInteractionSource mutableInteractionSource, ClickAction2 ol, int i, int i2, byte b) {
        this.kind = b;
        this.primary = zeroArgFunction;
        this.modifier = modifier;
        this.enabled = z;
        this.secondary = shape;
        this.tertiary = obj;
        this.quaternary = obj2;
        this.source = mutableInteractionSource;
        this.extra = ol;
        this.changedFlags = i;
        this.defaultFlags = i2;
    }

    /**
     * Serves kinds 2 and 3. obj must be a DatePickerState for kind 2 or a DateRangePickerState for
     * kind 3, because invoke casts primary to that type.
     */
    public ComposeSlotLambda2(Object obj, Modifier modifier, DatePickerFormatter datePickerFormatter, DatePickerColors datePickerColors, Function2 function2, Function2 function22, boolean z, FocusRequester focusRequester, int i, int i2, byte b) {
        this.kind = b;
        this.primary = obj;
        this.modifier = modifier;
        this.secondary = datePickerFormatter;
        this.tertiary = datePickerColors;
        this.quaternary = function2;
        this.source = function22;
        this.enabled = z;
        this.extra = focusRequester;
        this.changedFlags = i;
        this.defaultFlags = i2;
    }

    /**
     * Serves kinds 5 and 6. obj and obj2 must be the arrangement and alignment pair whose
     * orientation matches the kind, as described at the quaternary field.
     */
    public ComposeSlotLambda2(Modifier modifier, LazyListState lazyListState, PaddingValues paddingValues, boolean z, Object obj, Object obj2, FlingBehavior flingBehavior, Function1 function1, int i, int i2, byte b) {
        this.kind = b;
        this.modifier = modifier;
        this.primary = lazyListState;
        this.secondary = paddingValues;
        this.enabled = z;
        this.tertiary = obj;
        this.quaternary = obj2;
        this.source = flingBehavior;
        this.extra = function1;
        this.changedFlags = i;
        this.defaultFlags = i2;
    }

    /**
     * Fixes kind at 1 and stores the ToggleableState in secondary and the callback in primary, the
     * swap that case 1 undoes when reading them.
     */
    public ComposeSlotLambda2(ToggleableState toggleableState, ZeroArgFunction zeroArgFunction, Stroke stroke, Stroke stroke2, Modifier modifier, boolean z, CheckboxColors checkboxColors, MutableInteractionSource mutableInteractionSource, int i, int i2) {
        this.kind = 1;
        this.secondary = toggleableState;
        this.primary = zeroArgFunction;
        this.tertiary = stroke;
        this.quaternary = stroke2;
        this.modifier = modifier;
        this.enabled = z;
        this.extra = checkboxColors;
        this.source = mutableInteractionSource;
        this.changedFlags = i;
        this.defaultFlags = i2;
    }

    /**
     * Fixes kind at 7, which has no case of its own and so reaches the default branch. The four
     * strings fill the four generic slots in order.
     */
    public ComposeSlotLambda2(String str, String str2, String str3, String str4, Modifier modifier, boolean z, SportsScoreLine sportsScoreLine, GuideSport guideSport, int i, int i2) {
        this.kind = (byte) 7;
        this.primary = str;
        this.secondary = str2;
        this.tertiary = str3;
        this.quaternary = str4;
        this.modifier = modifier;
        this.enabled = z;
        this.source = sportsScoreLine;
        this.extra = guideSport;
        this.changedFlags = i;
        this.defaultFlags = i2;
    }
}
