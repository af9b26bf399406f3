/*
 * Zero-argument function that stands in for nine settings-screen actions. The kind byte picks
 * which SettingsScreenKt helper runs, and every helper receives the same stored function and UI
 * state. Kinds 0 to 7 each map to one helper, and any other value, including 8 and negative bytes,
 * falls through to updateStateAction.
 */
package unnamed;

import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsUiState;

import kotlin.jvm.functions.Function2;

public final class SettingsActionSupplier implements ZeroArgFunction {
    public final byte kind;
    public final Function2 function;
    public final SettingsUiState state;

    /**
     * kind is not checked here; an unlisted value selects the default branch instead of failing.
     */
    public SettingsActionSupplier(Function2 function, SettingsUiState state, byte kind) {
        this.kind = kind;
        this.function = function;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        byte kind = this.kind;
        SettingsUiState state = this.state;
        Function2 function = this.function;
        switch (kind) {
            case 0:
                return SettingsScreenKt.applyStateAction(function, state);
            case 1:
                return SettingsScreenKt.submitStateAction(function, state);
            case 2:
                return SettingsScreenKt.confirmStateAction(function, state);
            case 3:
                return SettingsScreenKt.toggleStateAction(function, state);
            case 4:
                return SettingsScreenKt.resetStateAction(function, state);
            case 5:
                return SettingsScreenKt.saveStateAction(function, state);
            case 6:
                return SettingsScreenKt.openStateAction(function, state);
            case 7:
                return SettingsScreenKt.selectStateAction(function, state);
            default:
                return SettingsScreenKt.updateStateAction(function, state);
        }
    }
}
