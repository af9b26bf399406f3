/*
 * Comparator that orders episodes by ascending episode number, the same rule as the other episode
 * comparator.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.Episode
import java.util.Comparator

/** Orders episodes by episode number. */
class PlayerViewModelPersistNextEpisodeAfterCompletionInlinedSortedByClosure2 : Comparator<Episode> {
    override fun compare(o1: Episode, o2: Episode): Int {
        val i1 = o1.episodeNumber
        val i2 = o2.episodeNumber
        // Ties return 0 and keep the order the sort gives them.
        return compareValues(i1, i2)
    }
}
