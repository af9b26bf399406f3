package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel

/** A multiview tile, optionally rotating between alternate channels. */
data class MultiviewTile(
    val key: String,
    val title: String,
    val channel: IptvChannel,
    val alternates: List<IptvChannel> = emptyList(),
    val subtitle: String? = null
)
