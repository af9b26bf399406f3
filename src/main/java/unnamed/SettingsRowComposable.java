/*
 * Three-argument composable lambda that forwards three content slots and a flag, plus the
 * ColumnScope, Composer and changed int it receives, to one of two settings column functions. The
 * overload used fixes the type: slot-first sets 0 and boolean-first sets 1.
 */
package unnamed;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.runtime.Composer;

import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;

import kotlin.jvm.functions.Function3;

public final class SettingsRowComposable implements Function3 {
    public final byte type;
    public final boolean enabled;
    public final ContentSlot primary;
    public final ContentSlot secondary;
    public final ContentSlot tertiary;

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        byte b = this.type;
        boolean z = this.enabled;
        ContentSlot contentSlot = this.secondary;
        // Both branches pass the arguments in the same order; type 0 draws the panel column and
        // any other value draws the section column.
        switch (b) {
            case 0:
                return SettingsScreenKt.settingsPanelColumn(this.primary, contentSlot, z, this.tertiary, (ColumnScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            default:
                return SettingsScreenKt.settingsSectionColumn(this.primary, contentSlot, z, this.tertiary, (ColumnScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
        }
    }

    public SettingsRowComposable(ContentSlot contentSlot, ContentSlot contentSlot2, boolean z, ContentSlot contentSlot3) {
        this.type = (byte) 0;
        this.primary = contentSlot;
        this.secondary = contentSlot2;
        this.enabled = z;
        this.tertiary = contentSlot3;
    }

    /**
     * Only the parameter order tells this overload apart from the one above, so swapping the
     * argument kinds at a call site changes which column is drawn.
     */
    public SettingsRowComposable(boolean z, ContentSlot contentSlot, ContentSlot contentSlot2, ContentSlot contentSlot3) {
        this.type = (byte) 1;
        this.enabled = z;
        this.primary = contentSlot;
        this.secondary = contentSlot2;
        this.tertiary = contentSlot3;
    }
}
