/*
 * Captures the media type, id and anime flag so a watchlist removal can run on each provider it is
 * invoked with, returning that provider's Boolean.
 */
package com.zenvaria.tv.data.repository.sync

import com.zenvaria.tv.data.model.MediaType

internal class RemoteSyncManagerRemoveFromWatchlistClosure2(
    private val mediaType: MediaType,
    private val tmdbId: Int,
    private val isAnime: Boolean
) : suspend (RemoteSyncProvider) -> Boolean {
    override suspend fun invoke(provider: RemoteSyncProvider): Boolean =
        provider.removeFromWatchlist(mediaType, tmdbId, isAnime)
}
