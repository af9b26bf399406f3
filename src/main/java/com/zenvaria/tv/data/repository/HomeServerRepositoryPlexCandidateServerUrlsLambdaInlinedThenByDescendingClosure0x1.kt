/*
 * Breaks ties from the wrapped comparator by placing connections whose uri starts with https,
 * ignoring case, first.
 */
package com.zenvaria.tv.data.repository

/** Falls back to https connections first when the wrapped comparator ties. */
class HomeServerRepositoryPlexCandidateServerUrlsLambdaInlinedThenByDescendingClosure0x1<T>(
    private val comparator: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val result = comparator.compare(a, b)
        if (result != 0) return result
        return compareValues(
            (b as HomeServerRepository.PlexResourceConnection).uri.startsWith("https://", true),
            (a as HomeServerRepository.PlexResourceConnection).uri.startsWith("https://", true)
        )
    }
}
