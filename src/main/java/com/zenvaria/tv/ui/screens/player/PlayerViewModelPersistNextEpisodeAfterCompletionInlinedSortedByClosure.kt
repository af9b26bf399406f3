/*
 * Comparator that orders episodes by ascending episode number.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.Episode
import java.util.Comparator

/** Orders episodes by episode number. */
class PlayerViewModelPersistNextEpisodeAfterCompletionInlinedSortedByClosure : Comparator<Episode> {
    override fun compare(o1: Episode, o2: Episode): Int {
        val e1 = o1.episodeNumber
        val e2 = o2.episodeNumber
        // Equal episode numbers compare as 0, so the sort decides how ties are ordered.
        return compareValues(e1, e2)
    }
}
