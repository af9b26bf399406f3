package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel

/**
 * Where playback of [id] ([title]) goes when a channel fails: [channels] in order, the one
 * playing first.
 */
data class SportsFailover(
    val id: String,
    val title: String,
    val channels: List<IptvChannel>,
)
