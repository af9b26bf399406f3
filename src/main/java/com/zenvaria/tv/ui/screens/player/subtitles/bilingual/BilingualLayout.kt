package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import kotlin.math.roundToInt

object BilingualLayout {
    /**
     * Heights and offsets are ordered top to bottom; a positive offset lifts its block above its
     * stacked position.
     */
    data class Input(
        val containerHeightPx: Int,
        val blockHeightsPx: List<Int>,
        val gapPx: Int,
        val bottomMarginPx: Int,
        val blockOffsetsPx: List<Int> = blockHeightsPx.map { 0 },
        val safeTopPx: Int = 0,
        val safeBottomPx: Int = 0
    )

    /**
     * Clamps the percent to 0..100, so 10 percent of 1080 gives 108.
     */
    fun bottomMarginPx(containerHeightPx: Int, bottomPercent: Int): Int {
        val pct = bottomPercent.coerceIn(0, 100)
        return (containerHeightPx * (pct / 100f)).roundToInt()
    }

    fun place(input: Input): List<Int> {
        val heights = input.blockHeightsPx.map { it.coerceAtLeast(0) }
        val count = heights.size
        if (count == 0) return emptyList()

        val gap = input.gapPx.coerceAtLeast(0)
        // Missing offsets become zero and extra ones are ignored.
        val requestedOffsets = List(count) { input.blockOffsetsPx.getOrElse(it) { 0 } }
        val tops = IntArray(count)
        val containerBottom = input.containerHeightPx - input.bottomMarginPx.coerceAtLeast(0)

        // Stack blocks upward from the bottom margin, separated by the gap.
        var cursor = containerBottom
        // Walking from the last block upward, each top sits one gap above the block beneath it.
        for (i in count - 1 downTo 0) {
            tops[i] = cursor - heights[i]
            cursor = tops[i] - gap
        }
        for (i in 0 until count) tops[i] -= requestedOffsets[i]

        // Keep each block from overlapping the one below it.
        for (i in count - 2 downTo 0) {
            // Running bottom-up lets a push on one block cascade to the blocks above it; blocks
            // may touch, since the gap is not restored.
            val cap = tops[i + 1] - heights[i]
            if (tops[i] > cap) tops[i] = cap
        }

        // Shift the whole group to stay inside the safe area, favouring the top edge.
        val safeTop = input.safeTopPx.coerceAtLeast(0)
        val safeBottom = input.containerHeightPx - input.safeBottomPx.coerceAtLeast(0)
        val minTop = (0 until count).minOf { tops[it] }
        val maxBottom = (0 until count).maxOf { tops[it] + heights[it] }

        var delta = 0
        if (maxBottom > safeBottom) delta = safeBottom - maxBottom
        // This check runs after the bottom fix, so a group taller than the safe area keeps its top
        // at safeTop and spills past the bottom.
        if (minTop + delta < safeTop) delta = safeTop - minTop

        return (0 until count).map { tops[it] + delta }
    }
}
