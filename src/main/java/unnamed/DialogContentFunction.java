/*
 * A three-argument function that renders one of two composable contents from two stored strings,
 * chosen by a kind byte. Kind 0 renders the add-on setup dialog content inside a column scope. Any
 * other kind renders the login screen content, which takes a two-argument function as its first
 * argument.
 */
package unnamed;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.runtime.Composer;

import com.zenvaria.tv.ui.screens.login.LoginScreenKt;
import com.zenvaria.tv.ui.screens.settings.AddonSetupDialogsKt;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class DialogContentFunction implements Function3 {
    /**
     * Only 0 has its own case; every other value selects the login screen content.
     */
    public final byte kind;
    public final String first;
    public final String second;

    public DialogContentFunction(String str, String str2, byte b) {
        this.kind = b;
        this.first = str;
        this.second = str2;
    }

    @Override
    public final Object invoke(Object p0, Object p1, Object p2) {
        switch (this.kind) {
            case 0:
                return AddonSetupDialogsKt.addonSetupDialogContent(this.first, this.second, (ColumnScope) p0, (Composer) p1, (Integer) p2);
            default:
                return LoginScreenKt.loginScreenContent(this.first, this.second, (Function2) p0, (Composer) p1, (Integer) p2);
        }
    }
}
