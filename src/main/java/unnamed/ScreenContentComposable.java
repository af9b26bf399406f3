/*
 * Composable lambda object that captures a string, two flags, a content slot and default flags. On
 * invoke it forwards them, with the Composer and changed int it receives, to one of five UI row
 * functions chosen by the type byte.
 */
package unnamed;

import androidx.compose.runtime.Composer;

import com.zenvaria.tv.ui.components.StreamSelectorKt;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.settings.CommunityAddonsBrowserKt;

import kotlin.jvm.functions.Function2;

public final class ScreenContentComposable implements Function2 {
    public final byte type;
    public final ContentSlot called;
    public final String data;
    public final int defaultFlags;
    public final boolean enabled;
    public final boolean selected;


    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        byte b = this.type;
        int i = this.defaultFlags;
        boolean z = this.selected;
        ContentSlot contentSlot = this.called;
        String str = this.data;
        boolean z2 = this.enabled;
        // Types 0 to 3 pick the addon browser item, subtitle menu item, stream option row and
        // stream source row; any other value falls through to the stream quality row.
        switch (b) {
            case 0:
                return CommunityAddonsBrowserKt.addonBrowserItem(str, z2, z, contentSlot, i, (Composer) obj, ((Integer) obj2).intValue());
            case 1:
                return PlayerScreenKt.drawSubtitleMenuItem(str, z2, z, contentSlot, i, (Composer) obj, ((Integer) obj2).intValue());
            case 2:
                return StreamSelectorKt.streamOptionRow(str, z2, z, contentSlot, i, (Composer) obj, ((Integer) obj2).intValue());
            case 3:
                return StreamSelectorKt.streamSourceRow(str, z2, z, contentSlot, i, (Composer) obj, ((Integer) obj2).intValue());
            default:
                return StreamSelectorKt.streamQualityRow(str, z2, z, contentSlot, i, (Composer) obj, ((Integer) obj2).intValue());
        }
    }

    /**
     * Arguments come in the order they are later passed to the target, with the selector byte
     * last.
     */
    public ScreenContentComposable(String str, boolean z, boolean z2, ContentSlot contentSlot, int i, byte b) {
        this.type = b;
        this.data = str;
        this.enabled = z;
        this.selected = z2;
        this.called = contentSlot;
        this.defaultFlags = i;
    }
}
