/*
 * Stores an icon, a color, a title and two flags, and when invoked with a Composer and an Integer
 * passes them all to ProfileDialogsKt.profileDialogBody.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.zenvaria.tv.ui.screens.profile.ProfileDialogsKt;

import kotlin.jvm.functions.Function2;

public final class ProfileDialogContent implements Function2 {
    public final long color;
    public final String title;
    public final boolean selected;
    public final ImageVector icon;
    public final boolean enabled;

    /**
     * The constructor order (color, icon, title, selected, enabled) differs from the call order in
     * invoke. Both flags are boolean, so swapping them at a call site would compile unnoticed.
     */
    public ProfileDialogContent(long color, ImageVector icon, String title, boolean selected, boolean enabled) {
        this.icon = icon;
        this.color = color;
        this.selected = selected;
        this.enabled = enabled;
        this.title = title;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int intValue = (Integer) obj2;
        return ProfileDialogsKt.profileDialogBody(this.icon, this.color, this.selected, this.enabled, this.title, composer, intValue);
    }
}
