/*
 * Wraps another comparator and, only when it reports a tie, sorts candidates whose hasN is false
 * before those where it is true, by comparing 0 against 1.
 */
package com.zenvaria.tv.data.api

class InAppYouTubeExtractorSortCandidatesInlinedThenByClosure(private val thenBy: Comparator<StreamCandidate>) : Comparator<StreamCandidate> {
    override fun compare(a: StreamCandidate, b: StreamCandidate): Int {
        val primary = thenBy.compare(a, b)
        if (primary != 0) return primary
        // Tie-break: candidates without hasN come first.
        val bHasN = if (b.hasN) 1 else 0
        val aHasN = if (a.hasN) 1 else 0
        return compareValues(aHasN, bHasN)
    }
}
