/*
 * Holds the label, icon, modifier, content slot and flags for one row, so that a two-argument
 * composable lambda can render the row later. invoke receives the Composer and an int. Kind 0
 * draws a multiview menu row, and any other kind draws a recording action row, both from the same
 * captured values.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.zenvaria.tv.ui.screens.tv.live.MultiviewOverlayKt;
import com.zenvaria.tv.ui.screens.tv.live.RecordingsDialogKt;

import kotlin.jvm.functions.Function2;

public final class RecordingsOverlayLambda implements Function2 {
    public final byte kind;
    public final String text;
    public final ImageVector icon;
    public final Modifier modifier;
    public final ContentSlot slot;
    public final int flags;
    
    public RecordingsOverlayLambda(final String text, final ImageVector icon, final Modifier modifier, final ContentSlot slot, final int flags, final byte kind) {
        this.kind = kind;
        this.text = text;
        this.icon = icon;
        this.modifier = modifier;
        this.slot = slot;
        this.flags = flags;
    }
    
    @Override
    public final Object invoke(final Object o, final Object o2) {
        switch (this.kind) {
            case 0: {
                final Composer composer = (Composer)o;
                // The second argument is unboxed from Integer, so a null value throws
                // NullPointerException.
                final int n = (Integer)o2;
                return MultiviewOverlayKt.multiviewMenuRowScoped(this.text, this.icon, this.modifier, this.slot, this.flags, composer, n);
            }
            default: {
                final Composer composer2 = (Composer)o;
                final int n2 = (Integer)o2;
                return RecordingsDialogKt.recordingActionRowContent(this.text, this.icon, this.modifier, this.slot, this.flags, composer2, n2);
            }
        }
    }
}
