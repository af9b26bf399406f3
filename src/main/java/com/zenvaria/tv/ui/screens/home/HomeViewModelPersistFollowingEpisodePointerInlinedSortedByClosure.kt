/*
 * Supplies a generic Comparator whose elements must in fact be Episode instances.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Episode

/** Orders episodes by ascending episode number. */
class HomeViewModelPersistFollowingEpisodePointerInlinedSortedByClosure<T> : Comparator<T> {
    /**
     * Non-Episode arguments fail the cast with ClassCastException; equal episode numbers compare
     * as zero.
     */
    override fun compare(a: T, b: T): Int =
        compareValues((a as Episode).episodeNumber, (b as Episode).episodeNumber)
}
