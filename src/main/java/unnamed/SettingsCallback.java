/*
 * One-argument settings handler bound to a settings view model. The opcode picks which of thirty
 * SettingsScreenKt functions receives the model and the argument, and how the argument is cast.
 * Text handlers take a String, catalog handlers a CatalogConfig and toggle handlers a boolean.
 */
package unnamed;

import com.zenvaria.tv.data.model.CatalogConfig;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsViewModel;

import kotlin.jvm.functions.Function1;

/**
 * Settings screen callback; the opcode selects which handler receives the argument.
 */
public final class SettingsCallback implements Function1 {
    /**
     * 0 to 28 select a case; 29 and any other byte value reach the default compact-layout handler.
     */
    public final byte opcode;
    public final SettingsViewModel model;

    public SettingsCallback(SettingsViewModel model, byte opcode) {
        this.opcode = opcode;
        this.model = model;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (opcode) {
            // Opcodes 0 to 3, 9 and 10 cast p1 to String, and a null passes through as null.
            case 0:
                return SettingsScreenKt.submitTextSetting(model, (String) p1);
            case 1:
                return SettingsScreenKt.updateTextSetting(model, (String) p1);
            case 2:
                return SettingsScreenKt.saveTextSetting(model, (String) p1);
            case 3:
                return SettingsScreenKt.applyTextSetting(model, (String) p1);
            case 4:
                // The boolean cast unboxes a Boolean: null throws NullPointerException and any
                // other type throws ClassCastException. Opcodes 4, 7, 11 to 28 and the default
                // take this path.
                return SettingsScreenKt.onAutoPlayNextChanged(model, (boolean) p1);
            case 5:
                // Opcodes 5, 6 and 8 take a CatalogConfig and toggle, remove or move that catalog.
                return SettingsScreenKt.toggleCatalog(model, (CatalogConfig) p1);
            case 6:
                return SettingsScreenKt.removeCatalog(model, (CatalogConfig) p1);
            case 7:
                return SettingsScreenKt.onShowTrailersChanged(model, (boolean) p1);
            case 8:
                return SettingsScreenKt.moveCatalog(model, (CatalogConfig) p1);
            case 9:
                return SettingsScreenKt.chooseTextOption(model, (String) p1);
            case 10:
                return SettingsScreenKt.setTextOption(model, (String) p1);
            case 11:
                return SettingsScreenKt.onSkipIntroChanged(model, (boolean) p1);
            case 12:
                return SettingsScreenKt.onSkipCreditsChanged(model, (boolean) p1);
            case 13:
                return SettingsScreenKt.onSubtitlesEnabledChanged(model, (boolean) p1);
            case 14:
                return SettingsScreenKt.onFrameRateMatchingChanged(model, (boolean) p1);
            case 15:
                return SettingsScreenKt.onTunnelingChanged(model, (boolean) p1);
            case 16:
                return SettingsScreenKt.onAudioPassthroughChanged(model, (boolean) p1);
            case 17:
                return SettingsScreenKt.onHardwareDecodingChanged(model, (boolean) p1);
            case 18:
                return SettingsScreenKt.onShowRatingsChanged(model, (boolean) p1);
            case 19:
                return SettingsScreenKt.onHideSpoilersChanged(model, (boolean) p1);
            case 20:
                return SettingsScreenKt.onShowClockChanged(model, (boolean) p1);
            case 21:
                return SettingsScreenKt.onContinueWatchingChanged(model, (boolean) p1);
            case 22:
                return SettingsScreenKt.onBackgroundPlaybackChanged(model, (boolean) p1);
            case 23:
                return SettingsScreenKt.onNotificationsChanged(model, (boolean) p1);
            case 24:
                return SettingsScreenKt.onDebugLoggingChanged(model, (boolean) p1);
            case 25:
                return SettingsScreenKt.onAdultContentChanged(model, (boolean) p1);
            case 26:
                return SettingsScreenKt.onAutoUpdateChanged(model, (boolean) p1);
            case 27:
                return SettingsScreenKt.onWatchSyncChanged(model, (boolean) p1);
            case 28:
                return SettingsScreenKt.onAnimationsChanged(model, (boolean) p1);
            default:
                return SettingsScreenKt.onCompactLayoutChanged(model, (boolean) p1);
        }
    }
}
