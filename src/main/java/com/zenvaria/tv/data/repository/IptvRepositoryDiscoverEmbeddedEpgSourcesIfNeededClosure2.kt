package com.zenvaria.tv.data.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Reads the embedded EPG URLs from the M3U header of every candidate playlist concurrently.
 * A playlist whose header could be read is remembered in [IptvRepository.embeddedEpgHeadersRead].
 */
internal class IptvRepositoryDiscoverEmbeddedEpgSourcesIfNeededClosure2(
    private val candidates: List<IptvPlaylistEntry>,
    private val repository: IptvRepository
) : suspend (CoroutineScope) -> List<List<String>> {
    override suspend fun invoke(scope: CoroutineScope): List<List<String>> =
        candidates.map { playlist ->
            scope.async(Dispatchers.IO) {
                // Each candidate runs on the IO dispatcher in its own async; awaitAll rethrows the
                // first failure and returns results in candidate order.
                val urls = repository.discoverM3uHeaderEpgUrls(playlist.m3uUrl)
                // Null means the header was not read, so the playlist stays unmarked; an empty
                // list still marks it as read.
                if (urls != null) repository.embeddedEpgHeadersRead.add(playlist.m3uUrl)
                urls.orEmpty()
            }
        }.awaitAll()
}
