/*
 * Lays out the first two layout children: a hero at the top and a rows block pinned to the bottom.
 * The rows grow from their resting height to their expanded height as expansionProgress rises, and
 * the hero is translated up by the same amount. Any further children are never measured.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun DetailsTvHeroLayout(
    restingRowsHeight: Dp,
    expandedRowsHeight: Dp,
    expansionProgress: Float,
    heroGap: Dp = 12.dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Because the policy is keyed on expansionProgress, each progress change yields a new policy
    // and a fresh measure pass.
    val measurePolicy = remember(restingRowsHeight, expandedRowsHeight, expansionProgress, heroGap) {
        MeasurePolicy { measurables, constraints ->
            val childConstraints = constraints.copy(minWidth = 0, minHeight = 0)
            // The hero is measured first because its height limits how tall the resting rows may
            // be.
            val heroPlaceable = measurables[0].measure(childConstraints)
            val bounds = resolveDetailsTvHeroBounds(
                containerHeightPx = constraints.maxHeight,
                heroHeightPx = heroPlaceable.height,
                restingRowsHeightPx = restingRowsHeight.roundToPx(),
                expandedRowsHeightPx = expandedRowsHeight.roundToPx(),
                expansionProgress = expansionProgress,
                gapPx = heroGap.toPx(),
            )
            // The rows are forced to exactly the computed height, whatever size they would prefer.
            val rowsPlaceable = measurables[1].measure(
                constraints.copy(
                    minHeight = bounds.rowsHeightPx,
                    maxHeight = bounds.rowsHeightPx,
                ),
            )

            layout(constraints.maxWidth, constraints.maxHeight) {
                // The offset is applied as a layer translation, so the hero moves without being
                // remeasured.
                heroPlaceable.placeRelativeWithLayer(0, 0) {
                    translationY = bounds.heroOffsetYPx.toFloat()
                }
                // Placing the rows at maxHeight minus their height makes them grow upward into the
                // hero's space.
                rowsPlaceable.placeRelative(0, constraints.maxHeight - rowsPlaceable.height)
            }
        }
    }

    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = measurePolicy,
    )
}
