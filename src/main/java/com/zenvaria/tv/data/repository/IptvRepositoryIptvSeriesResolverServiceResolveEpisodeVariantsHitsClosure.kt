/*
 * Runs one episode-variant probe per resolver candidate. Every probe gets the same service,
 * provider key, credentials, network flag, season and episode, and only the candidate differs. The
 * caller passes in the scope that owns the child coroutines.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import com.zenvaria.tv.data.repository.IptvRepository.EpisodeVariantHit

// Probes every candidate concurrently in the given scope and merges all hits into one list.
internal class IptvRepositoryIptvSeriesResolverServiceResolveEpisodeVariantsHitsClosure(
    private val probeList: List<IptvRepository.ResolverCandidate>,
    private val service: IptvRepository.IptvSeriesResolverService,
    private val providerKey: String,
    private val creds: IptvRepository.XtreamCredentials,
    private val allowNetwork: Boolean,
    private val season: Int,
    private val episode: Int
) : suspend (CoroutineScope) -> List<EpisodeVariantHit> {
    /**
     * Hits stay in probeList order. An empty list returns empty, and if any probe throws, awaitAll
     * rethrows instead of returning partial hits.
     */
    override suspend fun invoke(scope: CoroutineScope): List<EpisodeVariantHit> =
        probeList.map { candidate ->
            scope.async(
                block = IptvRepositoryIptvSeriesResolverServiceResolveEpisodeVariantsHitsClosure1x1x1(
                    service, providerKey, creds, candidate, allowNetwork, season, episode
                )
            )
        }.awaitAll().flatten()
}
