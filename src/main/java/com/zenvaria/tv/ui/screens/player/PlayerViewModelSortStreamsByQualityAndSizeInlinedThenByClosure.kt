/*
 * Extends an existing comparator with a tie-breaker on playback host health penalty, for sorting
 * pairs whose second element is a StreamSource.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.StreamSource

class PlayerViewModelSortStreamsByQualityAndSizeInlinedThenByClosure<T>(private val thisThenBy: Comparator<T>, private val model: PlayerViewModel) : Comparator<T> {

    override fun compare(
        o: T,
        o1: T,
    ): Int {
        val compare = thisThenBy.compare(o, o1)
        return if (compare != 0) {
            compare
        } else {
            // Elements must be pairs holding a StreamSource second, otherwise the
            // casts throw.
            val a = model.streamRepository.getPlaybackHostHealthPenalty((o as Pair<*, *>).second as StreamSource)
            val b = model.streamRepository.getPlaybackHostHealthPenalty((o1 as Pair<*, *>).second as StreamSource)
            // Ascending order puts the smaller penalty first, so penalties 0 and 3 give a negative
            // result and o sorts ahead of o1.
            kotlin.comparisons.compareValues(a, b)
        }
    }
}
