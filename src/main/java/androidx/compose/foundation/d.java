/*
 * Holds one modifier node and a kind byte. invoke casts the node to the concrete node class of the
 * chosen branch, calls that class's static helper and returns its result.
 */
package androidx.compose.foundation;

import androidx.compose.ui.Modifier;

import unnamed.ZeroArgFunction;

public final class d implements ZeroArgFunction {
    // Selects which lambda body invoke runs.
    public final byte i;
    public final Modifier.Node n;

    public d(Modifier.Node node, byte kind) {
        this.i = kind;
        this.n = node;
    }

    @Override
    public final Object invoke() {
        byte kind = this.i;
        Modifier.Node node = this.n;
        switch (kind) {
            case 0:
                return CombinedClickableNode.d((CombinedClickableNode) node);
            case 1:
                return MarqueeModifierNode$runAnimation$2.b((MarqueeModifierNode) node);
            // Every kind except 0 and 1 reaches this branch.
            default:
                return ScrollableAreaNode.a((ScrollableAreaNode) node);
        }
    }
}
