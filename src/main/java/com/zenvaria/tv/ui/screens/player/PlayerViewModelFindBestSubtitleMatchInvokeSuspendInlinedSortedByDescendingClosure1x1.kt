/*
 * Comparator built around one fixed source string, scoring each subtitle's id with
 * weightedSubtitleScore.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.util.weightedSubtitleScore
import java.util.Comparator

// Orders subtitles by descending weighted score for the given source.
class PlayerViewModelFindBestSubtitleMatchInvokeSuspendInlinedSortedByDescendingClosure1x1(private val earlySrc: String) : Comparator<Subtitle> {
    override fun compare(a: Subtitle, b: Subtitle): Int {
        // The operands are swapped: b is scored first, which reverses the order. If a scores 5 and
        // b scores 3, compareValues(3, 5) is negative, so a comes first.
        val left = weightedSubtitleScore(earlySrc, b.id)
        val right = weightedSubtitleScore(earlySrc, a.id)
        return compareValues(left, right)
    }
}
