/*
 * Deferred settings action that, when invoked, passes the captured Function1 callback and Addon to
 * one SettingsScreenKt handler picked by kind: toggle, remove, open or move up for kinds 0 to 3.
 */
package unnamed;

import com.zenvaria.tv.data.model.Addon;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;

import kotlin.jvm.functions.Function1;

public final class SettingsActionThunk implements ZeroArgFunction {

    public final byte kind;

    // Captured closure fields.
    public final Function1 callback;
    public final Addon addon;

    public SettingsActionThunk(Function1 function1, Addon addon, byte kind) {
        this.kind = kind;
        this.callback = function1;
        this.addon = addon;
    }

    @Override
    public final Object invoke() {
        Addon addon = this.addon;
        Function1 function1 = this.callback;

        switch (this.kind) {
            case 0: return SettingsScreenKt.toggleAddonLambda(function1, addon);
            case 1: return SettingsScreenKt.removeAddonLambda(function1, addon);
            case 2: return SettingsScreenKt.openAddonLambda(function1, addon);
            case 3: return SettingsScreenKt.moveAddonUpLambda(function1, addon);
            // Any kind outside 0 to 3, negative bytes included, falls through to the move-down
            // handler.
            default: return SettingsScreenKt.moveAddonDownLambda(function1, addon);
        }
    }
}
