package com.zenvaria.tv.data.repository

/** Falls back to non-relay connections first when the wrapped comparator ties. */
class HomeServerRepositoryPlexCandidateServerUrlsLambdaInlinedThenByClosure0x1<T>(
    private val comparator: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val result = comparator.compare(a, b)
        if (result != 0) return result
        // In ascending order false sorts before true, so among ties non-relay connections come
        // before relayed ones.
        return compareValues(
            (a as HomeServerRepository.PlexResourceConnection).relay,
            (b as HomeServerRepository.PlexResourceConnection).relay
        )
    }
}
