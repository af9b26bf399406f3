package com.zenvaria.tv.ui.screens.tv.live

/** A channel found by the channel search, with the guide programme that matched, if any. */
data class SearchResult(
    val channel: EnrichedChannel,
    val matchText: String? = null,
)
