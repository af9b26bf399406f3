/*
 * Models reorderable list items as slots along the drag axis and builds those slots for items laid
 * end to end.
 */
package com.zenvaria.tv.ui.components

/**
 * Where one item of a reorderable list sits along the drag axis: its index, the offset of its
 * leading edge and its size, in pixels. [reorderTargetIndex] picks the slot under a dragged item.
 */
data class ReorderSlot(
    val index: Int,
    val offset: Int,
    val size: Int,
)

/**
 * Slots for items laid back to back from offset 0, in order: sizes 40, 60 give the slots
 * 0 at 0..40 and 1 at 40..100.
 */
fun contiguousSlots(sizes: List<Int>): List<ReorderSlot> {
    var offset = 0
    /**
     * Each slot takes the running offset before its own size is added, so a slot's offset is the
     * sum of all earlier sizes. An empty list gives no slots.
     */
    return sizes.mapIndexed { index, size ->
        ReorderSlot(index = index, offset = offset, size = size).also { offset += size }
    }
}
