package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.EpisodeIdentity
import com.zenvaria.tv.data.model.MediaType

/**
 * What the Player route hands its screen: the title and episode to play, an optional stream picked
 * before (its URL and add-on), where to start, and the navigation callbacks.
 */
data class PlayerScreenArgs(
    val mediaType: MediaType,
    val mediaId: Int,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val imdbId: String? = null,
    val streamUrl: String? = null,
    val preferredAddonId: String? = null,
    val preferredSourceName: String? = null,
    val startPositionMs: Long? = null,
    val onBack: () -> Unit = {},
    /** Plays [identity] next, preferring the source of the same add-on, name and binge group. */
    val onPlayNext: (identity: EpisodeIdentity, addonId: String, sourceName: String, bingeGroup: String) -> Unit =
        { _, _, _, _ -> },
)
