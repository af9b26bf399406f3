/*
 * Refreshes now/next guide data for a set of requested channels and returns the updated entries,
 * or null when no channel qualifies or no guide data was found. Allowed channels are grouped by
 * Xtream credentials, and each group gets full catch-up or short EPG listings, mapped back to
 * channel ids through lookup tables. Stalker portal guides are added next, and then, unless full
 * catch-up history is preferred, an XML guide fills channels that still lack program data. The
 * merged result updates the repository's cachedNowNext and cachedEpgAt and is persisted to the EPG
 * index, while emptyShortEpgCooldownUntil is read before each group's fetch and updated after it.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.IptvNowNext
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/**
 * Holds the refresh parameters: a positive maxChannels caps the requested ids, and
 * preferFullCatchupHistory turns on full catch-up fetching and turns off the cooldown skip, the
 * cooldown recording and the XML fallback.
 */
internal class IptvRepositoryRefreshEpgForChannelsClosure2(
    private val repository: IptvRepository,
    private val maxChannels: Int,
    private val channelIds: Set<String>,
    private val preferFullCatchupHistory: Boolean
) : suspend (CoroutineScope) -> Map<String, IptvNowNext>? {

    override suspend fun invoke(scope: CoroutineScope): Map<String, IptvNowNext>? {
        return with(repository) {
            val config = observeConfig().first()
            // take keeps the first ids in the set's iteration order, so maxChannels 50 with 200
            // ids uses 50, while 0 or a negative value keeps all of them.
            val requestedIds = if (maxChannels > 0) channelIds.take(maxChannels).toSet() else channelIds
            val candidateChannels = channelsForEpgRefresh(requestedIds)
            val targetChannels = candidateChannels.filter { isGuideAllowed(config, it) }

            System.err.println("[EPG-Refresh] refreshEpgForChannels: requested=${requestedIds.size} resolved=${targetChannels.size}")
            // Null rather than an empty map tells the caller that nothing was eligible for
            // refresh.
            if (targetChannels.isEmpty()) return null

            val groups = groupXtreamChannelsByCredentials(config, targetChannels)
            // Cached channels plus the targets form the wider lookup set, and distinctBy keeps the
            // first occurrence, so the cached copy wins when both share an id.
            val catchupLookupChannels = (
                cachedChannels +
                    targetChannels
                )
                .distinctBy { it.id }
            val catchupGroups = groupXtreamChannelsByCredentials(config, catchupLookupChannels)
            // Collects guide entries by channel id across all sources; later Xtream groups and
            // Stalker results overwrite same-id entries, while the XML step only fills gaps.
            val merged = ConcurrentHashMap<String, IptvNowNext>()
            var totalListings = 0
            var totalErrors = 0

            groups.forEach { (credentials, providerChannels) ->
                val cacheKey = "${credentials.baseUrl}|${credentials.username}"
                val now = System.currentTimeMillis()
                // Large providers that recently returned an empty short EPG are skipped until the cooldown ends.
                val isLargeBatch = providerChannels.size >= startupShortEpgChannelLimit
                val cooldownUntil = if (isLargeBatch) {
                    emptyShortEpgCooldownUntil[cacheKey] ?: 0L
                } else 0L
                // The group is skipped only for large batches outside full-catch-up mode; for
                // example, a cooldown ending 360000 ms from now logs 360s remaining.
                if (cooldownUntil > now && !preferFullCatchupHistory) {
                    val remainingSeconds = (cooldownUntil - now) / 1000L
                    System.err.println("[EPG-Refresh] Skipping empty short EPG provider ${credentials.baseUrl} for ${remainingSeconds}s")
                    return@forEach
                }
                // Listings are matched against every known channel under these credentials, so
                // guide rows can land on channels beyond the requested ones, with providerChannels
                // as the fallback when that group is missing or empty.
                val lookupChannels = catchupGroups[credentials]?.takeIf { it.isNotEmpty() }
                    ?.let { broaderProviderChannels ->
                        scopedProviderGuideLookupChannels(providerChannels, broaderProviderChannels)
                    }
                    ?: providerChannels
                val epgLookup = LinkedHashMap<String, MutableList<String>>()
                val streamIdLookup = LinkedHashMap<String, MutableList<String>>()
                // Each channel is indexed under its epgId, tvgName and variantKey, and every key
                // holds a list because several channels can share one.
                lookupChannels.forEach { channel ->
                    channel.epgId?.let { addChannelIdToLookup(epgLookup, it, channel.id) }
                    channel.tvgName?.let { addChannelIdToLookup(epgLookup, it, channel.id) }
                    channel.variantKey?.let { addChannelIdToLookup(epgLookup, it, channel.id) }
                    resolveXtreamStreamId(channel)?.let { streamId ->
                        streamIdLookup.getOrPut(streamId.toInt().toString()) { mutableListOf() }.add(channel.id)
                    }
                }

                val channelSample = describeEpgChannels(providerChannels)
                System.err.println("[EPG-Refresh] Fetching short EPG for ${providerChannels.size} requested channels from ${credentials.baseUrl}; sample=$channelSample")
                // Only the requested channels' stream ids are fetched; the wider lookup set
                // affects mapping only.
                val streamIds = providerChannels.mapNotNull { resolveXtreamStreamId(it) }
                var providerErrors = 0
                // Full catch-up is attempted only when it is preferred and the group has at most
                // fullCatchupHistoryChannelLimit channels.
                val shouldFetchFullCatchup = preferFullCatchupHistory &&
                    providerChannels.size <= fullCatchupHistoryChannelLimit
                val fullCatchupListings = if (!shouldFetchFullCatchup) {
                    emptyList()
                } else {
                    fetchXtreamFullEpgListingsAsync(
                        credentials,
                        streamIds,
                        xtreamFullCatchupEpgTimeout(streamIds.size)
                    ) { _, latestError ->
                        if (latestError) {
                            // Both fetch paths add to the same per-provider error count, which
                            // later decides whether an empty result may start a cooldown.
                            providerErrors++
                        }
                    }
                }
                // Falls back to the short EPG when full catch-up was skipped or returned nothing,
                // and a group of 100 channels, being 128 or fewer, uses the visible short limit.
                val listings = fullCatchupListings.ifEmpty {
                    val xtreamShortLimit = if (providerChannels.size <= 128) {
                        xtreamVisibleShortEpgLimit
                    } else {
                        xtreamShortEpgLimit
                    }
                    fetchXtreamEpgListingsAsync(
                        credentials,
                        streamIds,
                        xtreamShortEpgTimeout(streamIds.size),
                        xtreamShortLimit,
                        preferFullCatchupHistory
                    ) { _, latestError ->
                        if (latestError) {
                            providerErrors++
                        }
                    }
                }
                totalListings += listings.size
                totalErrors += providerErrors
                System.err.println("[EPG-Refresh] Provider done: ${listings.size} listings, $providerErrors errors fullCatchup=$shouldFetchFullCatchup")
                if (listings.isEmpty()) {
                    // A 10-minute cooldown is recorded only for an error-free empty answer to a
                    // large batch, so empty results caused by errors do not suppress the next
                    // attempt.
                    if (providerErrors == 0 && !preferFullCatchupHistory && isLargeBatch) {
                        emptyShortEpgCooldownUntil[cacheKey] = System.currentTimeMillis() + 10 * 60_000L
                    }
                } else {
                    // Any non-empty answer clears the provider's cooldown straight away.
                    emptyShortEpgCooldownUntil.remove(cacheKey)
                    val nowNext = buildNowNextFromXtreamListings(
                        credentials,
                        listings,
                        epgLookup,
                        streamIdLookup,
                        lookupChannels.associateBy { it.id },
                        preferFullCatchupHistory
                    )
                    if (nowNext.isNotEmpty()) merged.putAll(nowNext)
                }
            }

            // Stalker portal channels are fetched separately from the Xtream batches.
            val stalkerTargets = targetChannels.filter { channel ->
                StalkerPortalSupport.portalIdFromChannelId(channel.id) != null
            }
            System.err.println("[EPG-Refresh] refreshEpgForChannels: batch=${targetChannels.size} stalkerChannels=${stalkerTargets.size} cachedStalkerApis=${cachedStalkerApis.keys}")
            if (stalkerTargets.isNotEmpty()) {
                // A Stalker failure is logged and treated as no data, so the Xtream results
                // gathered so far are kept.
                val stalkerResult = runCatching {
                    fetchStalkerEpgForActivePortals(cachedStalkerApis, stalkerTargets)
                }.getOrElse { error ->
                    System.err.println("[EPG-Refresh] fetchStalkerEpgForActivePortals threw: ${error.message}")
                    emptyMap()
                }
                if (stalkerResult.isNotEmpty()) {
                    merged.putAll(stalkerResult)
                }
            }

            // XML guide fallback for target channels still missing program data;
            // skipped when full catch-up history is preferred.
            var xmlFetchedMissingKeys = emptySet<String>()
            if (!preferFullCatchupHistory) {
                // Ids of all Xtream-grouped channels are passed to the XML fetch alongside the
                // channels that still lack data.
                val providerIdsForThisBatch = groups.values.flatten().map { it.id }.toSet()
                val missingXmlTargets = targetChannels.filter { !hasProgramData(merged[it.id]) }
                if (missingXmlTargets.isNotEmpty()) {
                    val guide = fetchVisibleXmlEpgForChannels(
                        config,
                        missingXmlTargets,
                        providerIdsForThisBatch
                    )
                    // Records indexed ids that still had no program data before the XML merge, so
                    // their XML-filled guides can be left out of persistence.
                    xmlFetchedMissingKeys = guide.alreadyIndexed.filter { id ->
                        !hasProgramData(merged[id])
                    }.toSet()
                    // XML entries only fill gaps, and they never replace an entry that already has
                    // program data.
                    guide.guide.forEach { (id, nowNext) ->
                        if (!hasProgramData(merged[id])) {
                            merged[id] = nowNext
                        }
                    }
                }
            }

            if (merged.isEmpty()) return null
            // Each new slice is merged with that channel's previously cached entry, and only ids
            // present in merged change in the cache.
            val updated = merged.mapValues { (id, now) -> mergeCachedGuideSlice(cachedNowNext[id], now) }
            cachedNowNext.putAll(updated)

            // This same timestamp is stored with the persisted index entries.
            cachedEpgAt = System.currentTimeMillis()
            // Guides filled by the XML fallback for already-indexed channels stay in the in-memory cache
            // but are not persisted to the EPG index.
            val providerEpgSnapshot = if (xmlFetchedMissingKeys.isEmpty()) {
                updated
            } else {
                // For example, three updated ids with one in xmlFetchedMissingKeys leave two to
                // persist.
                updated.filterKeys { it !in xmlFetchedMissingKeys }
            }
            if (providerEpgSnapshot.isNotEmpty()) {
                persistEpgIndexChannels(config, providerEpgSnapshot, cachedEpgAt)
            }

            System.err.println("[EPG-Refresh] Updated ${updated.size} channels in cache from $totalListings listings, $totalErrors errors")
            // The returned map still includes XML-filled entries that were kept out of the
            // persisted snapshot.
            updated
        }
    }
}
