/*
 * A graphics layer block that scales content uniformly by the current focusScale value. The same
 * value is written to both axes, so the aspect ratio is kept.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class SportsGuidePaneSportsGuidePaneClosure15x2x1x5x5x15x1x1x4x2x1x1x3x2x1(
    private val focusScale: State<Float>
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(scope: GraphicsLayerScope) {
        scope.scaleX = focusScale.value
        scope.scaleY = focusScale.value
    }
}
