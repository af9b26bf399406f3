/*
 * Copies each collections emission into the view model's state; update reapplies the copy if
 * another writer changes the state in between.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicCollections
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Mirrors the saved collections into the UI state. */
internal class MusicViewModelClosure2x1(private val model: MusicViewModel) :
    FlowCollector<MusicCollections> {
    override suspend fun emit(value: MusicCollections) {
        model._state.update { it.copy(collections = value) }
    }
}
