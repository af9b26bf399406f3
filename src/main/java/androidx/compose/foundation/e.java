/*
 * Turns a pointer offset into a call on one of three static helpers, each of which receives the
 * same captured node. The kind byte picks the helper, so one class stands in for three separate
 * callbacks.
 */
package androidx.compose.foundation;

import androidx.compose.ui.geometry.Offset;

import kotlin.jvm.functions.Function1;

public final class e implements Function1 {
    // Selects which lambda body invoke runs.
    public final byte i;
    public final CombinedClickableNode n;

    public e(CombinedClickableNode node, byte kind) {
        this.i = kind;
        this.n = node;
    }

    @Override
    public final Object invoke(Object value) {
        byte kind = this.i;
        CombinedClickableNode node = this.n;
        // The cast runs before the switch, so a non-Offset argument fails whatever the kind.
        Offset offset = (Offset) value;
        switch (kind) {
            case 0:
                return CombinedClickableNode$createPointerInputNodeIfNeeded$1.b(node, offset);
            case 1:
                return CombinedClickableNode$createPointerInputNodeIfNeeded$1.c(node, offset);
            default:
                return CombinedClickableNode$createPointerInputNodeIfNeeded$1.a(node, offset);
        }
    }
}
