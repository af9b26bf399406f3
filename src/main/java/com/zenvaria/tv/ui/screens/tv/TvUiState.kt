/*
 * Holds the live TV screen's state and turns a playlist snapshot into what the category rail
 * shows. setPreparedContent reads the snapshot's channels, hidden groups, saved group order and
 * favourites. It returns the channel lookup, the group names in display order and each group's
 * channels, with the favourite channels as a leading group. playlistIdOf ties a channel to its
 * playlist for the per-playlist hidden keys, and isLargeIptvList sets the size from which a list
 * counts as large.
 */
package com.zenvaria.tv.ui.screens.tv

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvSnapshot
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.data.repository.IptvConfig
import com.zenvaria.tv.data.repository.IptvTvSessionState

/**
 * State of the live TV screen: the playlist snapshot with its guide, the visible groups in their
 * order with each group's channels, a channel lookup by id, and the loading progress.
 */
data class TvUiState(
    val config: IptvConfig = IptvConfig(),
    val snapshot: IptvSnapshot = IptvSnapshot(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val loadingMessage: String? = null,
    val loadingPercent: Int = 0,
    val groups: List<String> = emptyList(),
    val groupedChannels: Map<String, List<IptvChannel>> = emptyMap(),
    val channelsByGroup: Map<String, List<IptvChannel>> = emptyMap(),
    val channelLookup: Map<String, IptvChannel> = emptyMap(),
    val tvSession: IptvTvSessionState = IptvTvSessionState(),
    val epgLoadingChannelIds: Set<String> = emptySet(),
    val epgBackfillInProgress: Boolean = false,
) {
    /** True when a playlist or portal is set up, so the screen lists channels rather than setup. */
    val isConfigured: Boolean
        get() = config.m3uUrl.isNotBlank() ||
            config.playlists.any { it.enabled && it.m3uUrl.isNotBlank() } ||
            config.stalkerPortals.isNotEmpty()
}

/** The three pieces of [TvUiState] worked out from a snapshot before they are published. */
internal data class TvPreparedContent(
    val channelLookup: Map<String, IptvChannel>,
    val groups: List<String>,
    val channelsByGroup: Map<String, List<IptvChannel>>,
)

/** Name of the group that gathers the favourite channels, shown first when there are any. */
const val FAVORITES_GROUP = "Favorites"

/**
 * The lookup, visible groups and per-group channels of [state]: groups in the saved order (the
 * rest in playlist order), favourite groups first, hidden groups left out; the favourite channels
 * form their own group at the top.
 */
internal fun setPreparedContent(state: TvUiState): TvPreparedContent {
    val snapshot = state.snapshot
    // Hidden groups and the saved order are stored per playlist ("playlist::group"); a channel's
    // playlist is the part of its id before the first ':'.
    val hidden = snapshot.hiddenGroups
    // A LinkedHashMap keeps groups in the order their first channel appears in the playlist, and
    // that is the fallback order.
    val grouped = LinkedHashMap<String, MutableList<IptvChannel>>()
    snapshot.channels.forEach { channel ->
        val group = channel.group.ifBlank { "Uncategorized" }
        if (PlaylistGroupKey.build(playlistIdOf(channel), group) in hidden) return@forEach
        grouped.getOrPut(group) { mutableListOf() }.add(channel)
    }
    val savedOrder = snapshot.groupOrder.map { PlaylistGroupKey(it).groupName }.distinct()
    // Saved groups come first in saved order, and saved names no visible channel uses are dropped.
    // For example, saved [Sports] with playlist groups [News, Uncategorized, Sports] gives
    // [Sports, News, Uncategorized].
    val ordered = savedOrder.filter { it in grouped } + grouped.keys.filterNot { it in savedOrder }
    val favorites = snapshot.favoriteGroups.toSet()
    // sortedBy is stable, so favourites move up without changing the order inside either half:
    // with News a favourite, the example becomes [News, Sports, Uncategorized].
    val visible = ordered.sortedBy { if (it in favorites) 0 else 1 }
    val lookup = snapshot.channels.associateBy { it.id }
    val byGroup = LinkedHashMap<String, List<IptvChannel>>()
    // Favourite ids with no channel in the snapshot are dropped, and when none remain there is no
    // Favorites group.
    val favoriteChannels = snapshot.favoriteChannels.mapNotNull { lookup[it] }
    if (favoriteChannels.isNotEmpty()) byGroup[FAVORITES_GROUP] = favoriteChannels
    visible.forEach { byGroup[it] = grouped[it].orEmpty() }
    // The group list is taken from byGroup's keys, so it starts with Favorites whenever that group
    // exists.
    return TvPreparedContent(lookup, byGroup.keys.toList(), byGroup)
}

/** The playlist a channel came from: its id is "playlist:channel". */
internal fun playlistIdOf(channel: IptvChannel): String = channel.id.substringBefore(':')

/** Lists over ten thousand channels are handled as large: paged store, capped guide work. */
internal fun isLargeIptvList(channelCount: Int): Boolean = channelCount > 10_000
