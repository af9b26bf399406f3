/*
 * Lays out three children as a horizontal bar. Start sits at the left edge and end at the right
 * edge. Center and every vertical offset come from hudControlBarPlacement, which also gives the
 * bar height that is then clamped to the incoming constraints.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.dp

internal object FullscreenHudHudControlBarClosure1x1 : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        val width = constraints.maxWidth
        // Children are measured with no minimum size and unbounded height, so each reports its
        // natural height before placement is computed.
        val measurementConstraints = constraints.copy(
            minWidth = 0,
            minHeight = 0,
            maxHeight = Constraints.Infinity
        )
        // Exactly three children are read, in order start, center, end, and fewer throws
        // IndexOutOfBoundsException.
        val start = measurables[0].measure(measurementConstraints)
        val center = measurables[1].measure(measurementConstraints)
        val end = measurables[2].measure(measurementConstraints)
        // Paddings are converted to pixels at the current density, so at density 2, 16dp becomes
        // 32px and 8dp becomes 16px.
        val placement = hudControlBarPlacement(
            width = width,
            minHeight = constraints.minHeight,
            startWidth = start.width,
            startHeight = start.height,
            centerWidth = center.width,
            centerHeight = center.height,
            endWidth = end.width,
            endHeight = end.height,
            horizontalPadding = 16.dp.roundToPx(),
            verticalPadding = 8.dp.roundToPx()
        )
        return layout(width, constraints.constrainHeight(placement.height)) {
            start.placeRelative(0, placement.startY)
            center.placeRelative(placement.centerX, placement.centerY)
            // placeRelative mirrors x in right-to-left layouts, so start and end swap sides there.
            end.placeRelative(width - end.width, placement.endY)
        }
    }
}
