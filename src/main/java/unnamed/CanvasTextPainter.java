package unnamed;

import android.graphics.Canvas;

/**
 * Draws plain text runs onto the canvas, advancing the pen after each run.
 */
public class CanvasTextPainter extends TextPainterBase {
    public final DrawContext2 context;
    /**
     * current pen pos.<br>
     * start from initial point.
     */
    public float cursorX;
    /**
     * base line
     */
    public float baseline;

    public CanvasTextPainter(DrawContext2 context, float penX, float penY) {
        this.context = context;
        this.cursorX = penX;
        this.baseline = penY;
    }

    @Override
    public void renderText(String line) {
        // The canvas is taken from the context on every call, so a change to the context's canvas
        // applies to the next run.
        Canvas canvas = (Canvas) context.canvas;

        // draw fill and stroke when visible
        if (context.shouldRender()) {
            TextPaintStyle s = (TextPaintStyle) context.state;
            // fill
            if (s.fillEnabled)
                canvas.drawText(line, cursorX, baseline, s.fillPaint);
            // stroke
            if (s.strokeEnabled)
                canvas.drawText(line, cursorX, baseline, s.strokePaint);
        }

        // advance
        cursorX = cursorX + ((TextPaintStyle) context.state).fillPaint.measureText(line);
    }
}
