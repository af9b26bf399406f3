/*
 * A Compose-stable value for an imported track; album and duration are optional.
 */
package com.zenvaria.tv.music

import androidx.compose.runtime.Immutable

@Immutable
data class ImportedTrack(
    val title: String,
    val artist: String,
    val album: String = "",
    val durationMs: Long? = null,
)
