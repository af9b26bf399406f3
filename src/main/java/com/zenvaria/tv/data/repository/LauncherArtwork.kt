package com.zenvaria.tv.data.repository

import android.net.Uri

/** Launcher artwork image and its aspect ratio. */
data class LauncherArtwork(
    val uri: Uri?,
    val aspectRatio: Int
)
