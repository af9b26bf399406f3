/*
 * Composable column content for the settings screen, called with a ColumnScope, a Composer and a
 * boxed int. It carries the settings UI state, the view model and one action. kind 0 draws the
 * section content and any other value draws the details content. Both branches unpack the three
 * arguments the same way and return the helper's result.
 */
package unnamed;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.runtime.Composer;

import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsUiState;
import com.zenvaria.tv.ui.screens.settings.SettingsViewModel;

import kotlin.jvm.functions.Function3;

public final class SettingsColumnContent implements Function3 {
    public final SettingsUiState uiState;
    public final SettingsViewModel viewModel;
    public final ZeroArgFunction action;
    public final byte kind;

    public SettingsColumnContent(SettingsUiState uiState, SettingsViewModel viewModel, ZeroArgFunction action, byte kind) {
        this.kind = kind;
        this.uiState = uiState;
        this.viewModel = viewModel;
        this.action = action;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0: {
                ColumnScope columnScope = (ColumnScope) obj;
                Composer composer = (Composer) obj2;
                // The third argument must be an Integer; it is unboxed before being forwarded, and
                // a wrong type throws ClassCastException.
                int intValue = ((Integer) obj3).intValue();
                return SettingsScreenKt.settingsSectionContent(uiState, viewModel, action, columnScope, composer, intValue);
            }
            default: {
                ColumnScope columnScope = (ColumnScope) obj;
                Composer composer = (Composer) obj2;
                int intValue = ((Integer) obj3).intValue();
                return SettingsScreenKt.settingsDetailsContent(uiState, viewModel, action, columnScope, composer, intValue);
            }
        }
    }
}
