/*
 * Sorts external ratings by where their source appears in RATING_SOURCE_ORDER. Sources missing
 * from it get Int.MAX_VALUE and sort after all listed ones.
 */
package com.zenvaria.tv.data.repository

import java.util.Comparator

class MdbListRepositoryGetExternalRatingsInvokeSuspendInlinedSortedByClosure2x1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val aIdx = MdbListRepository.RATING_SOURCE_ORDER.indexOf((a as MdbExternalRating).source)
            .takeIf { it >= 0 } ?: Int.MAX_VALUE
        val bIdx = MdbListRepository.RATING_SOURCE_ORDER.indexOf((b as MdbExternalRating).source)
            .takeIf { it >= 0 } ?: Int.MAX_VALUE
        return compareValues(aIdx, bIdx)
    }
}
