/*
 * Fetches the source's artists into the view model state; on failure, it stores the error message
 * and an empty artist list.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/** Loads the artists of [source] into the view model state. */
internal class MusicViewModelSelectTabClosure3(
    private val source: MusicSource,
    private val model: MusicViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // MutableStateFlow.update retries the copy until it applies, so fields set by other loads
        // in the meantime are kept.
        runCatching { source.artists() }
            .onSuccess { artists -> model._state.update { it.copy(artists = artists) } }
            .onFailure { error -> model._state.update { it.copy(error = error.message, artists = emptyList()) } }
    }
}
