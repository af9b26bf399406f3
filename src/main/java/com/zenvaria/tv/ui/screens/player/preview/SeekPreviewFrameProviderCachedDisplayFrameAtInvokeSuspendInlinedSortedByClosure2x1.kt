/*
 * Compares elements as Longs by distance from target: with target 10000, 9000 (1000 away) precedes
 * 12000 (2000).
 */
package com.zenvaria.tv.ui.screens.player.preview

import kotlin.math.abs

class SeekPreviewFrameProviderCachedDisplayFrameAtInvokeSuspendInlinedSortedByClosure2x1<T>(
    private val target: Long
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val ad = abs((a as Long) - target); val bd = abs((b as Long) - target)
        return ad.compareTo(bd)
    }
}
