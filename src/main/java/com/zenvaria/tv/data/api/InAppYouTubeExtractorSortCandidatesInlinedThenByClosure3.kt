/*
 * Wraps another comparator and, only on a tie, orders candidates by ascending priority, so a
 * smaller priority number comes first.
 */
package com.zenvaria.tv.data.api

class InAppYouTubeExtractorSortCandidatesInlinedThenByClosure3(private val thenBy: Comparator<StreamCandidate>) : Comparator<StreamCandidate> {
    override fun compare(a: StreamCandidate, b: StreamCandidate): Int {
        val tertiary = thenBy.compare(a, b)
        if (tertiary != 0) return tertiary

        return compareValues(a.priority, b.priority)
    }
}
