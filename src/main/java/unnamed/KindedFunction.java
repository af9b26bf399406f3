/*
 * Binds a captured reference to a one-argument function that forwards to one of two Compose
 * library calls. Kind 0 casts the argument to TraversableNode for ClickableKt.b, and any other
 * kind casts it to SelectableInfo for SelectionLayoutKt.a.
 */
package unnamed;

import androidx.compose.foundation.ClickableKt;
import androidx.compose.foundation.text.selection.SelectableInfo;
import androidx.compose.foundation.text.selection.SelectionLayoutKt;
import androidx.compose.ui.node.TraversableNode;

import kotlin.jvm.functions.Function1;

public final class KindedFunction implements Function1 {
    public final byte kind;
    public final CapturedRef target;

    public KindedFunction(CapturedRef capturedRef, byte b) {
        this.kind = b;
        this.target = capturedRef;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.kind) {
            case 0:
                return ClickableKt.b(this.target, (TraversableNode) p0);
            default:
                return SelectionLayoutKt.a(this.target, (SelectableInfo) p0);
        }
    }
}
