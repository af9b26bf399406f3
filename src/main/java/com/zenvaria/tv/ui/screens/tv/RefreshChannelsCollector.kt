/*
 * Handles a freshly loaded channel list. It groups the list and re-derives cached Now/Next on the
 * IO dispatcher. It then merges that over the current guide and publishes a capped snapshot with
 * loading cleared. Only after that does it start EPG warm-up and complete backfill.
 */
package com.zenvaria.tv.ui.screens.tv

import com.zenvaria.tv.data.model.IptvChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TvViewModel.collectRefreshedChannels(list: List<IptvChannel>) {
    val previous = _uiState.value.snapshot
    // LinkedHashMap keeps groups in first-seen order, and blank group names are filed under
    // "Uncategorized".
    val grouped = LinkedHashMap<String, MutableList<IptvChannel>>()
    list.forEach { channel ->
        val group = channel.group.ifBlank { "Uncategorized" }
        grouped.getOrPut(group) { mutableListOf() }.add(channel)
    }
    val current = _uiState.value
    val snapshot = previous.copy(channels = list, groupedChannels = grouped)

    // Re-derive Now/Next from the cache and merge it over the previous map.
    val cachedNowNext = withContext(Dispatchers.IO) {
        loadCachedNowNext(
            channels = list,
            currentState = current,
            seedSnapshot = snapshot,
            freshGrouped = grouped
        )
    }
    // State is read again after the IO switch, so the merge builds on whatever state exists after
    // the suspension.
    val latest = _uiState.value
    val mergedNowNext = if (cachedNowNext.isNotEmpty()) {
        // Cached entries replace older ones for the same channel id, and other ids keep their
        // earlier Now/Next.
        LinkedHashMap(latest.snapshot.nowNext).apply { putAll(cachedNowNext) }
    } else {
        latest.snapshot.nowNext
    }

    val mergedSnapshot = latest.snapshot.copy(channels = list, groupedChannels = grouped, nowNext = mergedNowNext)
    // The ids that just got cached Now/Next are passed to the capping step as preferred channels.
    setUiState(
        latest.copy(
            isLoading = false,
            error = null,
            loadingMessage = null,
            loadingPercent = 0,
            snapshot = capLargeListGuideSnapshot(
                snapshot = mergedSnapshot,
                grouped = grouped,
                session = latest.tvSession,
                preferredChannelIds = cachedNowNext.keys
            )
        )
    )
    startFullEpgWarmup()
    startCompleteEpgBackfill()
}
