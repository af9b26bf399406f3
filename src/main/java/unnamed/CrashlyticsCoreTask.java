/*
 * A Runnable that carries a CrashlyticsCore and a SettingsProvider and forwards both to one of two
 * static CrashlyticsCore methods, chosen by the kind byte given at construction.
 */
package unnamed;

import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;
import com.google.firebase.crashlytics.internal.settings.SettingsProvider;

public final class CrashlyticsCoreTask implements Runnable {
    public final byte kind;
    public final CrashlyticsCore core;
    public final SettingsProvider settingsProvider;

    public CrashlyticsCoreTask(CrashlyticsCore core, SettingsProvider settingsProvider, byte kind) {
        this.kind = kind;
        this.core = core;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        SettingsProvider settingsProvider = this.settingsProvider;
        CrashlyticsCore core = this.core;
        // Only kind 0 goes to j; every other value, including negative ones, goes to f.
        switch (kind) {
            case 0:
                CrashlyticsCore.j(core, settingsProvider);
                return;
            default:
                CrashlyticsCore.f(core, settingsProvider);
                return;
        }
    }
}
