package com.zenvaria.tv.data.model

/**
 * Everything live TV shows at one time: the channels of all active sources (also grouped by
 * group name, in first-seen order), their guide keyed by channel id, and the user's favourites,
 * hidden groups and group order. [totalChannelCount] is the sources' own channel total (0 when
 * they give none), [epgCoveredCount] the channels the guide covers (-1 when not counted) and
 * [epgWarning] a note about the guide load, if any.
 */
data class IptvSnapshot(
    val channels: List<IptvChannel> = emptyList(),
    val groupedChannels: Map<String, List<IptvChannel>> = emptyMap(),
    val nowNext: Map<String, IptvNowNext> = emptyMap(),
    val favoriteGroups: List<String> = emptyList(),
    val favoriteChannels: List<String> = emptyList(),
    val hiddenGroups: Set<String> = emptySet(),
    val groupOrder: List<String> = emptyList(),
    val totalChannelCount: Int = 0,
    val epgCoveredCount: Int = -1,
    val epgWarning: String? = null
)
