/*
 * Orders Plex resource connections so that those both local and not relayed come before all
 * others.
 */
package com.zenvaria.tv.data.repository

/** Puts local, non-relay connections first. */
class HomeServerRepositoryPlexCandidateServerUrlsLambdaInlinedCompareByDescendingClosure0x1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val aConnection = a as HomeServerRepository.PlexResourceConnection
        val bConnection = b as HomeServerRepository.PlexResourceConnection
        // Arguments are swapped to sort descending: with a local non-relay and b remote, this is
        // compareValues(false, true), which is negative, so a sorts first.
        return compareValues(
            bConnection.local && !bConnection.relay,
            aConnection.local && !aConnection.relay
        )
    }
}
