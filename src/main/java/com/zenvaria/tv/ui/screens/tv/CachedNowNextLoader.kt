/*
 * Rebuilds Now/Next entries from the repository's cached guide, but only for a chosen set of
 * channel ids.
 */
package com.zenvaria.tv.ui.screens.tv

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.model.IptvSnapshot

internal suspend fun TvViewModel.loadCachedNowNext(
    channels: List<IptvChannel>,
    currentState: TvUiState,
    seedSnapshot: IptvSnapshot,
    freshGrouped: Map<String, List<IptvChannel>>
): Map<String, IptvNowNext> {
    val epgChannelIds = if (isLargeIptvList(channels.size)) {
        // For large lists, the priority pass runs on a copy of the state seeded with the fresh
        // snapshot and groups rather than the stale ones, and keeps at most 360 ids.
        buildPriorityEpgChannelIds(
            currentState.copy(
                snapshot = seedSnapshot,
                groups = freshGrouped.keys.toList(),
                groupedChannels = freshGrouped
            ),
            maxChannels = 360
        )
    } else {
        channels
            .asSequence()
            .map { it.id }
            .toCollection(linkedSetOf())
    }
    // A null result from the repository becomes an empty map.
    return iptvRepository.reDeriveCachedNowNext(epgChannelIds) ?: emptyMap()
}
