/*
 * A Compose-stable value for an imported playlist; liked defaults to false.
 */
package com.zenvaria.tv.music

import androidx.compose.runtime.Immutable

@Immutable
data class ImportedPlaylist(
    val name: String,
    val tracks: List<ImportedTrack>,
    val liked: Boolean = false,
)
