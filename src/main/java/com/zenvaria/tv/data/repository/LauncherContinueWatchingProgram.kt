/*
 * Pairs a continue-watching item with the launcher artwork generated for it.
 */
package com.zenvaria.tv.data.repository

internal data class LauncherContinueWatchingProgram(
    val item: ContinueWatchingItem,
    val artwork: LauncherArtwork
)
