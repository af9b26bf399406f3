/*
 * Fetches now/next program data for the channels of one Stalker portal and writes it into the
 * caller's shared `merged` map, keyed by full channel ID. Bulk `getEpg()` results come from a
 * repository cache keyed by portal and API cache identity, or from a fresh fetch that is then
 * cached. Only when that bulk result is empty and the portal has few enough channels does it query
 * `getShortEpg` per channel, bounded by a semaphore and cached per channel. Program lists keyed by
 * the portal's own channel IDs are then mapped back to the full IDs.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.StalkerApi
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.model.IptvProgram
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/** Fetches now/next EPG for one Stalker portal, falling back to per-channel `get_short_epg` when bulk EPG is empty. */
internal class IptvRepositoryFetchStalkerEpgForActivePortalsClosure2x1x1(
    private val stalkerChannels: List<IptvChannel>,
    private val portalId: String,
    private val api: StalkerApi,
    private val repository: IptvRepository,
    private val nowMs: Long,
    private val merged: ConcurrentHashMap<String, IptvNowNext>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val portal = portalId
        // Keeps only channels whose ID resolves to this portal, so other portals' channels never
        // reach its API calls.
        val batch = stalkerChannels.filter {
            StalkerPortalSupport.portalIdFromChannelId(it.id) == portal
        }
        if (batch.isEmpty()) {
            System.err.println("[Stalker-EPG] Portal $portal: no channels in batch, skipping")
            return
        }

        // Build origId -> prefixed channel ID map for correct matching
        val origIdToChannelId = buildMap {
            batch.forEach { channel ->
                val origId = channel.id.substringAfter(':', channel.id)
                // The part after the first colon becomes the key, e.g. "p1:123" gives "123"; an ID
                // with no colon is used whole. If two channels share a suffix, the later one wins.
                put(origId, channel.id)
            }
        }

        val cacheKey = IptvRepository.StalkerEpgPortalCacheKey(portal, api.getEpgCacheIdentity())
        val bulkCached = repository.stalkerEpgCache[cacheKey]
        // The cache hit requires age strictly below the TTL: with a 60000 ms TTL, an entry 59999
        // ms old is reused and one 60000 ms old is refetched.
        val programsByChannel = if (bulkCached != null && nowMs - bulkCached.fetchedAtMs < repository.stalkerEpgCacheTtlMs) {
            System.err.println(
                "[Stalker-EPG] Portal $portal: using cached getEpg() result (${bulkCached.programsByChannel.size} channels, age=${nowMs - bulkCached.fetchedAtMs}ms)"
            )
            bulkCached.programsByChannel
        } else {
            System.err.println("[Stalker-EPG] Portal $portal: requesting getEpg() for ${batch.size} channels")
            val bulkPrograms = try {
                api.getEpg(
                    startUnixSeconds = nowMs / 1000L,
                    limitPerChannel = repository.stalkerBulkProgramsPerChannelLimit
                )
            } catch (t: CancellationException) {
                throw t
            } catch (t: Throwable) {
                System.err.println("[Stalker-EPG] Portal $portal EPG fetch failed: ${t.message}")
                emptyList()
            }
            val compactedBulk = repository.compactStalkerProgramsByChannel(bulkPrograms, nowMs)
            repository.stalkerEpgCache[cacheKey] = IptvRepository.StalkerEpgCacheEntry(
                fetchedAtMs = nowMs,
                programsByChannel = compactedBulk
            )
            compactedBulk
        }
        System.err.println("[Stalker-EPG] Portal $portal: getEpg() retained ${programsByChannel.size} channels")

        // Large portals skip the fallback: with a limit of 50, a portal of 80 channels with empty
        // bulk EPG gets nothing merged, returning at the empty check below.
        val shouldUseShortEpgFallback =
            programsByChannel.isEmpty() && origIdToChannelId.size <= repository.stalkerShortEpgFallbackMaxChannels
        val effectiveProgramsByChannel = if (shouldUseShortEpgFallback) {
            System.err.println("[Stalker-EPG] Portal $portal: bulk EPG empty, falling back to get_short_epg for ${origIdToChannelId.size} channels")
            val fallbackConcurrency = repository.stalkerShortEpgFallbackConcurrency
            // The semaphore caps concurrent `getShortEpg` calls; `coroutineScope` waits for every
            // child before the result map is used.
            val fallbackGate = Semaphore(fallbackConcurrency)
            val shortEpgResult = ConcurrentHashMap<String, List<IptvProgram>>()
            coroutineScope {
                origIdToChannelId.keys.map { origId ->
                    async {
                        fallbackGate.withPermit {
                            val shortCacheKey = IptvRepository.StalkerShortEpgCacheKey(cacheKey, origId)
                            val cached = repository.stalkerShortEpgCache[shortCacheKey]
                            val programs = if (cached != null && nowMs - cached.fetchedAtMs < repository.stalkerShortEpgCacheTtlMs) {
                                cached.programs
                            } else {
                                val short = try {
                                    api.getShortEpg(origId)
                                } catch (t: CancellationException) {
                                    throw t
                                } catch (_: Throwable) {
                                    emptyList()
                                }
                                // Only programs compacted under this same original ID are kept;
                                // anything else, or a failed call, stores an empty list in the
                                // cache.
                                val compacted = repository.compactStalkerProgramsByChannel(short, nowMs)[origId]
                                val stored = compacted ?: emptyList()
                                repository.stalkerShortEpgCache[shortCacheKey] =
                                    IptvRepository.StalkerShortEpgCacheEntry(nowMs, stored)
                                stored
                            }
                            shortEpgResult[origId] = programs
                        }
                    }
                }.awaitAll()
            }
            shortEpgResult
        } else {
            programsByChannel
        }
        // The identity check is true only when the fallback branch produced a new map.
        if (effectiveProgramsByChannel !== programsByChannel) {
            val nonEmpty = effectiveProgramsByChannel.count { it.value.isNotEmpty() }
            System.err.println("[Stalker-EPG] Portal $portal: get_short_epg fallback retained $nonEmpty channels")
        }
        if (effectiveProgramsByChannel.isEmpty()) return

        // Counts programs, not channels, whose key matches no channel in this batch.
        var unknownMatches = 0
        effectiveProgramsByChannel.forEach { (origId, entries) ->
            // Use prefixed channel ID for correct matching
            val channelId = origIdToChannelId[origId]
            if (channelId == null) {
                unknownMatches += entries.size
                return@forEach
            }
            // When no now/next can be derived, the channel is skipped and any earlier value in
            // `merged` stays.
            val nowNext = repository.stalkerNowNextFromPrograms(entries, nowMs) ?: return@forEach
            merged[channelId] = nowNext
        }
        // `merged.size` is the size of the whole shared map, so it can include entries this portal
        // did not write.
        System.err.println("[Stalker-EPG] Portal $portal: matched ${merged.size} channels, skippedUnknownChannel=$unknownMatches")
    }
}
