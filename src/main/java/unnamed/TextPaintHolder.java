/*
 * Wraps a new TextPaint with text size 10. PAINT_CACHE holds one separate value per thread.
 */
package unnamed;

import android.text.TextPaint;

public final class TextPaintHolder implements TextPaintSource {
    public static final ThreadLocal PAINT_CACHE = new ThreadLocal();
    public final TextPaint textPaint;

    public TextPaintHolder() {
        TextPaint textPaint = new TextPaint();
        this.textPaint = textPaint;
        textPaint.setTextSize(10.0f);
    }
}
