/*
 * Wraps a probe of one candidate series as a suspend function of a coroutine scope, so the
 * episode-variant resolver can run one per candidate; it only forwards its captured arguments to
 * the service.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.repository.IptvRepository.EpisodeVariantHit
import kotlinx.coroutines.CoroutineScope

// Probes one candidate series for the episode.
internal class IptvRepositoryIptvSeriesResolverServiceResolveEpisodeVariantsHitsClosure1x1x1(
    private val service: IptvRepository.IptvSeriesResolverService,
    private val providerKey: String,
    private val creds: IptvRepository.XtreamCredentials,
    private val candidate: IptvRepository.ResolverCandidate,
    private val allowNetwork: Boolean,
    private val season: Int,
    private val episode: Int
) : suspend (CoroutineScope) -> List<EpisodeVariantHit> {
    /**
     * The scope is unused; the hits are whatever probeCandidate returns.
     */
    override suspend fun invoke(scope: CoroutineScope): List<EpisodeVariantHit> =
        service.probeCandidate(providerKey, creds, candidate, allowNetwork, season, episode)
}
