/*
 * Adapts a SettingsViewModel and a callback into a one-argument function on strings. Kind 0 passes
 * the text to SettingsScreenKt.onInputChanged and any other kind to onInputSubmitted, each time
 * with the view model and callback captured at construction.
 */
package unnamed;

import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsViewModel;

import kotlin.jvm.functions.Function1;

public final class SettingsCallback2 implements Function1 {
    public final byte kind;
    public final SettingsViewModel viewModel;
    public final Function1 callback;

    public SettingsCallback2(byte b, SettingsViewModel settingsViewModel, Function1 function1) {
        this.kind = b;
        this.viewModel = settingsViewModel;
        this.callback = function1;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return SettingsScreenKt.onInputChanged(this.viewModel, this.callback, (String) obj);
            default:
                return SettingsScreenKt.onInputSubmitted(this.viewModel, this.callback, (String) obj);
        }
    }
}
