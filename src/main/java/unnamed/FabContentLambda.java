/*
 * Captures every argument of a floating action button call so Compose can call it again with a
 * Composer and a change mask; kind picks one of four FloatingActionButtonKt targets. Every branch
 * passes the same captured values in the same order and differs only in the target and in how
 * content is typed.
 */
package unnamed;

import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.material3.FloatingActionButtonElevation;
import androidx.compose.material3.FloatingActionButtonKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class FabContentLambda implements Function2 {
    /**
     * Values 0 to 2 select targets that take a two-argument content lambda; any other value goes
     * to the default branch, which treats content as a three-argument lambda.
     */
    public final byte kind;
    public final ContentSlot onClick;
    public final Modifier modifier;
    public final Shape shape;
    public final long containerColor;
    public final long contentColor;
    public final FloatingActionButtonElevation elevation;
    public final MutableInteractionSource interactionSource;
    public final ContentLambda content;
    /**
     * The changed and defaults masks are forwarded untouched to every target.
     */
    public final int changed;
    public final int defaults;

    public FabContentLambda(ContentSlot onClick, Modifier modifier, Shape shape, long containerColor,
            long contentColor, FloatingActionButtonElevation elevation, MutableInteractionSource interactionSource,
            ContentLambda content, int changed, int defaults, byte kind) {
        this.kind = kind;
        this.onClick = onClick;
        this.modifier = modifier;
        this.shape = shape;
        this.containerColor = containerColor;
        this.contentColor = contentColor;
        this.elevation = elevation;
        this.interactionSource = interactionSource;
        this.content = content;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * p1 must be the Composer and p2 a boxed Integer; a null p2 throws NullPointerException on
     * unboxing before the target runs.
     */
    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.kind) {
            case 0: {
                // content is declared as ContentLambda but is cast here to Function2, so it must
                // also implement that interface or the cast fails.
                final Function2 function = (Function2) this.content;
                Composer c = (Composer) p1;
                int n = (Integer) p2;
                return FloatingActionButtonKt.c(onClick, modifier, shape, containerColor, contentColor, elevation, interactionSource, function, changed, defaults, c, n);
            }
            case 1: {
                final Function2 function = (Function2) this.content;
                Composer c = (Composer) p1;
                int n = (Integer) p2;
                return FloatingActionButtonKt.h(onClick, modifier, shape, containerColor, contentColor, elevation, interactionSource, function, changed, defaults, c, n);
            }
            case 2: {
                final Function2 function = (Function2) this.content;
                Composer c = (Composer) p1;
                int n = (Integer) p2;
                return FloatingActionButtonKt.d(onClick, modifier, shape, containerColor, contentColor, elevation, interactionSource, function, changed, defaults, c, n);
            }
            default: {
                // For kinds outside 0 to 2, content must implement Function3 instead.
                final Function3 function3 = (Function3) this.content;
                Composer c = (Composer) p1;
                int n = (Integer) p2;
                return FloatingActionButtonKt.a(onClick, modifier, shape, containerColor, contentColor, elevation, interactionSource, function3, changed, defaults, c, n);
            }
        }
    }
}
