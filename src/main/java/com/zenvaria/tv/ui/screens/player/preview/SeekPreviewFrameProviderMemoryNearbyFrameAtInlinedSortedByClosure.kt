/*
 * Orders Long elements by absolute distance to target, e.g. with target 5000, 5400 sorts before
 * 4000.
 */
package com.zenvaria.tv.ui.screens.player.preview

import kotlin.math.abs

class SeekPreviewFrameProviderMemoryNearbyFrameAtInlinedSortedByClosure<T>(
    private val target: Long
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val ad = abs((a as Long) - target); val bd = abs((b as Long) - target)
        return ad.compareTo(bd)
    }
}
