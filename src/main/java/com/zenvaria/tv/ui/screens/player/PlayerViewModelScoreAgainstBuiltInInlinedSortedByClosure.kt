/*
 * Compares elements by their ScoredCandidate score, giving ascending order.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.ui.screens.player.PlayerViewModel.ScoredCandidate

/**
 * Orders candidates by ascending score.
 */
class PlayerViewModelScoreAgainstBuiltInInlinedSortedByClosure<T> : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        // compareValues places a null score before any value.
        return compareValues(
            (a as ScoredCandidate).score as Long?,
            (b as ScoredCandidate).score as Long?
        )
    }
}
