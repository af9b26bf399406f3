/*
 * Compose function holding a label, a zero-argument content callback and an int of flags. invoke
 * casts its arguments to Composer and Integer. Kind 0 then calls
 * TelegramSettingsScreenKt.settingsRowContent and any other kind calls settingsValueContent, both
 * given the label, content, flags, composer and changed int.
 */
package unnamed;

import androidx.compose.runtime.Composer;

import com.zenvaria.tv.ui.screens.settings.telegram.TelegramSettingsScreenKt;

import kotlin.jvm.functions.Function2;

public final class TelegramSettingsLambda implements Function2 {
    public final byte kind;
    public final String label;
    public final ZeroArgFunction content;
    public final int flags;

    public TelegramSettingsLambda(String label, ZeroArgFunction content, int flags, byte b) {
        this.kind = b;
        this.label = label;
        this.content = content;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int changed = (Integer) obj2;
        switch (this.kind) {
            case 0:
                return TelegramSettingsScreenKt.settingsRowContent(this.label, this.content, this.flags, composer, changed);
            default:
                return TelegramSettingsScreenKt.settingsValueContent(this.label, this.content, this.flags, composer, changed);
        }
    }
}
