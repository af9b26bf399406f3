/*
 * Opens a track's context menu through onTrackMenu, offering a single remove choice that targets
 * this index when a playlist is present.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close

import com.zenvaria.tv.music.MusicPlaylist
import com.zenvaria.tv.music.MusicTrack

internal class PlaylistTrackMenuAction(
    private val playlist: MusicPlaylist?,
    private val removeLabel: String,
    private val onTrackMenu: (MusicTrack, List<TvChoice>) -> Unit,
    private val track: MusicTrack,
    private val viewModel: MusicActions,
    private val index: Int,
) : Function0<Unit> {
    override fun invoke() {
        // Without a playlist the menu callback still runs, with an empty choice list.
        val choices = if (playlist != null) listOf(
            TvChoice(
                label = removeLabel,
                icon = Icons.Default.Close,
                onClick = PlaylistTrackRemoveAction(viewModel, playlist, index)
            )
        ) else emptyList()
        onTrackMenu(track, choices)
    }
}
