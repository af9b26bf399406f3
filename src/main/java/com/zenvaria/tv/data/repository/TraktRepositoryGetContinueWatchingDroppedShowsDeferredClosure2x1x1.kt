/*
 * Wraps getAllDroppedShows as a suspend function value of the access token, so it can be passed
 * wherever a token-taking block is expected.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktHiddenItem

/** Reads every dropped show with the access token it is handed. */
internal class TraktRepositoryGetContinueWatchingDroppedShowsDeferredClosure2x1x1(
    private val repository: TraktRepository
) : suspend (String) -> List<TraktHiddenItem> {
    override suspend fun invoke(accessToken: String): List<TraktHiddenItem> =
        repository.getAllDroppedShows(accessToken)
}
