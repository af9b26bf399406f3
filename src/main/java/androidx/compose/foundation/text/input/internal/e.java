/*
 * Serves as two different zero-argument callbacks. invoke casts the two captured objects according
 * to the kind byte and forwards them to a static helper.
 */
package androidx.compose.foundation.text.input.internal;

import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState;

import unnamed.ZeroArgFunction;
import unnamed.k16;

public final class e implements ZeroArgFunction {
    // Selects which lambda body invoke runs.
    public final byte i;
    public final Object n;
    public final Object x;

    public e(Object state, Object node, byte kind) {
        this.i = kind;
        this.n = state;
        this.x = node;
    }

    @Override
    public final Object invoke() {
        byte kind = this.i;
        Object node = this.x;
        Object state = this.n;
        // Kind 0 reads state and node as a core modifier node and a k16. Any other kind reads them
        // as a selection state and a decorator node.
        switch (kind) {
            case 0:
                return TextFieldCoreModifierNode$startCursorJob$1.b((TextFieldCoreModifierNode) state, (k16) node);
            default:
                return TextFieldDecoratorModifierNode$pointerInputNode$1$1.b((TextFieldSelectionState) state,
                        (TextFieldDecoratorModifierNode) node);
        }
    }
}
