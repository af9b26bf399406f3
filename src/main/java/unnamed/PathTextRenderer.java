/*
 * Draws each text run along a Path, painting fill and then stroke as the shared style allows, only
 * while the holder is visible. It moves a horizontal cursor forward so that each run starts where
 * the previous one ended.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;

public final class PathTextRenderer extends CanvasTextPainter {
    public final DrawContext2 canvasHolder;
    public final Path path;

    public PathTextRenderer(DrawContext2 canvasHolder, Path path, float startX) {
        super(canvasHolder, startX, 0.0f);
        this.canvasHolder = canvasHolder;
        this.path = path;
    }

    @Override
    public final void drawText(String str) {
        Canvas canvas = (Canvas) this.canvasHolder.canvas;
        if (this.canvasHolder.visible()) {
            if (((TextPaintStyle) this.canvasHolder.state).fill) {
                canvas.drawTextOnPath(str, this.path, this.cursorX, this.baseline, ((TextPaintStyle) this.canvasHolder.state).fillPaint);
            }
            if (((TextPaintStyle) this.canvasHolder.state).stroke) {
                canvas.drawTextOnPath(str, this.path, this.cursorX, this.baseline, ((TextPaintStyle) this.canvasHolder.state).strokePaint);
            }
        }
        // The advance uses the fill paint's width and happens even when nothing is drawn, so
        // hidden runs still push later text along the path.
        this.cursorX += ((TextPaintStyle) this.canvasHolder.state).fillPaint.measureText(str);
    }
}
