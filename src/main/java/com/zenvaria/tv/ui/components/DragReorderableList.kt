package com.zenvaria.tv.ui.components

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.isActive

/** Distance from a viewport edge within which the dragged row auto-scrolls the list. */
internal val autoScrollEdge = 72.dp

/** Maximum auto-scroll distance per frame while the dragged row is inside an edge zone. */
internal val autoScrollSpeedPerFrame = 10.dp

private const val SETTLE_FRAMES = 12

// Elevation and corner radius of the row being dragged.
private val draggedElevation = 12.dp
private val draggedCorner = 12.dp

/**
 * Makes an item draggable after a long press. While dragged, the item is drawn above its
 * neighbours at the floating position kept by [DragReorderState].
 */
fun LazyItemScope.dragReorderItem(
    state: DragReorderState,
    key: Any
): Modifier = Modifier.pointerInput(key) {
    detectDragGesturesAfterLongPress(
        onDragStart = { state.onDragStart(key) },
        onDragEnd = { state.onDragStop() },
        onDragCancel = { state.onDragStop() },
        onDrag = { change, drag ->
            change.consume()
            state.onDrag(drag.y)
        }
    )
}.then(
    // The dragged row follows the finger directly; the others move to their new slots without fading.
    if (state.isDragging(key)) {
        // Drawn above neighbours so the floating row is not hidden by rows it passes over.
        Modifier.zIndex(1f).graphicsLayer {
            translationY = state.translationFor(key)
            shadowElevation = draggedElevation.toPx()
            shape = RoundedCornerShape(draggedCorner)
            // Not clipped, so the shadow can draw outside the row bounds.
            clip = false
        }
    } else Modifier.animateItem(fadeInSpec = null, fadeOutSpec = null)
)

/**
 * Creates a [DragReorderState] for [listState] that reports moves through [onMove] and
 * auto-scrolls the list every frame while an item is being dragged.
 */
@Composable
fun rememberDragReorderState(
    listState: LazyListState,
    onMove: (Any, Int, Int) -> Unit
): DragReorderState {
    val haptic = LocalHapticFeedback.current
    // Read through rememberUpdatedState so the remembered state always calls the latest onMove
    // without being recreated when the lambda changes.
    val currentOnMove by rememberUpdatedState(onMove)
    val density = LocalDensity.current
    val edgePx = with(density) { autoScrollEdge.toPx() }
    val speedPx = with(density) { autoScrollSpeedPerFrame.toPx() }
    // Keyed on the pixel sizes too, so a density change rebuilds the state with the new edge and
    // speed.
    val dragState = remember(listState, edgePx, speedPx) {
        DragReorderState(
            listState,
            edgePx,
            speedPx,
            { haptic.performHapticFeedback(HapticFeedbackType.LongPress) },
            { key, from, to -> currentOnMove(key, from, to) }
        )
    }
    // Restarts whenever the dragged key changes: a drop (null) runs the settle step once, a new
    // drag runs the per-frame auto-scroll loop until the key changes again.
    LaunchedEffect(dragState.draggedKey) {
        if (dragState.draggedKey == null) {
            dragState.settleAfterDrop()
            return@LaunchedEffect
        }
        while (isActive) {
            // Waits one frame so auto-scroll advances at most once per frame.
            withFrameNanos { }
            dragState.autoScrollStep()
        }
    }
    return dragState
}

/**
 * Scroll delta for a row near the viewport edges: negative near the start, positive near the end,
 * scaled by how far the row reaches into the edge zone.
 */
fun autoScrollDelta(
    rowTop: Float,
    rowSize: Int,
    viewportStart: Float,
    viewportEnd: Float,
    edgeSize: Float,
    maxSpeed: Float
): Float {
    // A non-positive edge zone or an empty viewport would divide by zero or give meaningless
    // ratios, so no scrolling.
    if (edgeSize <= 0f || viewportEnd <= viewportStart) return 0f
    val overTop = rowTop - viewportStart
    val overBottom = viewportEnd - (rowTop + rowSize)
    return when {
        // The top edge is checked first, so a row touching both zones scrolls towards the start.
        // Example: edge 72, overTop 36 gives -maxSpeed * 0.5.
        overTop < edgeSize -> -maxSpeed * ((edgeSize - overTop) / edgeSize).coerceIn(0f, 1f)
        overBottom < edgeSize -> maxSpeed * ((edgeSize - overBottom) / edgeSize).coerceIn(0f, 1f)
        else -> 0f
    }
}

/** Keeps the floating row inside the viewport; a row taller than the viewport sticks to its start. */
fun clampFloatingTop(desiredTop: Float, viewportStart: Int, viewportEnd: Int, rowSize: Int): Float {
    val maxTop = (viewportEnd - rowSize).toFloat()
    val minTop = viewportStart.toFloat()
    // When the row is taller than the viewport maxTop falls below minTop, and coerceIn would throw
    // on an inverted range, so both bounds become minTop.
    return desiredTop.coerceIn(minTop, if (maxTop < minTop) minTop else maxTop)
}

/**
 * Index of the slot under [floatingCenter]. Outside all slots, the first slot is used above the
 * list and the last slot otherwise. Returns null when there are no slots or items.
 */
fun reorderTargetIndex(slots: List<ReorderSlot>, floatingCenter: Float, itemCount: Int): Int? {
    if (slots.isEmpty() || itemCount <= 0) return null
    // Slots are half-open, so a centre on a shared boundary belongs to the lower slot.
    val hit = slots.firstOrNull { floatingCenter >= it.offset && floatingCenter < it.offset + it.size }
    val index = hit?.index
        ?: if (floatingCenter < slots.first().offset) slots.first().index else slots.last().index
    // Keeps the result a valid item index even if slot indices run past itemCount.
    return index.coerceIn(0, itemCount - 1)
}

/**
 * A zero or negative row size never counts as a whole row climbed.
 */
fun hasClimbedAWholeRow(progress: Float, rowSize: Int): Boolean =
    rowSize > 0 && progress >= rowSize

/**
 * Negative indices never count as above the viewport.
 */
fun isAboveViewport(rowIndex: Int, firstVisibleIndex: Int): Boolean =
    rowIndex >= 0 && rowIndex < firstVisibleIndex
