package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicTaste
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Mirrors the music taste into the UI state. */
internal class MusicViewModelClosure4x1(private val model: MusicViewModel) :
    FlowCollector<MusicTaste> {
    override suspend fun emit(value: MusicTaste) {
        // Only the taste field changes; the rest of the state is kept.
        model._state.update { it.copy(taste = value) }
    }
}
