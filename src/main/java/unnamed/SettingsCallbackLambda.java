/*
 * Routes one incoming value to a settings-screen handler together with the captured catalog kind,
 * view model and state; caseIndex picks the handler.
 */
package unnamed;

import androidx.compose.runtime.State;

import com.zenvaria.tv.data.model.StalkerCatalogKind;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsViewModel;

import kotlin.jvm.functions.Function1;

public final class SettingsCallbackLambda implements Function1 {
    public final byte caseIndex;

    public final StalkerCatalogKind catalogKind;
    public final SettingsViewModel viewModel;
    public final State state;

    @Override
    public final Object invoke(Object value) {
        switch (this.caseIndex) {
            case 0: {
                // Case 0 expects a String; a value of any other type fails the cast.
                return SettingsScreenKt.onCatalogTextChange(this.catalogKind, this.viewModel, this.state, (String)value);
            }
            default: {
                // Every nonzero caseIndex lands here and expects a Boolean.
                return SettingsScreenKt.onCatalogToggle(this.catalogKind, this.viewModel, this.state, (Boolean)value);
            }
        }
    }

    /**
     * The caller supplies caseIndex directly instead of it being implied by the constructor's
     * signature.
     */
    public SettingsCallbackLambda(StalkerCatalogKind catalogKind, SettingsViewModel viewModel, State state, byte caseIndex) {
        super();
        this.caseIndex = caseIndex;
        this.catalogKind = catalogKind;
        this.viewModel = viewModel;
        this.state = state;
    }
}
