/*
 * Comparator that scores each subtitle's id against streamSrc with weightedSubtitleScore, so that
 * higher scores sort earlier.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.util.weightedSubtitleScore
import java.util.Comparator

// Orders subtitles by descending weighted score for the given source.
class PlayerViewModelFindBestSubtitleMatchInvokeSuspendInlinedSortedByDescendingClosure1x2(private val streamSrc: String) : Comparator<Subtitle> {
    override fun compare(a: Subtitle, b: Subtitle): Int {
        // Scoring b into left gives the descending order: for scores a=2 and b=7, compareValues(7,
        // 2) is positive, so b comes before a.
        val left = weightedSubtitleScore(streamSrc, b.id)
        val right = weightedSubtitleScore(streamSrc, a.id)
        return compareValues(left, right)
    }
}
