package com.zenvaria.tv.ui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.zIndex
import kotlin.math.roundToInt

/** The dragged item's slide offset as it stands now. */
internal fun slideValue(slide: MutableFloatState): Float = slide.floatValue

/** Sets the dragged item's slide offset (one animation frame). */
internal fun setSlideValue(slide: MutableFloatState, value: Float) {
    slide.floatValue = value
}

/**
 * A plain column of [items] inside a parent scrolled by [scrollState]; each item is dragged by the
 * [Modifier] that [content] puts on its handle (after a long press), and a drop reports the item
 * with its old and new index through [onMove]. The new order shows until [items] follow it.
 */
@Composable
fun <T : Any> DragHandleReorderColumn(
    items: List<T>,
    key: (T) -> Any,
    scrollState: ScrollState,
    onMove: (item: T, from: Int, to: Int) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable (item: T, handle: Modifier) -> Unit
) {
    val haptic = LocalHapticFeedback.current
    val density = LocalDensity.current
    val edgePx = with(density) { autoScrollEdge.toPx() }
    val speedPx = with(density) { autoScrollSpeedPerFrame.toPx() }
    val state = remember(edgePx, speedPx) {
        DragHandleReorderState(edgePx, speedPx) { haptic.performHapticFeedback(HapticFeedbackType.LongPress) }
    }
    val currentOnMove by rememberUpdatedState(onMove)
    val byKey = items.associateBy(key)
    val keys = byKey.keys.toList()
    SideEffect {
        state.shownKeys = keys
        state.scrollState = scrollState
        state.onDrop = { k, from, to -> byKey[k]?.let { currentOnMove(it, from, to) } }
        state.forgetLocalOrderIfStale(keys)
    }
    val local = state.localOrder
    LaunchedEffect(state.draggedKey, local) { DragHandleReorderColumnDragHandleReorderColumnClosure2x1(state, local).invoke(this) }
    Column(modifier.onGloballyPositioned { state.columnCoordinates = it }) {
        (local ?: keys).forEach { itemKey ->
            val item = byKey[itemKey] ?: return@forEach
            key(itemKey) {
                val dragging = state.isDragging(itemKey)
                val slide = remember { mutableFloatStateOf(0f) }
                // While dragged the slide follows the finger; on release it slides into its slot.
                LaunchedEffect(dragging) {
                    if (dragging) snapshotFlow { state.translationFor(itemKey) }.collect { setSlideValue(slide, it) }
                    else DragHandleReorderColumnDragHandleReorderColumnClosure4x1x2x1x1(slide).invoke(this)
                }
                DisposableEffect(itemKey) { DragHandleReorderColumnDragHandleReorderColumnLHOAhiILambdaInlinedOnDisposeClosure5x0x6x0x1(state, itemKey) }
                val handle = Modifier.pointerInput(itemKey, DragHandleReorderColumnDragHandleReorderColumnHandleClosure4x1x1x1(state, itemKey))
                Box(
                    Modifier.onGloballyPositioned {
                        state.tops[itemKey] = it.positionInParent().y.roundToInt()
                        state.sizes[itemKey] = it.size.height
                    }.zIndex(if (dragging) 1f else 0f).graphicsLayer { translationY = if (dragging) state.translationFor(itemKey) else slideValue(slide) }
                ) { content(item, handle) }
            }
        }
    }
}
