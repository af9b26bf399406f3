/*
 * Wraps an ImageVector with a kind byte so one two-argument composable can draw it four ways.
 * invoke casts its arguments to a Composer and an Integer. It then passes the icon to one of three
 * music-screen helpers for kinds 0 to 2, or to the TV music icon for any other kind.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.zenvaria.tv.ui.screens.music.MusicScreenKt;
import com.zenvaria.tv.ui.screens.music.TvMusicScreenKt;

import kotlin.jvm.functions.Function2;

public final class IconComposable implements Function2 {
    public final byte kind;
    public final ImageVector icon;

    public IconComposable(ImageVector imageVector, byte b) {
        this.kind = b;
        this.icon = imageVector;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        // A null second argument throws here on unboxing, before any icon helper is called.
        int intValue = ((Integer) obj2).intValue();
        switch (this.kind) {
            case 0:
                return MusicScreenKt.musicFieldIconAction(this.icon, composer, intValue);
            case 1:
                return MusicScreenKt.musicFieldIcon(this.icon, composer, intValue);
            case 2:
                return MusicScreenKt.trackRowIcon(this.icon, composer, intValue);
            default:
                return TvMusicScreenKt.tvMusicIcon(this.icon, composer, intValue);
        }
    }
}
