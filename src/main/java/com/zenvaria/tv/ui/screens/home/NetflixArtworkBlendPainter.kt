/*
 * Draws a poster and a backdrop crossfaded by a shared progress State: as progress rises from 0 to
 * 1, the poster fades out over a backdrop drawn at full opacity. The poster is boxed at full
 * height and at most two thirds of that height in width, anchored at the left edge. Each image
 * goes through drawCropped, which center-crops it into its box under a saved and clipped canvas
 * and restores the canvas afterwards.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale

internal class NetflixArtworkBlendPainter(
    private val poster: Painter?,
    private val backdrop: Painter?,
    private val progress: State<Float>,
) : Painter() {
    override val intrinsicSize: Size
        get() = Size.Unspecified

    override fun DrawScope.onDraw() {
        val value = progress.value
        // On a 1920x1080 canvas the poster box is min(1920, 720) by 1080, so 720x1080; on a canvas
        // narrower than two thirds of its height the box takes the full width.
        val posterSize = Size(
            width = minOf(size.width, size.height * 0.6666667f),
            height = size.height,
        )
        when {
            poster != null && backdrop != null -> {
                // The backdrop is skipped at progress 0 and the poster at progress 1, so the end
                // states draw only one image; at 0.25 the poster is drawn with alpha 0.75 over the
                // backdrop.
                if (value > 0f) drawCropped(backdrop, 1f, size)
                if (value < 1f) drawCropped(poster, 1f - value, posterSize)
            }
            poster != null -> drawCropped(poster, 1f, posterSize)
            backdrop != null -> drawCropped(backdrop, 1f, size)
        }
    }

    // Draws the painter center-cropped into box, clipped to the box width and the full height.
    private fun DrawScope.drawCropped(painter: Painter, alpha: Float, box: Size) {
        if (alpha <= 0f || size.width <= 0f || size.height <= 0f) return
        val intrinsic = painter.intrinsicSize
        // Painters without a finite, positive intrinsic size are treated as already box-sized, so
        // the crop scale becomes 1.
        val source = if (
            intrinsic.width.isFinite() &&
            intrinsic.height.isFinite() &&
            intrinsic.width > 0f &&
            intrinsic.height > 0f
        ) {
            intrinsic
        } else {
            box
        }
        val scaleFactor = ContentScale.Crop.computeScaleFactor(source, box)
        val scaledSize = Size(
            width = source.width * scaleFactor.scaleX,
            height = source.height * scaleFactor.scaleY,
        )
        // A 1000x1500 poster cropped into 720x1080 scales by 0.72 to 720x1080, giving dx and dy of
        // 0; wider images get a negative dx and are centered.
        val dx = (box.width - scaledSize.width) / 2f
        val dy = (size.height - scaledSize.height) / 2f
        val previousSize = drawContext.size
        drawContext.canvas.save()
        try {
            // Clipping to the box width keeps a cropped poster from spilling past its
            // left-anchored area.
            drawContext.transform.clipRect(0f, 0f, box.width, size.height)
            drawContext.transform.translate(dx, dy)
            try {
                with(painter) {
                    draw(
                        size = scaledSize,
                        alpha = alpha,
                        colorFilter = null,
                    )
                }
            } finally {
                // The translation is undone even if the painter throws.
                drawContext.transform.translate(-dx, -dy)
            }
        } finally {
            drawContext.canvas.restore()
            // Puts back the context size saved before the painter drew at scaledSize.
            drawContext.size = previousSize
        }
    }
}
