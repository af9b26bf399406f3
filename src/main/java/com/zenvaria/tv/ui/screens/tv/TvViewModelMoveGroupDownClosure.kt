/*
 * Moves a named group one place down in the group order, either in a single playlist or in every
 * enabled playlist. A cloud sync is then scheduled. Each repository call receives that playlist's
 * currently visible groups.
 */
package com.zenvaria.tv.ui.screens.tv

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

internal class TvViewModelMoveGroupDownClosure(
    private val playlistId: String?,
    private val model: TvViewModel,
    private val groupName: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Ids that are null, empty or only whitespace select the branch for all enabled playlists.
        // Ids are trimmed, so " p1 " targets "p1".
        val scopedPlaylistId = playlistId?.trim().orEmpty()
        if (scopedPlaylistId.isNotBlank()) {
            model.iptvRepository.moveGroupDown(
                scopedPlaylistId,
                groupName,
                model.currentVisiblePlaylistGroups(scopedPlaylistId)
            )
            model.scheduleIptvCloudSync()
        } else {
            // first() takes one config snapshot instead of observing later changes.
            val config = model.iptvRepository.observeConfig().first()
            config.playlists.filter { it.enabled }.forEach { playlist ->
                model.iptvRepository.moveGroupDown(
                    playlist.id,
                    groupName,
                    model.currentVisiblePlaylistGroups(playlist.id)
                )
            }
            // A sync is scheduled once after the loop, even when no playlist is enabled.
            model.scheduleIptvCloudSync()
        }
    }
}
