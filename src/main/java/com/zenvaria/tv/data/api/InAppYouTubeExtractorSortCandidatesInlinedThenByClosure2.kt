/*
 * Wraps another comparator and, only on a tie, compares the extractor's containerPreference for
 * each candidate's ext in ascending order, so a lower preference value sorts first.
 */
package com.zenvaria.tv.data.api

class InAppYouTubeExtractorSortCandidatesInlinedThenByClosure2(
    private val thenBy: Comparator<StreamCandidate>,
    private val extractor: InAppYouTubeExtractor,
) : Comparator<StreamCandidate> {
    override fun compare(a: StreamCandidate, b: StreamCandidate): Int {
        val secondary = thenBy.compare(a, b)
        if (secondary != 0) return secondary

        val aPref = extractor.containerPreference(a.ext)
        val bPref = extractor.containerPreference(b.ext)
        return compareValues(aPref, bPref)
    }
}
