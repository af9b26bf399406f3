/*
 * Holds either a font resource id, with typeface null, or a Typeface, with resId 0.
 */
package unnamed;

import android.graphics.Typeface;

public final class FontHolder {
    public final Typeface typeface;
    public final int resId;

    public FontHolder(int resId) {
        typeface = null;
        this.resId = resId;
    }

    public FontHolder(Typeface typeface) {
        this.typeface = typeface;
        resId = 0;
    }
}
