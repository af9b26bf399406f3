/*
 * Collects library emissions and rebuilds the music screen state around each new library, then
 * reloads Home when the library has content.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicLibrary
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

// Library changed: reset the screen state (keeping player, collections, taste and lyrics) and reload Home
internal class MusicViewModelClosure1x1(private val model: MusicViewModel) :
    FlowCollector<MusicLibrary> {
    override suspend fun emit(value: MusicLibrary) {
        // Repeats are skipped only once config has loaded, so the first emission still sets
        // configLoaded even if it equals the default library.
        if (value == model._state.value.library && model._state.value.configLoaded) return
        model._state.update { s ->
            MusicUiState(
                library = value, configLoaded = true,
                playerOpen = s.playerOpen, collections = s.collections,
                taste = s.taste, lyrics = s.lyrics,
            )
        }
        if (!value.isEmpty()) model.loadHome()
    }
}
