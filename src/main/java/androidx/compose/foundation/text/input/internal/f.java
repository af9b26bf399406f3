/*
 * Holds one node and a kind byte. invoke casts the node to the class the chosen branch expects and
 * calls that branch's static helper, so three callbacks share one class.
 */
package androidx.compose.foundation.text.input.internal;

import unnamed.ZeroArgFunction;

public final class f implements ZeroArgFunction {
    // Selects which lambda body invoke runs.
    public final byte i;
    public final Object n;

    public f(byte kind, Object node) {
        this.i = kind;
        this.n = node;
    }

    @Override
    public final Object invoke() {
        byte kind = this.i;
        Object node = this.n;
        switch (kind) {
            case 0:
                return TextFieldDecoratorModifierNode$pointerInputNode$1$1$1$2.b((TextFieldDecoratorModifierNode) node);
            case 1:
                return TextFieldDecoratorModifierNode$startInputSession$1$1.h((TextFieldDecoratorModifierNode) node);
            // Unlike kinds 0 and 1, this branch expects a CursorAnchorInfoController.
            default:
                return CursorAnchorInfoController$startOrStopMonitoring$1.b((CursorAnchorInfoController) node);
        }
    }
}
