/*
 * Wraps one of two zero-argument callbacks. invoke hands the captured receiver and argument to a
 * static method chosen by the kind byte, casting each to the type that method expects.
 */
package androidx.compose.foundation;

import androidx.compose.ui.graphics.drawscope.ContentDrawScope;

import unnamed.ZeroArgFunction;

public final class c implements ZeroArgFunction {
    // Selects which lambda body invoke runs.
    public final byte i;
    public final Object n;
    public final Object x;

    public c(Object receiver, Object argument, byte kind) {
        this.i = kind;
        this.n = receiver;
        this.x = argument;
    }

    @Override
    public final Object invoke() {
        byte kind = this.i;
        Object argument = this.x;
        Object receiver = this.n;
        switch (kind) {
            case 0:
                return BackgroundNode.a((BackgroundNode) receiver, (ContentDrawScope) argument);
            // Any kind other than 0 lands here.
            default:
                return MarqueeModifierNode.c((MarqueeSpacing) receiver, (MarqueeModifierNode) argument);
        }
    }
}
