/*
 * Bridges a Compose two-argument callback to one of two static functions: kind 0 goes to
 * CommonContextMenuAreaKt, any other kind to ContextMenu_androidKt, each receiving the captured
 * manager, function and flags plus the Composer and Integer given at call time.
 */
package unnamed;

import androidx.compose.foundation.text.CommonContextMenuAreaKt;
import androidx.compose.foundation.text.ContextMenu_androidKt;
import androidx.compose.foundation.text.selection.TextFieldSelectionManager;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class ContextMenuComposable implements Function2 {

    public final byte kind;

    // Captured closure fields.
    public final TextFieldSelectionManager manager;
    public final Function2 changed;
    public final int flags;

    public ContextMenuComposable(TextFieldSelectionManager manager, Function2 function2, int flags, byte kind) {
        this.kind = kind;
        this.manager = manager;
        this.changed = function2;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        Composer composer = (Composer) o;
        // The second argument must be a non-null Integer, because unboxing null throws
        // NullPointerException.
        int value = (Integer) o2;

        switch (this.kind) {
            case 0: return CommonContextMenuAreaKt.e(this.manager, this.changed, this.flags, composer, value);
            default: return ContextMenu_androidKt.c(this.manager, this.changed, this.flags, composer, value);
        }
    }
}
