/*
 * Sends one captured target and the invoke argument to a static helper chosen by the kind byte.
 */
package androidx.compose.foundation;

import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.layout.Placeable;

import kotlin.jvm.functions.Function1;

public final class h implements Function1 {
    // Selects which lambda body invoke runs.
    public final byte i;
    public final Object n;

    public h(byte kind, Object target) {
        this.i = kind;
        this.n = target;
    }

    @Override
    public final Object invoke(Object value) {
        byte kind = this.i;
        Object target = this.n;
        switch (kind) {
            // Kind 0 treats the target as a content draw scope and the argument as a draw scope.
            // Every other kind treats them as a placeable and a placement scope.
            case 0:
                return MarqueeModifierNode.b((ContentDrawScope) target, (DrawScope) value);
            default:
                return MarqueeModifierNode.a((Placeable) target, (Placeable.PlacementScope) value);
        }
    }
}
