/*
 * Adapts getWatchingNowCandidate to a suspend function of one String, passing the argument
 * straight to the repository.
 */
package com.zenvaria.tv.data.repository

internal class TraktRepositoryGetContinueWatchingWatchingNowDeferredClosure2x1x1(
    private val repository: TraktRepository
) : suspend (String) -> ContinueWatchingCandidate? {

    override suspend fun invoke(s: String): ContinueWatchingCandidate? =
        repository.getWatchingNowCandidate(s)
}
