/*
 * Draws the node's content and then strokes a border outline around it, using the border's own
 * shape or the node's shape as a fallback. The outline cache and stroke holder are created lazily
 * on the first draw and reused afterwards. The stroke object is rebuilt only when its pixel width
 * changes. While the outline is drawn, the canvas is grown by the border width, and the transform
 * is restored afterwards.
 */
package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.node.DrawModifierNode

class BorderNode : DrawModifierNode, Modifier.Node() {

    lateinit var shape: Shape

    var outlineCache: OutlineCache? = null

    var strokeCache: StrokeHolder? = null

    lateinit var border: BorderData

    override fun onMeasureResultChanged() {}

    override fun ContentDrawScope.draw() {
        drawContent()
        val stroke = border.stroke
        // The border's own shape is used unless it is left unset
        val targetShape = if (border.shape != BorderShapes.Unset) border.shape else shape

        // This is created only once, from the first draw's shape and size. Later draws reuse it
        // and pass the current shape and size to createOutline.
        if (outlineCache == null) {
            outlineCache = OutlineCache(targetShape, size, layoutDirection, this)
        }

        if (strokeCache == null) {
            strokeCache = StrokeHolder().apply {
                width = stroke.width.toPx()
            }
        }

        // Negative inset grows the drawing area outward by the border width
        val borderSize = -border.width.toPx()
        // With negative values, `size` inside the block is the grown area. For example, a 2px
        // border on a 100x50 node gives 104x54, with the origin moved to (-2,-2).
        drawContext.transform.inset(borderSize, borderSize, borderSize, borderSize)
        try {
            val outline = outlineCache!!.createOutline(targetShape, size, layoutDirection, this)
            val strokeHolder = strokeCache!!

            val currentWidth = stroke.width.toPx()
            var currentStroke = strokeHolder.stroke
            // A new rounded-cap Stroke is built only when none exists or when the width in pixels
            // differs from the cached width, for example after a density change.
            if (currentStroke == null || strokeHolder.width != currentWidth) {
                strokeHolder.width = currentWidth
                currentStroke = Stroke(
                    width = strokeHolder.width,
                    cap = StrokeCap.Round
                )
                strokeHolder.stroke = currentStroke
            }

            drawOutline(
                outline = outline,
                brush = stroke.brush,
                alpha = 1.0f,
                style = currentStroke
            )
        } finally {
            // Undoing the inset in `finally` keeps later drawing from being offset even if outline
            // creation throws.
            drawContext.transform.inset(-borderSize, -borderSize, -borderSize, -borderSize)
        }
    }
}
