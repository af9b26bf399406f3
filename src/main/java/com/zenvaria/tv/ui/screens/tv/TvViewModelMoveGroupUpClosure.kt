/*
 * Moves a named group up one place in the group order, for a single playlist or for each enabled
 * playlist, and then schedules a cloud sync. Each call passes the playlist's current visible
 * groups.
 */
package com.zenvaria.tv.ui.screens.tv

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

internal class TvViewModelMoveGroupUpClosure(
    private val playlistId: String?,
    private val model: TvViewModel,
    private val groupName: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Surrounding whitespace is trimmed. An id that is null, or blank after trimming, switches
        // to the branch for all enabled playlists.
        val scopedPlaylistId = playlistId?.trim().orEmpty()
        if (scopedPlaylistId.isNotBlank()) {
            model.iptvRepository.moveGroupUp(
                scopedPlaylistId,
                groupName,
                model.currentVisiblePlaylistGroups(scopedPlaylistId)
            )
            model.scheduleIptvCloudSync()
        } else {
            // Takes a single current config value instead of continuing to observe.
            val config = model.iptvRepository.observeConfig().first()
            config.playlists.filter { it.enabled }.forEach { playlist ->
                model.iptvRepository.moveGroupUp(
                    playlist.id,
                    groupName,
                    model.currentVisiblePlaylistGroups(playlist.id)
                )
            }
            // Scheduled once after all moves, including when no playlists are enabled.
            model.scheduleIptvCloudSync()
        }
    }
}
