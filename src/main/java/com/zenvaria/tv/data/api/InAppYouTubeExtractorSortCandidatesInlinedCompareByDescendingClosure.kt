package com.zenvaria.tv.data.api

/** Orders candidates by score, highest first. */
class InAppYouTubeExtractorSortCandidatesInlinedCompareByDescendingClosure : Comparator<StreamCandidate> {
    /**
     * Arguments are swapped, so a higher score sorts first.
     */
    override fun compare(a: StreamCandidate, b: StreamCandidate) = compareValues(b.score, a.score)
}
