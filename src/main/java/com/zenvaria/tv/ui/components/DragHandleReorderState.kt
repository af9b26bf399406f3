package com.zenvaria.tv.ui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.positionInWindow

import com.zenvaria.tv.util.withItemMoved

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Reorder state for a plain (non-lazy), scrollable column whose items are dragged by a handle.
 * Only one drag can be in flight at a time, so the hover state is a single slot rather than a map
 * keyed by item.
 */
class DragHandleReorderState(
    private val autoScrollEdgePx: Float,
    private val autoScrollSpeedPx: Float,
    private val onGrab: () -> Unit,
) {
    private var pickUpIndex = -1
    private var orderAtPickUp: List<Any>? = null

    /** Keys of the items shown in the list, in display order. */
    internal var shownKeys: List<Any> = emptyList()

    /** Called with (key, fromIndex, toIndex) when a drag ends somewhere other than where it started. */
    internal var onDrop: (key: Any, from: Int, to: Int) -> Unit = { _, _, _ -> }

    /** Scroll state of the enclosing column, used to auto-scroll while dragging near an edge. */
    internal var scrollState: ScrollState? = null

    internal var columnCoordinates: LayoutCoordinates? = null

    /** Live list order while a drag is previewed; null when no reorder is pending. */
    internal var localOrder by mutableStateOf<List<Any>?>(null)
        private set
    var draggedKey by mutableStateOf<Any?>(null)
        private set
    private var floatingTop by mutableFloatStateOf(0f)
    private var floatingSize = 0

    internal val tops = HashMap<Any, Int>()
    internal val sizes = HashMap<Any, Int>()

    internal fun onDragStart(key: Any) {
        // A pending preview from an earlier drop also blocks a new drag, so two reorders never
        // overlap.
        if (draggedKey != null || localOrder != null) return
        val index = shownKeys.indexOf(key)
        if (index < 0) return
        // A key that has not been measured yet cannot be picked up, since there is no top to start
        // the floating item from.
        val top = tops[key] ?: return
        floatingTop = top.toFloat()
        floatingSize = sizes[key] ?: 0
        orderAtPickUp = shownKeys
        pickUpIndex = index
        localOrder = shownKeys
        draggedKey = key
        onGrab()
    }

    internal fun onDrag(deltaY: Float) {
        if (draggedKey == null) return
        floatingTop = clampToVisible(floatingTop + deltaY)
        applyMove()
    }

    internal fun onDragStop() {
        val dragged = draggedKey ?: return
        // The drop index comes from the preview order; -1 means the key vanished from it, which is
        // treated like dropping in place.
        val to = localOrder.orEmpty().indexOf(dragged)
        val from = pickUpIndex
        draggedKey = null
        pickUpIndex = -1
        // After a real move, localOrder is kept so the list keeps showing the new order until the
        // new key list arrives and forgetLocalOrderIfStale clears it.
        if (to >= 0 && from != to) {
            onDrop(dragged, from, to)
        } else {
            // Dropping where the item was picked up is a no-op — drop the preview order rather than
            // leaving a frozen, now-pointless reorder that would itself block the next drag.
            localOrder = null
            orderAtPickUp = null
        }
    }

    /** Moves the dragged key in [localOrder] to the slot under the floating item's center. */
    private fun applyMove() {
        val dragged = draggedKey ?: return
        val order = localOrder ?: return
        // Sizes are re-read each move because the dragged item may be remeasured mid-drag; the
        // last known size is kept otherwise.
        floatingSize = sizes[dragged] ?: floatingSize
        // Slot positions are rebuilt from the current order's measured sizes, so they track the
        // preview rather than the last laid-out tops; an unmeasured key counts as zero height.
        val slots = contiguousSlots(order.map { sizes[it] ?: 0 })
        // The floating item's center picks the slot: a 40px item with its top at 100 targets the
        // slot containing 120.
        val desiredIndex = reorderTargetIndex(slots, floatingSize / 2f + floatingTop, order.size) ?: return
        val currentIndex = order.indexOf(dragged)
        if (currentIndex < 0 || desiredIndex == currentIndex) return
        localOrder = order.withItemMoved(currentIndex, desiredIndex)
    }

    /**
     * Keeps the floating item within the part of the column that is currently visible, bounded by
     * the column's own height.
     */
    private fun clampToVisible(desiredTop: Float): Float {
        val coords = columnCoordinates ?: return desiredTop
        val columnHeight = coords.size.height
        val visible = visibleRange()
        val minTop = max(0f, visible?.first ?: 0f)
        val height = columnHeight.toFloat()
        val maxTop = min(height, visible?.second ?: height)
        return clampFloatingTop(desiredTop, minTop.roundToInt(), maxTop.roundToInt(), floatingSize)
    }

    /** The visible band (top, bottom) expressed in the column's local coordinate space. */
    private fun visibleRange(): Pair<Float, Float>? {
        val coords = columnCoordinates ?: return null
        if (!coords.isAttached) return null
        val columnTopInWindow = coords.positionInWindow().y
        val bounds = coords.boundsInWindow()
        // Subtracting the column's own window position turns the clipped window bounds into the
        // column's local space, which is what floatingTop uses.
        val top = bounds.top - columnTopInWindow
        val bottom = bounds.bottom - columnTopInWindow
        return top to bottom
    }

    /**
     * Scrolls one step while the floating item is near a visible edge, and moves the floating item
     * along with the scroll so the dragged card stays under the pointer.
     */
    internal suspend fun autoScrollStep() {
        if (draggedKey == null) return
        val state = scrollState ?: return
        val visible = visibleRange() ?: return
        val coords = columnCoordinates ?: return
        val viewportHeight = coords.size.height
        val delta = autoScrollDelta(
            floatingTop,
            floatingSize,
            visible.first,
            visible.second,
            autoScrollEdgePx,
            autoScrollSpeedPx,
        )
        // The half-pixel margins stop scrolling once the column is already fully revealed at that
        // edge, avoiding endless zero-progress steps.
        val canScrollUp = delta < 0 && visible.first > 0.5f
        val canScrollDown = delta > 0 && visible.second < viewportHeight - 0.5f
        if (!canScrollUp && !canScrollDown) return
        val consumed = state.scrollBy(delta)
        // The floating item moves by what was actually consumed, not the requested delta, so it
        // stays under the pointer at the scroll limits.
        if (consumed == 0f) return
        floatingTop = clampToVisible(floatingTop + consumed)
        applyMove()
    }

    internal fun forgetLocalOrderIfStale(keys: List<Any>) {
        // Once the shown keys differ from the snapshot taken at pick-up, the preview is out of
        // date; an in-flight drag is cancelled, otherwise only the preview is dropped.
        if (localOrder != null && keys != orderAtPickUp) {
            draggedKey?.let(::cancelDrag) ?: forgetLocalOrder()
        }
    }

    /** Abandon [key]'s drag entirely (restoring [localOrder] to nothing). */
    internal fun cancelDrag(key: Any) {
        if (draggedKey != key) return
        draggedKey = null
        pickUpIndex = -1
        localOrder = null
        orderAtPickUp = null
    }

    /** Forget the live-preview order, unless a drag is still in flight. */
    internal fun forgetLocalOrder() {
        if (draggedKey != null) return
        localOrder = null
        orderAtPickUp = null
    }

    /** Offset from [key]'s top in the current order to the floating item's top. */
    internal fun translationFor(key: Any): Float {
        val order = localOrder
        // While a preview is active, positions come from summing sizes in preview order, so other
        // items shift before layout reruns.
        val currentTop = if (order != null && key in order) {
            order.takeWhile { it != key }.sumOf { sizes[it] ?: 0 }
        } else {
            tops[key] ?: return 0f
        }
        return floatingTop - currentTop
    }

    fun isDragging(key: Any): Boolean = draggedKey == key
}
