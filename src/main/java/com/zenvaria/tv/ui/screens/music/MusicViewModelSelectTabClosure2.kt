/*
 * Fetches up to 500 albums from the source in alphabetical shelf order and stores them in the view
 * model state; on any failure, it stores the error message and clears the album list instead.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.AlbumShelf
import com.zenvaria.tv.music.MusicSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/** Loads the alphabetical album shelf of [source] into the view model state. */
internal class MusicViewModelSelectTabClosure2(
    private val source: MusicSource,
    private val model: MusicViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Clearing allAlbums on failure keeps an earlier shelf from showing beside the error.
        runCatching { source.albums(AlbumShelf.ALPHABETICAL, 500) }
            .onSuccess { albums -> model._state.update { it.copy(allAlbums = albums) } }
            .onFailure { error -> model._state.update { it.copy(error = error.message, allAlbums = emptyList()) } }
    }
}
