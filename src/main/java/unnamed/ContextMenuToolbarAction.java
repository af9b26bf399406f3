/*
 * Zero-argument action that forwards to one of three static methods on
 * AndroidTextContextMenuToolbarProvider, always passing the captured provider and data provider
 * and returning that method's result; the kind byte picks the method.
 */
package unnamed;

import androidx.compose.foundation.text.contextmenu.internal.AndroidTextContextMenuToolbarProvider;
import androidx.compose.foundation.text.contextmenu.provider.TextContextMenuDataProvider;

public final class ContextMenuToolbarAction implements ZeroArgFunction {
    public final byte kind;
    public final AndroidTextContextMenuToolbarProvider provider;
    public final TextContextMenuDataProvider dataProvider;


    public ContextMenuToolbarAction(AndroidTextContextMenuToolbarProvider provider, TextContextMenuDataProvider dataProvider, byte kind) {
        this.kind = kind;
        this.provider = provider;
        this.dataProvider = dataProvider;
    }

    @Override
    public final Object invoke() {
        Object result;
        switch (this.kind) {
            case 0:
                result = AndroidTextContextMenuToolbarProvider.e(this.provider, this.dataProvider);
                break;
            case 1:
                result = AndroidTextContextMenuToolbarProvider.d(this.provider, this.dataProvider);
                break;
            // Any kind other than 0 or 1 lands here, so 2 and every other value call b.
            default:
                result = AndroidTextContextMenuToolbarProvider.b(this.provider, this.dataProvider);
                break;
        }

        return result;
    }
}
