/*
 * Composable content callback that renders a context-menu area for a text selection manager when
 * called with a Composer and a boxed int. kind picks the implementation: 0 calls the common
 * context-menu area helper and any other value the Android one. The captured manager, content and
 * changedFlags are passed on unchanged, and the helper's result is returned.
 */
package unnamed;

import androidx.compose.foundation.text.CommonContextMenuAreaKt;
import androidx.compose.foundation.text.ContextMenu_androidKt;
import androidx.compose.foundation.text.selection.SelectionManager;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class ContextMenuAction implements Function2 {
    public final SelectionManager manager;
    public final Function2 content;
    public final int changedFlags;
    public final byte kind;

    public ContextMenuAction(SelectionManager manager, Function2 content, int changedFlags, byte kind) {
        this.kind = kind;
        this.manager = manager;
        this.content = content;
        this.changedFlags = changedFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        // The second argument must be an Integer; anything else throws ClassCastException here,
        // before either helper runs.
        int intValue = ((Integer) obj2).intValue();
        switch (this.kind) {
            case 0:
                return CommonContextMenuAreaKt.g(manager, content, changedFlags, composer, intValue);
            default:
                return ContextMenu_androidKt.b(manager, content, changedFlags, composer, intValue);
        }
    }
}
