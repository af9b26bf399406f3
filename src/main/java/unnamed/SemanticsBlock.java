/*
 * Semantics callback: given a SemanticsPropertyReceiver, it forwards its stored label and content
 * callback to a ModalBottomSheetKt helper when kind is 0 and to a NavigationDrawerKt helper
 * otherwise. It returns whatever that helper returns.
 */
package unnamed;

import androidx.compose.material3.ModalBottomSheetKt;
import androidx.compose.material3.NavigationDrawerKt;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;

import kotlin.jvm.functions.Function1;

public final class SemanticsBlock implements Function1 {
    public final byte kind;
    public final String label;
    public final ZeroArgFunction content;

    public SemanticsBlock(String label, ZeroArgFunction content, byte kind) {
        this.kind = kind;
        this.label = label;
        this.content = content;
    }

    @Override
    public final Object invoke(Object receiver) {
        // Every value other than 0 goes to the navigation drawer helper.
        switch (this.kind) {
            case 0:
                return ModalBottomSheetKt.m(this.label, this.content, (SemanticsPropertyReceiver) receiver);
            default:
                return NavigationDrawerKt.m(this.label, this.content, (SemanticsPropertyReceiver) receiver);
        }
    }
}
