/*
 * Captures every argument of a Material 3 card call so that it can be run later as a two-argument
 * function. invoke takes a Composer and an Integer. It forwards the stored fields plus those two
 * values to one of two card functions, chosen by the kind byte.
 */
package unnamed;

import androidx.compose.foundation.BorderStroke;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.material3.CardColors;
import androidx.compose.material3.CardElevation;
import androidx.compose.material3.CardKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class CardLambda implements Function2 {
    /**
     * Selects the target in invoke: 0 calls CardKt.b, and any other value calls CardKt.d.
     */
    public final byte kind;
    public final Shape shape;
    public final MutableInteractionSource interactionSource;
    public final Modifier modifier;
    public final boolean enabled;
    public final CardColors colors;
    public final Function3 content;
    public final CardElevation elevation;
    public final BorderStroke border;
    public final ClickAction onClick;
    /**
     * changed and changed1 are passed through unmodified as the two int arguments that come before
     * the Composer.
     */
    public final int changed;
    public final int changed1;

    public CardLambda(ClickAction onClick, Modifier modifier, boolean enabled, Shape shape, CardColors cardColors, CardElevation elevation, BorderStroke border, MutableInteractionSource interactionSource, Function3 function3, int changed, int changed1, byte kind) {
        this.kind = kind;
        this.onClick = onClick;
        this.modifier = modifier;
        this.enabled = enabled;
        this.shape = shape;
        this.colors = cardColors;
        this.elevation = elevation;
        this.border = border;
        this.interactionSource = interactionSource;
        this.content = function3;
        this.changed = changed;
        this.changed1 = changed1;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // The first argument is cast to Composer and the second is unboxed from Integer,
                // so an argument of another type throws ClassCastException.
                return CardKt.b(this.onClick, this.modifier, this.enabled, this.shape, this.colors, this.elevation, this.border, this.interactionSource, this.content, this.changed, this.changed1, (Composer) obj, ((Integer) obj2).intValue());
            default:
                return CardKt.d(this.onClick, this.modifier, this.enabled, this.shape, this.colors, this.elevation, this.border, this.interactionSource, this.content, this.changed, this.changed1, (Composer) obj, ((Integer) obj2).intValue());
        }
    }
}
