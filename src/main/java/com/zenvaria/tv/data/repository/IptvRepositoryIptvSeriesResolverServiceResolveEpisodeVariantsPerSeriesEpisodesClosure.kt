/*
 * Fetches series info for each bound series id in parallel inside the caller's scope. All requests
 * share one provider key, the same credentials and the same network flag.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

// Loads the series info of every bound series concurrently, paired with its series id.
internal class IptvRepositoryIptvSeriesResolverServiceResolveEpisodeVariantsPerSeriesEpisodesClosure(
    private val boundSeriesIds: List<Int>,
    private val service: IptvRepository.IptvSeriesResolverService,
    private val providerKey: String,
    private val creds: IptvRepository.XtreamCredentials,
    private val allowNetwork: Boolean
) : suspend (CoroutineScope) -> List<Pair<Int, Any?>> {
    /**
     * Output order matches boundSeriesIds, and a duplicate id is loaded and returned once per
     * occurrence. If any load fails, awaitAll throws rather than returning the rest.
     */
    override suspend fun invoke(scope: CoroutineScope): List<Pair<Int, Any?>> =
        boundSeriesIds.map { seriesId ->
            scope.async {
                Pair(
                    seriesId,
                    service.loadSeriesInfo(providerKey, creds, seriesId, allowNetwork)
                )
            }
        }.awaitAll()
}
