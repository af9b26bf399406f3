/*
 * Captures nothing but a kind byte, so invoke routes the argument alone to one of two static
 * helpers.
 */
package androidx.compose.foundation;

import androidx.compose.ui.layout.Placeable;

import kotlin.jvm.functions.Function1;

public final class f implements Function1 {
    // Selects which lambda body invoke runs.
    public final byte i;

    public f(byte kind) {
        this.i = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (i) {
            case 0:
                return ImageKt$Image$1$1.a((Placeable.PlacementScope) value);
            // Every nonzero kind casts the argument to Long, which passes null through unchanged.
            default:
                return MagnifierNode$onAttach$1.b((Long) value);
        }
    }
}
