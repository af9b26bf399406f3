/*
 * Zero-argument ContentSlot that calls one of two BasicTextKt functions with the captured
 * SelectionRegistrar: kind 0 picks f, and any other kind picks r.
 */
package unnamed;

import androidx.compose.foundation.text.BasicTextKt;
import androidx.compose.foundation.text.selection.SelectionRegistrar;

public final class SelectionOffsetSupplier implements ContentSlot {
    public final byte kind;
    public final SelectionRegistrar registrar;

    public SelectionOffsetSupplier(SelectionRegistrar selectionRegistrar, byte b) {
        this.kind = b;
        this.registrar = selectionRegistrar;
    }

    @Override
    public final Object invoke() {
        byte b = this.kind;
        SelectionRegistrar selectionRegistrar = this.registrar;
        // The registrar is the only argument, and each branch returns the callee's result
        // unchanged.
        switch (b) {
            case 0:
                return BasicTextKt.f(selectionRegistrar);
            default:
                return BasicTextKt.r(selectionRegistrar);
        }
    }
}
