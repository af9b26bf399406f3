/*
 * Fetches the album's tracks by id from the source and hands the whole list to the player queue.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicAlbum
import com.zenvaria.tv.music.MusicSource
import kotlinx.coroutines.CoroutineScope

/** Fetches an album's tracks and queues them for playback. */
internal class MusicViewModelPlayAlbumClosure(
    private val source: MusicSource,
    private val album: MusicAlbum,
    private val model: MusicViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A failed fetch queues nothing and leaves the UI state unchanged.
        runCatching { source.albumTracks(album.id) }
            .onSuccess { tracks -> model.player.playQueue(tracks) }
    }
}
