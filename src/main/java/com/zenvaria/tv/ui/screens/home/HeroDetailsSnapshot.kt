package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem

/**
 * What the hero shows of a title beyond its card: its full [details] (null when they could not be
 * read) and the logo of its primary TV network. [fullyLoaded] when the details came in.
 */
data class HeroDetailsSnapshot(
    val details: MediaItem?,
    val primaryNetworkLogo: String?,
    val fullyLoaded: Boolean,
)
