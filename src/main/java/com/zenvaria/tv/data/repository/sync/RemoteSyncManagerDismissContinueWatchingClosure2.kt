/*
 * Captures a title plus an optional season and episode, and forwards them, nulls included, to
 * dismissContinueWatching on whichever provider it is invoked with.
 */
package com.zenvaria.tv.data.repository.sync

import com.zenvaria.tv.data.model.MediaType

internal class RemoteSyncManagerDismissContinueWatchingClosure2(
    private val mediaType: MediaType,
    private val tmdbId: Int,
    private val season: Int?,
    private val episode: Int?
) : suspend (RemoteSyncProvider) -> Boolean {
    override suspend fun invoke(provider: RemoteSyncProvider): Boolean =
        provider.dismissContinueWatching(mediaType, tmdbId, season, episode)
}
