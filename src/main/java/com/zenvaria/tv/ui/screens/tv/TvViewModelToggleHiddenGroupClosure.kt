/*
 * Toggles whether a group is hidden, in one playlist when a non-blank id is given or else in each
 * enabled playlist of the current config, then schedules a cloud sync.
 */
package com.zenvaria.tv.ui.screens.tv

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

// Without a playlist id the group is toggled in every enabled playlist.
internal class TvViewModelToggleHiddenGroupClosure(
    private val playlistId: String?,
    private val viewModel: TvViewModel,
    private val groupName: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Trimming first sends an id of only spaces, such as "  ", down the all-playlists path.
        val normalizedPlaylistId = playlistId?.trim().orEmpty()
        if (normalizedPlaylistId.isNotBlank()) {
            viewModel.iptvRepository.toggleHiddenGroup(normalizedPlaylistId, groupName)
            viewModel.scheduleIptvCloudSync()
            return
        }

        // first() reads a single config snapshot, so playlists enabled afterwards are not toggled.
        val config = viewModel.iptvRepository.observeConfig().first()
        val enabledPlaylistIds = config.playlists.filter { it.enabled }.map { it.id }
        enabledPlaylistIds.forEach { id ->
            viewModel.iptvRepository.toggleHiddenGroup(id, groupName)
        }
        viewModel.scheduleIptvCloudSync()
    }
}
