/*
 * Function2 that renders one of two settings rows from the same captured icon, flags, click action
 * and two ints. Kind picks the plain row (0) or the toggle row (1). The two constructors differ
 * only in parameter order and in the kind they set.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;

import kotlin.jvm.functions.Function2;

public final class SettingsItemLambda implements Function2 {
    public final byte kind;
    public final boolean enabled;
    public final boolean highlighted;
    public final ImageVector icon;
    public final int changed;
    public final ZeroArgFunction onClick;
    public final int defaultsChanged;
    public final boolean selected;

    /**
     * Sets kind 1, the toggle row, and takes the click action after the three booleans.
     */
    public SettingsItemLambda(ImageVector imageVector, boolean z, boolean z2, boolean z3, ZeroArgFunction zeroArgFunction, int i, int i2) {
        this.kind = (byte) 1;
        this.icon = imageVector;
        this.selected = z;
        this.enabled = z2;
        this.highlighted = z3;
        this.onClick = zeroArgFunction;
        this.changed = i;
        this.defaultsChanged = i2;
    }

    /**
     * Sets kind 0, the plain row, and takes the click action between the first boolean and the
     * other two.
     */
    public SettingsItemLambda(ImageVector imageVector, boolean z, ZeroArgFunction zeroArgFunction, boolean z2, boolean z3, int i, int i2) {
        this.kind = (byte) 0;
        this.icon = imageVector;
        this.selected = z;
        this.onClick = zeroArgFunction;
        this.enabled = z2;
        this.highlighted = z3;
        this.changed = i;
        this.defaultsChanged = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Both branches pass the stored values in the same order, so only the called function
        // differs. Any kind other than 0 gets the toggle row.
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                // Unboxing throws NullPointerException if the Integer argument is null.
                int intValue = (Integer) obj2;
                return SettingsScreenKt.settingsItemRow(this.icon, this.selected, this.onClick, this.enabled, this.highlighted, this.changed, this.defaultsChanged, composer, intValue);
            default:
                Composer composer2 = (Composer) obj;
                int intValue2 = (Integer) obj2;
                return SettingsScreenKt.settingsItemToggleRow(this.icon, this.selected, this.onClick, this.enabled, this.highlighted, this.changed, this.defaultsChanged, composer2, intValue2);
        }
    }
}
