/*
 * Groups the inputs for the home screen's billboard, featured card, trailers and channel preview
 * into one data class, with later fields defaulting to null or not hidden.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.Stable
import androidx.media3.exoplayer.ExoPlayer
import com.zenvaria.tv.data.model.MediaItem

@Stable
data class NetflixHomeContent(
    val billboardItem: MediaItem?,
    val billboardLogoUrl: String?,
    val billboardTrailerKey: String?,
    val featuredItem: MediaItem?,
    val cardTrailerKey: String?,
    val cardTrailerDelayMs: Long,
    val trailerVolume: Float,
    val featuredOverview: String? = null,
    val channelPreviewPlayer: ExoPlayer? = null,
    val channelPreviewItem: MediaItem? = null,
    val billboardHidden: Boolean = false,
)
