/*
 * Zero-argument action that applies a boolean to the settings view model through one of two
 * handlers. The constructor's parameter order decides which handler runs.
 */
package unnamed;

import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsViewModel;

public final class SettingsScreenAction implements ZeroArgFunction {
    public final byte kind;
    public final boolean flag;
    public final SettingsViewModel viewModel;

    /**
     * Flag first selects kind 0, which calls applyToggle.
     */
    public SettingsScreenAction(boolean z, SettingsViewModel settingsViewModel) {
        this.kind = (byte) 0;
        this.flag = z;
        this.viewModel = settingsViewModel;
    }

    /**
     * View model first selects kind 1, which the default branch sends to applySetting.
     */
    public SettingsScreenAction(SettingsViewModel settingsViewModel, boolean z) {
        this.kind = (byte) 1;
        this.viewModel = settingsViewModel;
        this.flag = z;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return SettingsScreenKt.applyToggle(this.viewModel, this.flag);
            default:
                return SettingsScreenKt.applySetting(this.viewModel, this.flag);
        }
    }
}
