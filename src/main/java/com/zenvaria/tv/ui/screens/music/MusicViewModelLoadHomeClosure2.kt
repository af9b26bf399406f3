/*
 * Fetches the source's shelves, orders them with MusicSearchRanking.arrangeHome and stores them.
 * Either outcome clears the loading flag. A failure stores the exception message as the error.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicSearchRanking
import com.zenvaria.tv.music.MusicSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/** Loads the source's Home shelves onto the screen. */
internal class MusicViewModelLoadHomeClosure2(
    private val source: MusicSource,
    private val model: MusicViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // On failure the shelves already in the state are left as they were.
        runCatching { source.shelves() }
            .onSuccess { shelves ->
                model._state.update {
                    it.copy(shelves = MusicSearchRanking.arrangeHome(shelves), loading = false)
                }
            }
            .onFailure { e ->
                model._state.update { it.copy(loading = false, error = e.message) }
            }
    }
}
