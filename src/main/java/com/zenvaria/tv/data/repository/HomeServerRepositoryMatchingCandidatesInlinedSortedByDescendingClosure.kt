package com.zenvaria.tv.data.repository

/** Orders (candidate, score) pairs by descending score. */
class HomeServerRepositoryMatchingCandidatesInlinedSortedByDescendingClosure<T> : Comparator<T> {
    /**
     * Scores are truncated to Int before comparing, so 2.9 and 2.1 tie.
     */
    override fun compare(a: T, b: T): Int =
        compareValues(((b as Pair<*, *>).second as Number).toInt(), ((a as Pair<*, *>).second as Number).toInt())
}
