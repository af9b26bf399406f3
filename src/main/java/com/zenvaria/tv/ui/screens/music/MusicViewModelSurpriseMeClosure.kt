package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicLucky
import com.zenvaria.tv.music.MusicSource
import kotlinx.coroutines.CoroutineScope

/** Plays the tracks of the picked album in shuffled order; failures are ignored. */
internal class MusicViewModelSurpriseMeClosure(
    private val source: MusicSource,
    private val pick: MusicLucky.Pick,
    private val model: MusicViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The cast throws for a non-album pick, but inside runCatching, so it ends silently like
        // any failure; an empty track list plays nothing.
        runCatching { source.albumTracks((pick as MusicLucky.Pick.Album).album.id) }.getOrNull()
            ?.takeIf { it.isNotEmpty() }?.let { model.player.playQueue(it.shuffled()) }
    }
}
