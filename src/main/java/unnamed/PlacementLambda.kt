/*
 * Places measured elements in a single row from left to right at y 0, with a separator between
 * each pair of neighbours. While placing, it records each element's bounds in dp. It then
 * subcomposes an indicator slot that receives those bounds and the drag state. Every indicator
 * measurable is measured at a fixed size and placed at the row's origin, so it is laid over the
 * elements.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.DpRect

class PlacementLambda(
    val elementPlaceables: ArrayList<Placeable>,
    val measurableScope: SubcomposeMeasureScope,
    val separatorPlaceables: ArrayList<Placeable>,
    val separatorWidth: Int,
    val spacerContent: ComposableItemContent,
    val dragState: MutableState<Any?>,
    val indicatorWidth: Int,
    val indicatorHeight: Int,
) : (Placeable.PlacementScope) -> Unit {

    override fun invoke(scope: Placeable.PlacementScope) {
        val xPositionDpList = mutableListOf<DpRect>()

        var currentX = 0
        // `separatorPlaceables` is read by element index, so it needs at least one fewer entry
        // than there are elements. For example, with widths 40 and 60 and a separator width of 8,
        // element 0 is at 0, its separator at 40, and element 1 at 48.
        elementPlaceables.forEachIndexed { index, elementPlaceable ->
            with(scope) { elementPlaceable.placeRelative(currentX, 0) }
            // Bounds are converted from pixels to dp using the measure scope's density, so the
            // indicator content works in dp.
            xPositionDpList += DpRect(
                left = with(measurableScope) { currentX.toDp() },
                right = with(measurableScope) { (currentX + elementPlaceable.width).toDp() },
                top = with(measurableScope) { 0.toDp() },
                bottom = with(measurableScope) { elementPlaceable.height.toDp() }
            )
            currentX += elementPlaceable.width
            // A separator follows every element except the last
            if (elementPlaceables.lastIndex != index) {
                val separatorPlaceable = separatorPlaceables[index]
                with(scope) { separatorPlaceable.placeRelative(currentX, 0) }
            }
            // `currentX` also grows after the last element, but nothing reads it after the loop.
            currentX += separatorWidth
        }

        // Subcomposing during placement lets the indicator content see the final element
        // positions. Each pass rebuilds the position list, so the content always gets the latest
        // layout.
        measurableScope.subcompose(
            slotId = LayoutSlot.Indicator,
            content = {
                spacerContent(
                    xPositionDpList,
                    dragState
                )
            }
        ).forEach { measurable ->
            with(scope) {
                measurable.measure(
                    Constraints.fixed(
                        width = indicatorWidth,
                        height = indicatorHeight
                    )
                ).placeRelative(
                    x = 0,
                    y = 0
                )
            }
        }
    }
}
