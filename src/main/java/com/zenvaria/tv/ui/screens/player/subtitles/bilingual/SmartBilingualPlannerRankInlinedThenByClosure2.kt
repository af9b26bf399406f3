/*
 * Falls back only when the wrapped comparator ties. It then orders pairs by their first element in
 * natural ascending order, and compareValues puts a null first.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

class SmartBilingualPlannerRankInlinedThenByClosure2<T>(
    private val comparator: Comparator<T>,
) : Comparator<T> {
    override fun compare(o: T, other: T): Int {
        comparator.compare(o, other).let { if (it != 0) return it }
        val result = compareValues(
            (o as Pair<*, *>).first as Comparable<*>?,
            (other as Pair<*, *>).first as Comparable<*>?,
        )
        return result
    }
}
