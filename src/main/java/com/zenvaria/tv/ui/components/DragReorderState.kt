package com.zenvaria.tv.ui.components

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos

/**
 * State behind drag-to-reorder in a lazy list.
 *
 * It covers:
 *
 *  - the card **following the cursor** ([draggedKey], [floatingTop]), moved
 *    directly by the drag delta;
 *  - **live reflow** ([applyMoves]): the list is rearranged one slot at a time
 *    as the card's centre crosses into a neighbour's slot;
 *  - **auto-scroll** ([autoScrollStep]): while the card rests against a
 *    viewport edge the list scrolls instead, or, for a negative edge speed,
 *    the card climbs row by row through the stack above ([climbOneRow]);
 *  - the **settle after a drop** ([settleAfterDrop]).
 */
class DragReorderState(
    private val listState: LazyListState,
    private val autoScrollEdgePx: Float,
    private val autoScrollSpeedPx: Float,
    private val onGrab: () -> Unit,
    private val onMove: (key: Any, from: Int, to: Int) -> Unit,
) {
    /** Key of the card being dragged; null while idle. */
    var draggedKey: Any? by mutableStateOf(null)
        private set

    /** Viewport-relative top of the dragged card while it follows the cursor. */
    private var floatingTop by mutableFloatStateOf(0f)

    /** Height of the dragged card. */
    private var floatingSize = 0

    /** The dragged card's slot index, or -1 while nothing is dragged. */
    private var requestedIndex = -1

    /**
     * How far the floating card has climbed towards the row above, in pixels.
     * Reset once the card no longer rests against an edge.
     */
    private var climbProgress = 0f

    /** True once the cursor actually steered the card — drag, not pick-up. */
    private var movedWhileHeld = false

    /**
     * True when the last press STARTED a drag but never steered it, so the
     * click that follows should be handled as a click rather than as a drop
     * ([consumeClickAfterPickUp]).
     */
    private var pickedUpWithoutMoving = false

    /**
     * The card a just-committed drag moved, and the slot it was dropped at.
     * [settleAfterDrop] consumes them.
     */
    private var droppedKey: Any? = null
    private var droppedIndex = -1

    /** Whether [key] is the card being dragged. */
    fun isDragging(key: Any?): Boolean = draggedKey == key

    /**
     * Returns whether the last press only picked the card up without moving
     * it, and clears that flag.
     */
    fun consumeClickAfterPickUp(): Boolean {
        val pickedUp = pickedUpWithoutMoving
        pickedUpWithoutMoving = false
        return pickedUp
    }

    /**
     * Immediate reposition of the floating card by the drag delta, clamped to
     * the viewport.
     */
    internal fun onDrag(deltaY: Float) {
        if (draggedKey == null) return
        // Any delta, even one clamped to no movement, counts as steering and turns the release
        // into a drop rather than a click.
        movedWhileHeld = true
        val info = listState.layoutInfo
        floatingTop = clampFloatingTop(
            desiredTop = floatingTop + deltaY,
            viewportStart = info.viewportStartOffset,
            viewportEnd = info.viewportEndOffset,
            rowSize = floatingSize,
        )
        // While the card rests against an edge the auto-scroll loop drives the
        // reflow; otherwise the card is reflowed right away.
        if (!restingAgainstAnEdge()) applyMoves()
    }

    /** Pick up the visible card with [key] and start dragging it. */
    internal fun onDragStart(key: Any?) {
        // A card that is not laid out cannot be picked up, and draggedKey stays null so onDrag and
        // autoScrollStep do nothing.
        val info = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.key == key } ?: return
        floatingTop = info.offset.toFloat()
        floatingSize = info.size
        requestedIndex = info.index
        movedWhileHeld = false
        pickedUpWithoutMoving = false
        draggedKey = key
        // Called only after the state is fully set, so the callback sees draggedKey already
        // assigned.
        onGrab()
    }

    /**
     * Finish the drag. A press that never steered the card leaves
     * [pickedUpWithoutMoving] set, so the click that follows is handled as a
     * click.
     */
    internal fun onDragStop() {
        // A press that ended without a drag in progress must not leave the flag set, or an
        // unrelated later click would be swallowed by consumeClickAfterPickUp.
        pickedUpWithoutMoving = draggedKey != null && !movedWhileHeld
        // Arm the settle before the slot is forgotten.
        droppedKey = if (movedWhileHeld) draggedKey else null
        droppedIndex = requestedIndex
        movedWhileHeld = false
        draggedKey = null
        requestedIndex = -1
    }

    /**
     * One auto-scroll step: while the dragged card rests against a viewport
     * edge, the list moves instead of the card.
     */
    internal suspend fun autoScrollStep() {
        val key = draggedKey ?: return
        // Auto-scroll only runs once the card has actually been steered.
        if (!movedWhileHeld) return
        val speed = edgeSpeed()
        if (speed == 0f) {
            // Not resting against an edge: the climb disarms.
            climbProgress = 0f
            return
        }
        if (speed > 0f) {
            // The card stays put on screen while the content scrolls under it, so the slot beneath
            // its centre changes and has to be reclaimed.
            listState.scrollBy(speed)
            // Claim the slot the card now lies over.
            applyMoves()
        } else {
            // The card climbs onto the row above, one row per whole row of
            // accrued progress.
            climbOneRow(key, -speed)
        }
    }

    /**
     * Accrue climb progress at [speed]; once a whole row's worth has built
     * up, scroll to the card's row and move the card one slot up through
     * [onMove].
     */
    private suspend fun climbOneRow(key: Any, speed: Float) {
        // Without a measured height there is nothing to climb by.
        if (floatingSize <= 0) return
        climbProgress += speed
        if (!hasClimbedAWholeRow(climbProgress, floatingSize)) return
        val info = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.key == key } ?: return
        // Already the first item: nothing above to climb to.
        if (info.index <= 0) {
            climbProgress = 0f
            return
        }
        // Subtract rather than zero, so progress beyond one row carries into the next climb; e.g.
        // a 100px card with 130px accrued moves one slot and keeps 30px.
        climbProgress -= floatingSize
        // Scrolling to the card's own index first keeps it in view after the onMove below shifts
        // it one slot up.
        listState.scrollToItem(info.index)
        onMove(key, info.index, info.index - 1)
        // Kept in step with the move so applyMoves starts from the card's new slot rather than
        // replaying the climb.
        requestedIndex = info.index - 1
    }

    /**
     * The auto-scroll speed for the floating card's position against the
     * viewport edges; 0 when it is not resting against one.
     */
    private fun edgeSpeed(): Float {
        val info = listState.layoutInfo
        return autoScrollDelta(
            rowTop = floatingTop,
            rowSize = floatingSize,
            viewportStart = info.viewportStartOffset.toFloat(),
            viewportEnd = info.viewportEndOffset.toFloat(),
            edgeSize = autoScrollEdgePx,
            maxSpeed = autoScrollSpeedPx,
        )
    }

    /** True while the floating card rests against a viewport edge. */
    private fun restingAgainstAnEdge(): Boolean = edgeSpeed() != 0f

    /**
     * Move the dragged card one slot at a time until it reaches the slot its
     * vertical centre now lies over ([reorderTargetIndex]).
     */
    private fun applyMoves() {
        val key = draggedKey ?: return
        val info = listState.layoutInfo
        val slots = info.visibleItemsInfo.map {
            ReorderSlot(index = it.index, offset = it.offset, size = it.size)
        }
        val target = reorderTargetIndex(
            slots = slots,
            floatingCenter = floatingTop + floatingSize / 2f,
            itemCount = info.totalItemsCount,
        ) ?: return
        // Also stops repeated onMove calls on every drag event while the centre stays inside the
        // same slot.
        if (target == requestedIndex) return
        // Moves are reported one slot at a time, never as a jump; e.g. from slot 2 to 5 the caller
        // gets 2→3, 3→4, 4→5.
        val step = if (target > requestedIndex) 1 else -1
        while (requestedIndex != target) {
            onMove(key, requestedIndex, requestedIndex + step)
            requestedIndex += step
        }
    }

    /**
     * After a committed drop, wait a bounded number of frames for the new
     * order to show. Once the dropped card is visible there is nothing to do;
     * if its slot lies above the first visible row, the list animates back to
     * it.
     */
    internal suspend fun settleAfterDrop() {
        val key = droppedKey ?: return
        val index = droppedIndex
        // Cleared before any suspension so a second call, or a drop arriving while this one waits,
        // cannot settle the same card twice.
        droppedKey = null
        droppedIndex = -1
        if (index < 0) return
        // Waits at most 12 frames; if the dropped card has not appeared by then and its slot is
        // not above the first visible row, nothing is scrolled.
        repeat(12) {
            withFrameNanos { }
            val info = listState.layoutInfo
            if (info.visibleItemsInfo.any { it.key == key }) return
            val first = info.visibleItemsInfo.firstOrNull() ?: return
            if (isAboveViewport(index, first.index)) {
                listState.animateScrollToItem(index)
                return
            }
        }
    }

    /** How far the card rests from its current slot, in pixels. */
    internal fun translationFor(key: Any?): Float {
        val info = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.key == key } ?: return 0f
        // Offset that places the card at floatingTop while its slot sits elsewhere; 0 for a card
        // that is not visible, including when nothing is dragged.
        return floatingTop - info.offset
    }
}
